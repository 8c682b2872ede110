/*
 * Starts six of the topic games on the Animals topic and gives each one wrong answer. It then
 * checks that the score stays zero and that no word is recorded for any of their game ids. Each
 * game's right answer is read from a private field by reflection, so renaming those fields breaks
 * this test. At the end, the back button of every game must finish it.
 */
package com.ixtebex.thaiforkid.funnyui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import app.topics.ContentLoader;
import app.topics.UserPrefs;

/** The six games TopicActionsForm opens (issue 8): a wrong answer changes nothing, back closes. */
public class TopicGamesTest extends AppTestCase {
	/**
	 * Games that take no extra are given an empty key with the value 0.
	 */
	private <T extends Activity> T start(Class<T> game, String extra, int value) {
		return Robolectric.buildActivity(game, new Intent(context, game).putExtra("Topic", "Animals").putExtra(extra, value)).setup().get();
	}

	private static void clickWrong(Object answer, View... choices) {
		// Clicks only the first choice whose tag is not the very same object as the answer, since
		// the check is by identity, and then stops.
		for (View choice : choices) if (choice.getTag() != answer) { choice.performClick(); return; }
	}

	private static View[] children(Activity form, int id) {
		ViewGroup group = form.findViewById(id);
		View[] views = new View[group.getChildCount()];
		for (int i = 0; i < views.length; i++) views[i] = group.getChildAt(i);
		return views;
	}

	@Test
	public void aWrongAnswerAddsNoScoreAndRecordsNothingAndBackCloses() {
		GameEasyForm easy = start(GameEasyForm.class, "", 0);
		clickWrong(ReflectionHelpers.getField(easy, "answer"), easy.findViewById(R.id.picture1), easy.findViewById(R.id.picture2), easy.findViewById(R.id.picture3));
		WordBalloonForm balloon = start(WordBalloonForm.class, "poscount", 1);
		clickWrong(ReflectionHelpers.getField(balloon, "answer"), children(balloon, R.id.balloonArea));
		WordMatchingForm matching = start(WordMatchingForm.class, "words_count", 8);
		// The matching game has no single answer field, so the first word of its left list stands
		// in as the answer.
		clickWrong(((List<?>) ReflectionHelpers.getField(matching, "left")).get(0), children(matching, R.id.pictureGrid));
		WordTranslationQuizForm quiz = start(WordTranslationQuizForm.class, "", 0);
		clickWrong(ReflectionHelpers.getField(quiz, "answer"), quiz.findViewById(R.id.answerButton1), quiz.findViewById(R.id.answerButton2),
				quiz.findViewById(R.id.answerButton3), quiz.findViewById(R.id.answerButton4));
		DictationForm dictation = start(DictationForm.class, "", 0);
		((EditText) dictation.findViewById(R.id.answerText)).setText("xyz");
		// Dictation is given typed text that is then checked, while the speaking game is only
		// skipped with Next.
		dictation.findViewById(R.id.btnCheck).performClick();
		SpeakForm speak = start(SpeakForm.class, "", 0);
		speak.findViewById(R.id.btnNext).performClick();
		assertEquals(0, UserPrefs.getScore(context));
		for (String game : new String[] {"5", "19", "21", "24", "15", "14"}) assertEquals(0, ContentLoader.getDatabase().countWords(game, "animals"));
		for (Activity form : new Activity[] {easy, balloon, matching, quiz, dictation, speak}) {
			form.findViewById(R.id.btnBack).performClick();
			assertTrue(form.isFinishing());
		}
	}
}
