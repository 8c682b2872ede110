package com.ixtebex.thaiforkid.funnyui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;

import app.topics.ContentLoader;
import app.topics.UserPrefs;
import app.topics.WordItem;

/** The spelling, letter-swap, halves and puzzle games of the vocab course. */
public class CourseWordGamesTest extends AppTestCase {
	private <T extends Activity> T start(Class<T> form) {
		Intent intent = new Intent(context, form).putExtra("level", 2).putExtra("called_from_course", true)
				.putExtra("course_id", 1).putExtra("course_title", "Lesson 1");
		return Robolectric.buildActivity(form, intent).setup().get();
	}

	private static void wait(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private String nextName(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static String sorted(String s) {
		char[] c = s.toCharArray();
		Arrays.sort(c);
		return new String(c);
	}

	/** Swaps the shown letter tiles into the Thai word they are made of. */
	private void unscramble(ShuffledWordForm form) {
		ViewGroup row = form.findViewById(R.id.wordRow1);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++) shown.append(((TextView) row.getChildAt(i)).getText());
		String target = null;
		for (WordItem w : ContentLoader.loadVocabCourse(context, 1)) if (sorted(w.getGender()).equals(sorted(shown.toString()))) target = w.getGender();
		for (int i = 0; i < target.length(); i++) {
			for (int j = i; j < target.length(); j++) {
				TextView a = (TextView) row.getChildAt(i), b = (TextView) row.getChildAt(j);
				if (a.getText().charAt(0) != target.charAt(i) && b.getText().charAt(0) == target.charAt(i)) {
					a.performClick();
					b.performClick();
					break;
				}
			}
		}
	}

	@Test
	public void shuffledWordScoresFiveAndItsPassOpensMatchGameNew() {
		ShuffledWordForm form = start(ShuffledWordForm.class);
		unscramble(form);
		assertEquals(5, UserPrefs.getScore(context));
		while (form.findViewById(R.id.courseResult).getVisibility() != View.VISIBLE) form.findViewById(R.id.btnNext).performClick();
		assertEquals(4, UserPrefs.getVocabCourseScene(context));
		form.findViewById(R.id.btnCourseNext).performClick();
		assertEquals(MatchGameNewForm.class.getName(), nextName(form));
	}

	@Test
	public void wordGameNewSpellsEveryWordThenOpensShuffledWord() {
		WordGameNewForm form = start(WordGameNewForm.class);
		for (WordItem w : ContentLoader.loadVocabCourse(context, 1)) {
			wait(2500);
			ViewGroup letters = form.findViewById(R.id.buttonsContainer);
			for (char c : w.getWord().toCharArray()) {
				for (int i = 0; i < letters.getChildCount(); i++) {
					Button b = (Button) letters.getChildAt(i);
					if (b.isEnabled() && b.getText().charAt(0) == c) {
						b.performClick();
						break;
					}
				}
			}
			assertEquals(w.getWord(), ((TextView) form.findViewById(R.id.textAnswer)).getText().toString());
			form.findViewById(R.id.btnNext).performClick();
		}
		assertEquals(30, UserPrefs.getScore(context));
		assertEquals(3, UserPrefs.getVocabCourseScene(context));
		assertEquals(0, UserPrefs.getWordGame(context));
		assertEquals(ShuffledWordForm.class.getName(), nextName(form));
	}

	@Test
	public void fivePairedHalvesAddFiveAndThePassOpensThePuzzle() {
		MatchTheHalvesForm form = start(MatchTheHalvesForm.class);
		int[] lefts = {R.id.leftHalf1, R.id.leftHalf2, R.id.leftHalf3, R.id.leftHalf4, R.id.leftHalf5};
		int[] rights = {R.id.rightHalf1, R.id.rightHalf2, R.id.rightHalf3, R.id.rightHalf4, R.id.rightHalf5};
		for (int l : lefts) {
			WordItem word = (WordItem) form.findViewById(l).getTag();
			for (int r : rights) {
				if (((WordItem) form.findViewById(r).getTag()).getWord().equals(word.getWord())) {
					form.findViewById(l).performClick();
					form.findViewById(r).performClick();
				}
			}
			form.findViewById(R.id.btnContinue).performClick();
			wait(1500);
		}
		assertEquals(5, UserPrefs.getScore(context));
		form.findViewById(R.id.allbt).performClick();
		assertEquals(7, UserPrefs.getVocabCourseScene(context));
		form.findViewById(R.id.btnCourseNext).performClick();
		assertEquals(PuzzleGame2Form.class.getName(), nextName(form));
	}

	@Test
	public void puzzleButtonsOpenStickersAndTheCongratulation() {
		PuzzleGame2Form form = start(PuzzleGame2Form.class);
		assertTrue(form.findViewById(R.id.btnSound).hasOnClickListeners());
		form.findViewById(R.id.relStickers).performClick();
		assertEquals(GetStickersForm.class.getName(), nextName(form));
		form.findViewById(R.id.btnCourseNext).performClick();
		Intent congrat = shadowOf(form).getNextStartedActivity();
		assertEquals(CongratCompletionForm.class.getName(), congrat.getComponent().getClassName());
		assertEquals(2, congrat.getIntExtra("level", 0));
	}
}
