/*
 * Taps the six option pictures until the spoken word's picture scores 3 and is recorded under game
 * "7". It then checks that a further wrong tap adds nothing. Last, it reads the activity's rounds
 * list by reflection to check that the wrong choices vary between rounds.
 */
package com.ixtebex.thaiforkid.funnyui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.topics.ChoicePool;
import app.topics.ContentLoader;
import app.topics.UserPrefs;
import app.topics.WordItem;

public class GameHardFormTest extends AppTestCase {
	@Test
	public void onlyThePictureOfTheSpokenWordScoresAndRecordsGame7() {
		GameHardForm form = Robolectric.buildActivity(GameHardForm.class,
				new Intent(context, GameHardForm.class).putExtra("Topic", "Animals")).setup().get();
		int[] ids = {R.id.imgbtnOption1, R.id.imgbtnOption2, R.id.imgbtnOption3, R.id.imgbtnOption4, R.id.imgbtnOption5, R.id.imgbtnOption6};
		int wrong = 0;
		for (int id : ids) {
			form.findViewById(id).performClick();
			if (UserPrefs.getScore(context) > 0) break;
			wrong++;
		}
		assertEquals(3, UserPrefs.getScore(context));
		assertEquals(1, ContentLoader.getDatabase().countWords("7", "animals"));
		// (wrong + 1) % 6 is the option after the right one, wrapping around; if the right one is
		// index 5 (wrong = 5), index 0 is tapped. A different picture must leave the score at 3.
		form.findViewById(ids[(wrong + 1) % 6]).performClick();
		assertEquals(3, UserPrefs.getScore(context));
		Map<Set<String>, Integer> dealt = new HashMap<>(); // each round's wrong pictures, and in how many rounds
		// Groups rounds by their set of wrong words, ignoring order; each value counts the rounds
		// that dealt that same set.
		for (ChoicePool round : ReflectionHelpers.<List<ChoicePool>>getField(form, "rounds")) {
			Set<String> wrongs = new HashSet<>();
			for (WordItem w : round.getChoices()) if (w != round.getAnswer()) wrongs.add(w.getWord());
			dealt.merge(wrongs, 1, Integer::sum);
		}
		assertTrue(Collections.max(dealt.values()) < 4); // one shuffle for all rounds deals the same five in 4 of 10
	}
}
