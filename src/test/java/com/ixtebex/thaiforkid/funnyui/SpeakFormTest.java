/*
 * Checks that, on the BodyParts topic with recording allowed, a recording made by two taps on the
 * record button (start, then stop) enables playback. Playing it back must score two points and
 * record the word once in the database.
 */
package com.ixtebex.thaiforkid.funnyui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.topics.ContentLoader;
import app.topics.UserPrefs;

public class SpeakFormTest extends AppTestCase {
	@Test
	public void recordingAWordScoresRecordsItAndPlaysBack() {
		shadowOf((Application) context).grantPermissions(Manifest.permission.RECORD_AUDIO);
		SpeakForm form = Robolectric.buildActivity(SpeakForm.class,
				new Intent(context, SpeakForm.class).putExtra("Topic", "BodyParts")).setup().get();
		form.findViewById(R.id.btnRecord).performClick();
		form.findViewById(R.id.btnRecord).performClick();
		assertTrue(form.findViewById(R.id.btnPlayBack).isEnabled());
		form.findViewById(R.id.btnPlayBack).performClick();
		assertEquals(2, UserPrefs.getScore(context));
		// The word must be counted once for the lowercase topic name.
		assertEquals(1, ContentLoader.getDatabase().countWords("14", "bodyparts"));
	}
}
