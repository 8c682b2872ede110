/*
 * Types each topic word with a leading space into the dictation answer and taps check until one
 * scores. Only the heard word must score, giving 3 points and one record under game "15" for
 * animals.
 */
package com.ixtebex.thaiforkid.funnyui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.topics.ContentLoader;
import app.topics.UserPrefs;
import app.topics.WordItem;

public class DictationFormTest extends AppTestCase {
	@Test
	public void onlyTheHeardWordTypedScoresAndIsRecorded() {
		DictationForm form = Robolectric.buildActivity(DictationForm.class,
				new Intent(context, DictationForm.class).putExtra("Topic", "Animals")).setup().get();
		for (WordItem w : ContentLoader.wordsForTopic(context, "Animals")) {
			((EditText) form.findViewById(R.id.answerText)).setText(" " + w.getThai());
			form.findViewById(R.id.btnCheck).performClick();
			// Stopping at the first score makes the exact total of 3 show that the earlier wrong
			// tries scored nothing.
			if (UserPrefs.getScore(context) > 0) break;
		}
		assertEquals(3, UserPrefs.getScore(context));
		assertEquals(1, ContentLoader.getDatabase().countWords("15", "animals"));
	}
}
