/*
 * Checks the Fruits balloon game for poscount 1 and then 2: the balloon area must hold three
 * balloons per poscount, tapping balloons in order until the score moves must add three, and the
 * database must then count one fruits word under game code 18 + poscount, which is 19 on the first
 * pass and 20 on the second.
 */
package com.ixtebex.thaiforkid.funnyui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;

import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.topics.ContentLoader;
import app.topics.UserPrefs;

public class WordBalloonFormTest extends AppTestCase {
	@Test
	public void poscountSetsTheBalloonsAndTheGameCodeARightTapRecords() {
		for (int poscount = 1; poscount <= 2; poscount++) {
			WordBalloonForm form = Robolectric.buildActivity(WordBalloonForm.class, new Intent(context, WordBalloonForm.class)
					.putExtra("Topic", "Fruits").putExtra("poscount", poscount)).setup().get();
			ViewGroup sky = form.findViewById(R.id.balloonArea);
			assertEquals(3 * poscount, sky.getChildCount());
			int before = UserPrefs.getScore(context);
			// The loop ends at the first tap that changes the score, so the check below sees
			// exactly one scoring tap.
			for (int i = 0; i < sky.getChildCount() && UserPrefs.getScore(context) == before; i++) sky.getChildAt(i).performClick();
			assertEquals(before + 3, UserPrefs.getScore(context));
			assertEquals(1, ContentLoader.getDatabase().countWords(String.valueOf(18 + poscount), "fruits"));
		}
	}
}
