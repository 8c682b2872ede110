/*
 * Checks that a row of the speaking topics list starts two different screens. The phrases button
 * opens the phrases screen with a topic id and a title, and the record button opens the recording
 * practice. Both clicks go to the same first row, and each started intent is read from the
 * activity shadow in turn.
 */
package com.ixtebex.thaiforkid.funnyui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.R;

import org.junit.Test;
import org.robolectric.Robolectric;


public class SpeakingTopicsFormTest extends AppTestCase {
	@Test
	public void aSpeakingTopicOpensItsPhrasesAndTheRecordingPractice() {
		SpeakingTopicsForm screen = Robolectric.buildActivity(SpeakingTopicsForm.class).setup().get();
		ViewGroup row = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.topicList)).getChildAt(0);
		row.findViewById(R.id.btnPhrases).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(SpeakingPhrasesForm.class.getName(), next.getComponent().getClassName());
		assertNotEquals(null, next.getStringExtra("topic_id"));
		assertNotEquals(null, next.getStringExtra("title"));
		row.findViewById(R.id.btnRecord).performClick();
		next = shadowOf(screen).getNextStartedActivity();
		assertEquals(LearnSpeakingWithRecordingForm.class.getName(), next.getComponent().getClassName());
	}
}
