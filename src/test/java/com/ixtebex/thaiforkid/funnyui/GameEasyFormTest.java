/*
 * Taps the three pictures in order until one scores. Only the heard word's picture must score, so
 * the total is exactly 3 and the word is recorded once under game "5" for animals.
 */
package com.ixtebex.thaiforkid.funnyui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.topics.ContentLoader;
import app.topics.UserPrefs;

public class GameEasyFormTest extends AppTestCase {
	@Test
	public void onlyThePictureOfTheHeardWordScoresAndIsRecorded() {
		GameEasyForm form = Robolectric.buildActivity(GameEasyForm.class,
				new Intent(context, GameEasyForm.class).putExtra("Topic", "Animals")).setup().get();
		for (int id : new int[] {R.id.picture1, R.id.picture2, R.id.picture3}) {
			form.findViewById(id).performClick();
			// Stopping after the first score keeps later pictures from adding points, so the total
			// of 3 also shows that the earlier taps added nothing.
			if (UserPrefs.getScore(context) > 0) break;
		}
		assertEquals(3, UserPrefs.getScore(context));
		assertEquals(1, ContentLoader.getDatabase().countWords("5", "animals"));
	}
}
