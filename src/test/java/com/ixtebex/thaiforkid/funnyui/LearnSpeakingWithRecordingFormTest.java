/*
 * Walks the recording practice screen for the greetings topic: it checks the title and the seven
 * list rows, opens a phrase's detail panel, plays the sample, and records into a file named after
 * the topic and phrase. It then plays that recording, switches to another phrase mid-playback to
 * play its own file, and closes the panel. Recording permission is granted first, and the files
 * the recorder would write are created by hand before playback.
 */
package com.ixtebex.thaiforkid.funnyui;

import static com.ixtebex.thaiforkid.funnyui.SpeakingPhrasesFormTest.extras;
import static com.ixtebex.thaiforkid.funnyui.SpeakingPhrasesFormTest.field;
import static com.ixtebex.thaiforkid.funnyui.SpeakingPhrasesFormTest.shownIcon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;

public class LearnSpeakingWithRecordingFormTest extends AppTestCase {
	@Test
	public void browsesSamplesRecordsAndPlaysBack() throws Exception {
		// Granting RECORD_AUDIO up front lets the record button work with no permission prompt.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
		LearnSpeakingWithRecordingForm screen = Robolectric.buildActivity(LearnSpeakingWithRecordingForm.class,
				extras(LearnSpeakingWithRecordingForm.class)).setup().get();
		assertEquals("Greetings", ((TextView) screen.findViewById(R.id.txtLearnSpeakingWithRecordTitle)).getText().toString());
		ListView list = screen.findViewById(R.id.lstSpeakingPhrases);
		assertEquals(7, list.getAdapter().getCount());
		// Row 4 is a section label and row 5 the phrase under it.
		assertEquals("Saying goodbye", ((TextView) list.getAdapter().getView(4, null, list).findViewById(R.id.txtSpeakingLabel)).getText().toString());
		View row = list.getAdapter().getView(5, null, list);
		row.findViewById(R.id.relSpeakingRow).performClick();
		idle();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.relSpeakingDetail).getVisibility());
		assertEquals("ลาก่อน", ((TextView) row.findViewById(R.id.txtSpokenPhrase)).getText().toString());
		assertEquals("ลาก่อน", ((TextView) screen.findViewById(R.id.txtSpeakingSentence)).getText().toString());

		screen.findViewById(R.id.btnPlaySample).performClick();
		idle();
		assertTrue(((MediaPlayer) field(screen, "player")).isPlaying());

		screen.findViewById(R.id.btnRecord).performClick();
		// The phrase at list position 5 records to greetings_4.3gp under the app's external files
		// directory.
		String path = screen.getExternalFilesDir(null).getAbsolutePath() + "/speaking_rec/greetings_4.3gp";
		assertEquals(path, shadowOf((MediaRecorder) field(screen, "recorder")).getOutputPath());
		assertTrue(new File(path).createNewFile()); // Robolectric's recorder writes no file
		screen.findViewById(R.id.btnRecord).performClick();
		screen.findViewById(R.id.btnPlayRecording).performClick();
		idle();
		// While the recording plays, the button shows the stop icon.
		assertEquals(R.drawable.stop_playing_recording, shownIcon(screen.findViewById(R.id.btnPlayRecording)));
		// Another phrase, picked while that recording plays, plays its own.
		assertTrue(new File(path.replace("_4.", "_5.")).createNewFile());
		// The _5 file is created first, so the phrase at position 6 has a recording of its own to
		// play.
		list.getAdapter().getView(6, null, list).findViewById(R.id.relSpeakingRow).performClick();
		screen.findViewById(R.id.btnPlayRecording).performClick();
		idle();
		assertEquals(R.drawable.stop_playing_recording, shownIcon(screen.findViewById(R.id.btnPlayRecording)));

		screen.findViewById(R.id.fabCloseDetailSpeaking).performClick();
		// Half a second of looper time lets the delayed hide of the detail panel run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.relSpeakingDetail).getVisibility());
	}
}
