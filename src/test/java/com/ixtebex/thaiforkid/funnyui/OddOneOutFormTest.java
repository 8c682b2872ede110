/*
 * Plays one odd-one-out round on the Animals topic, telling the five answer buttons apart by
 * whether their text is the Thai of an Animals word. Picking the word from outside the topic
 * scores three, disables the answers and shows next, which hides again once clicked. Picking a
 * topic word scores nothing but still shows next.
 */
package com.ixtebex.thaiforkid.funnyui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import app.topics.ContentLoader;
import app.topics.UserPrefs;
import app.topics.WordItem;

public class OddOneOutFormTest extends AppTestCase {
	private static final int[] BUTTONS = {R.id.answerButton1, R.id.answerButton2, R.id.answerButton3, R.id.answerButton4, R.id.answerButton5};

	private OddOneOutForm start() {
		return Robolectric.buildActivity(OddOneOutForm.class,
				new Intent(context, OddOneOutForm.class).putExtra("Topic", "Animals")).setup().get();
	}

	/**
	 * With odd true it returns the first button whose text is not an Animals word; with odd false,
	 * the first that is one. If no button fits, it fails with an AssertionError.
	 */
	private Button find(OddOneOutForm form, boolean odd) {
		List<String> animals = new ArrayList<>();
		for (WordItem w : ContentLoader.wordsForTopic(context, "Animals")) animals.add(w.getThai());
		for (int id : BUTTONS) {
			Button b = form.findViewById(id);
			if (animals.contains(b.getText().toString()) != odd) return b;
		}
		throw new AssertionError("no such choice");
	}

	@Test
	public void theOddWordScoresThreeAndLocksTheRound() {
		OddOneOutForm form = start();
		assertEquals("Animals", ((TextView) form.findViewById(R.id.homeText)).getText().toString());
		find(form, true).performClick();
		assertEquals(3, UserPrefs.getScore(context));
		assertEquals(View.VISIBLE, form.findViewById(R.id.nextButton).getVisibility());
		// After a pick the answers are disabled, so the round can't be scored twice.
		assertFalse(form.findViewById(R.id.answerButton1).isEnabled());
		form.findViewById(R.id.nextButton).performClick();
		assertEquals(View.INVISIBLE, form.findViewById(R.id.nextButton).getVisibility());
	}

	@Test
	public void aWordOfTheTopicAddsNothing() {
		OddOneOutForm form = start();
		find(form, false).performClick();
		assertEquals(0, UserPrefs.getScore(context));
		assertEquals(View.VISIBLE, form.findViewById(R.id.nextButton).getVisibility());
	}
}
