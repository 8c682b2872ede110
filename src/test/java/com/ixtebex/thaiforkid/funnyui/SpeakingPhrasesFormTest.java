/*
 * Tests the phrase list and recording screen for the greetings topic and offers static helpers
 * that the other recording test reuses. The first test reads the header and phrase rows, opens a
 * phrase, plays its sample, records into a file named after the topic and row, and checks that the
 * playback button's icon flips between play and stop. The second test shows that destroying the
 * screen releases the recording player once a sample has finished, and releases the sample player
 * while it is still preparing.
 */
package com.ixtebex.thaiforkid.funnyui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import app.topics.UserPrefs;

public class SpeakingPhrasesFormTest extends AppTestCase {
	/**
	 * The topic id and title that both recording screens read from their starting intent.
	 */
	static Intent extras(Class<?> screen) {
		return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen)
				.putExtra("topic_id", "greetings").putExtra("title", "Greetings");
	}

	/**
	 * Reads a private field declared on the object's own class, not its superclasses; a missing
	 * name throws NoSuchFieldException.
	 */
	static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/**
	 * Returns the drawable resource the button shows, taken from Robolectric's record of what
	 * created the drawable.
	 */
	static int shownIcon(View button) {
		return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listsPhrasesRecordsAndPlaysBack() throws Exception {
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
		// English must be set for the row to show its English translation.
		UserPrefs.setLanguage(context, "en");
		SpeakingPhrasesForm screen = Robolectric.buildActivity(SpeakingPhrasesForm.class, extras(SpeakingPhrasesForm.class)).setup().get();
		ListView list = screen.findViewById(R.id.lstList);
		assertEquals(7, list.getAdapter().getCount());
		// Position 0 is a section header and position 1 the first phrase with its translation.
		assertEquals("Saying hello", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtHeader)).getText().toString());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("สวัสดี", ((TextView) row.findViewById(R.id.txtPhrase)).getText().toString());
		assertEquals("Hello", ((TextView) row.findViewById(R.id.txtTranslation)).getText().toString());

		row.findViewById(R.id.relPhrase).performClick();
		idle();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.relSpeakingDetail).getVisibility());
		assertEquals("สวัสดี", ((TextView) screen.findViewById(R.id.txtText)).getText().toString());
		screen.findViewById(R.id.btnPlaySampleAudio).performClick();
		idle();
		// The sample has started, so the loading label reads "Playing...".
		assertEquals("Playing...", ((TextView) screen.findViewById(R.id.txtLoading)).getText().toString());

		screen.findViewById(R.id.btnRecord).performClick();
		// The phrase at position 1 records to greetings_1.3gp.
		String path = screen.getExternalFilesDir(null).getAbsolutePath() + "/speaking_rec/greetings_1.3gp";
		assertEquals(path, shadowOf((MediaRecorder) field(screen, "audioRecorder")).getOutputPath());
		assertTrue(new File(path).createNewFile()); // Robolectric's recorder writes no file
		screen.findViewById(R.id.btnRecord).performClick();
		// Once recording stops, the button offers to play the new recording.
		assertEquals(R.drawable.playRecording, shownIcon(screen.findViewById(R.id.btnPlayRecording)));
		screen.findViewById(R.id.btnPlayRecording).performClick();
		idle();
		// While the recording plays, the button shows the stop icon.
		assertEquals(R.drawable.stopPlayback, shownIcon(screen.findViewById(R.id.btnPlayRecording)));

		screen.findViewById(R.id.btnCloseDetail).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.relSpeakingDetail).getVisibility());
	}

	@Test
	public void closingReleasesTheRecordingPlayerAfterAFinishedSampleAndASampleStillPreparing() throws Exception {
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
		ActivityController<SpeakingPhrasesForm> controller = Robolectric.buildActivity(SpeakingPhrasesForm.class, extras(SpeakingPhrasesForm.class)).setup();
		SpeakingPhrasesForm screen = controller.get();
		ListView list = screen.findViewById(R.id.lstList);
		list.getAdapter().getView(1, null, list).findViewById(R.id.relPhrase).performClick();
		screen.findViewById(R.id.btnPlaySampleAudio).performClick();
		// As on a device, a released player throws when asked whether it plays.
		shadowOf((MediaPlayer) field(screen, "audioPlayer")).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// Runs 200 ms of looper time, so the sample's queued steps run before the recording starts
		// and destroy comes after a finished sample.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		screen.findViewById(R.id.btnRecord).performClick();
		new File(shadowOf((MediaRecorder) field(screen, "audioRecorder")).getOutputPath()).createNewFile();
		screen.findViewById(R.id.btnRecord).performClick();
		screen.findViewById(R.id.btnPlayRecording).performClick();
		idle();
		MediaPlayer recording = (MediaPlayer) field(screen, "recordingPlayer");
		controller.destroy();
		// Destroying the screen must bring the recording player to END, the released state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(recording).getState());

		// A second screen is destroyed right after the sample starts, while its player is still
		// preparing; that player too must reach END.
		controller = Robolectric.buildActivity(SpeakingPhrasesForm.class, extras(SpeakingPhrasesForm.class)).setup();
		screen = controller.get();
		list = screen.findViewById(R.id.lstList);
		list.getAdapter().getView(1, null, list).findViewById(R.id.relPhrase).performClick();
		screen.findViewById(R.id.btnPlaySampleAudio).performClick();
		MediaPlayer preparing = (MediaPlayer) field(screen, "audioPlayer");
		controller.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(preparing).getState());
	}
}
