/*
 * Drives the spelling screen under Robolectric along two paths. In the topic path, the saved
 * course index is pushed past every topic word and the test spells whichever Animals word fits the
 * shown slots. It then expects five points, with that word stored alone under game 9. In the
 * course path, the saved index sits on course 1's last word, so the form must open on WELL-DONE,
 * save scene 3 and reset the index to -1, and on Next it must start ShuffledWordForm with course
 * id 1. Tiles are found by their text and words by the slot count, rather than by a fixed
 * position.
 */
package com.ixtebex.thaiforkid.funnyui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.Collections;

import app.topics.ContentLoader;
import app.topics.UserPrefs;
import app.topics.WordItem;

/** The letter-tile spelling game of CuteLessonsForm's topic lessons and of the vocab course. */
public class WordGameFormTest extends AppTestCase {
	/**
	 * Sets the target class on the caller's intent, so tests pass an Intent that carries only
	 * extras.
	 */
	private WordGameForm start(Intent intent) {
		ShadowChoreographer.setPaused(true); // the hint picture's endless rubber-band would keep setup()'s idle busy
		return Robolectric.buildActivity(WordGameForm.class, intent.setClass(context, WordGameForm.class)).setup().get();
	}

	/**
	 * Clicks the first tile in row ll2, then ll3, whose text is exactly the letter; a letter with
	 * no tile is skipped without failing.
	 */
	private static void tap(WordGameForm form, char letter) {
		for (int row : new int[]{R.id.ll2, R.id.ll3}) {
			ViewGroup tiles = form.findViewById(row);
			for (int i = 0; i < tiles.getChildCount(); i++) {
				TextView tile = (TextView) tiles.getChildAt(i);
				if (tile.getText().toString().equals(String.valueOf(letter))) { tile.performClick(); return; }
			}
		}
	}

	/** Spells the Animals word that fits the shown slots and tiles; a wrong try is tapped back out. */
	private String spellShownWord(WordGameForm form) {
		ViewGroup slots = form.findViewById(R.id.llchar);
		int score = UserPrefs.getScore(context);
		for (WordItem w : ContentLoader.wordsForTopic(context, "Animals")) {
			// Only a word as long as the slot row can be the shown one; with five slots, every
			// Animals word of another length is passed over.
			if (w.getWord().length() != slots.getChildCount()) continue;
			for (char c : w.getWord().toUpperCase().toCharArray()) tap(form, c);
			// The score is read once before the loop, so any rise means the word just tried was
			// accepted.
			if (UserPrefs.getScore(context) > score) return w.getWord();
			for (int i = 0; i < slots.getChildCount(); i++) slots.getChildAt(i).performClick();
		}
		return null;
	}

	@Test
	public void spelledTopicWordAddsFiveAndIsStoredUnderGameNine() {
		UserPrefs.setWordGame(context, 20); // WordGameNewForm's saved course index, past every topic word
		WordGameForm form = start(new Intent().putExtra("Topic", "Animals"));
		String word = spellShownWord(form);
		assertEquals(5, UserPrefs.getScore(context));
		assertEquals(Collections.singletonList(word), ContentLoader.getDatabase().getWordsForTopic("animals", "9"));
	}

	@Test
	public void coursePassAfterTheLastSavedWordStoresTheSceneAndOpensShuffledWord() {
		// The list size minus one is the index of course 1's last word, so the course counts as
		// finished as soon as the form opens, which the asserts below expect.
		UserPrefs.setWordGame(context, ContentLoader.loadVocabCourse(context, 1).size() - 1); // last word solved
		WordGameForm form = start(new Intent().putExtra("called_from_course", true).putExtra("course_id", 1)
				.putExtra("course_title", "Lesson 1"));
		assertEquals("WELL-DONE", ((TextView) form.findViewById(R.id.txtResult)).getText().toString());
		assertEquals(3, UserPrefs.getVocabCourseScene(context));
		// The saved index goes back to -1 once the course is passed.
		assertEquals(-1, UserPrefs.getWordGame(context));
		form.findViewById(R.id.btnCourseNext).performClick();
		// Robolectric records the click's startActivity call instead of opening the screen, so the
		// intent can be inspected here.
		Intent next = shadowOf(form).getNextStartedActivity();
		assertEquals(ShuffledWordForm.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("course_id", 0));
	}
}
