/*
 * Plays the vocab course's word games through their own views. unscramble swaps the shown letter
 * tiles into the matching Thai word. solve fires synthetic drop events at puzzle tiles in the
 * order held in the activity's pieceOrder field, and other tests tap letter buttons or half cards.
 * Each test checks the points added in UserPrefs, the course scene or course stored on passing,
 * and the activity the course-next button starts. Timed behaviour, such as the two-minute timer
 * and the overlay slide-outs, is driven by advancing the main looper clock with wait.
 */
package com.ixtebex.thaiforkid.funnyui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.topics.ContentLoader;
import app.topics.UserPrefs;
import app.topics.WordItem;

/** The spelling, letter-swap, halves and puzzle games of the vocab course. */
public class CourseWordGamesTest extends AppTestCase {
	/**
	 * Level 2 and course 1 with called_from_course put each game in course mode, which stores
	 * progress through getVocabCourseScene rather than the preschool key.
	 */
	private <T extends Activity> T start(Class<T> form) {
		Intent intent = new Intent(context, form).putExtra("level", 2).putExtra("called_from_course", true)
				.putExtra("course_id", 1).putExtra("course_title", "Lesson 1");
		return Robolectric.buildActivity(form, intent).setup().get();
	}

	private static void wait(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Each call consumes one started intent; it throws NullPointerException if nothing has been
	 * started since the last read.
	 */
	private String nextName(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Sorts the chars, so two strings with equal results are anagrams; "cab" and "bca" both give
	 * "abc".
	 */
	private static String sorted(String s) {
		char[] c = s.toCharArray();
		Arrays.sort(c);
		return new String(c);
	}

	/** Swaps the shown letter tiles into the Thai word they are made of. */
	private void unscramble(ShuffledWordForm form, List<WordItem> words) {
		// Each child of the first word row is a TextView holding one letter.
		ViewGroup row = form.findViewById(R.id.wordRow1);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++) shown.append(((TextView) row.getChildAt(i)).getText());
		String target = null;
		// The target is the word whose letters are an anagram of the shown tiles; the last match
		// wins, and if none matches target stays null and the loop below throws.
		for (WordItem w : words) if (sorted(w.getThai()).equals(sorted(shown.toString()))) target = w.getThai();
		// Fixes positions left to right: when tile i is wrong, it is swapped with the first later
		// tile showing target.charAt(i), by tapping both. For shown "bca" and target "abc", i=0
		// swaps tiles 0 and 2 giving "acb", i=1 swaps 1 and 2 giving "abc", and i=2 is already
		// right. This relies on two taps swapping the tiles' texts.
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
		unscramble(form, ContentLoader.loadVocabCourse(context, 1));
		// One unscrambled word is worth 5 points.
		assertEquals(5, UserPrefs.getScore(context));
		while (form.findViewById(R.id.courseResult).getVisibility() != View.VISIBLE) form.findViewById(R.id.btnNext).performClick();
		// Next is tapped until the course result panel shows, skipping the remaining words;
		// passing this game stores regular scene 4.
		assertEquals(4, UserPrefs.getVocabCourseScene(context));
		form.findViewById(R.id.btnCourseNext).performClick();
		assertEquals(MatchGameNewForm.class.getName(), nextName(form));
	}

	@Test
	public void shuffledWordInTopicModeRecordsGame16AndTheTimerEndsATry() {
		// Topic mode with no course extras, so a solved word is recorded in the database under
		// game "16" and topic "animals".
		Intent intent = new Intent(context, ShuffledWordForm.class).putExtra("Topic", "Animals");
		ShuffledWordForm form = Robolectric.buildActivity(ShuffledWordForm.class, intent).setup().get();
		// 121 seconds runs past the two-minute timer, which ends the try with TIME OVER and no
		// points.
		wait(121000);
		assertEquals("TIME OVER", ((TextView) form.findViewById(R.id.resultStatus)).getText().toString());
		assertEquals(0, UserPrefs.getScore(context));
		// Next deals a fresh word, which unscramble then solves for 5 points and one record.
		form.findViewById(R.id.btnNext).performClick();
		unscramble(form, ContentLoader.wordsForTopic(context, "Animals"));
		assertEquals(5, UserPrefs.getScore(context));
		assertEquals(1, ContentLoader.getDatabase().countWords("16", "animals"));
	}

	@Test
	public void wordGameNewSpellsEveryWordThenOpensShuffledWord() {
		WordGameNewForm form = start(WordGameNewForm.class);
		for (WordItem w : ContentLoader.loadVocabCourse(context, 1)) {
			// Words come in course order, one per round; the 2.5 s wait lets each round's delayed
			// setup finish before the letter buttons are read.
			wait(2500);
			ViewGroup letters = form.findViewById(R.id.buttonsContainer);
			for (char c : w.getWord().toCharArray()) {
				for (int i = 0; i < letters.getChildCount(); i++) {
					Button b = (Button) letters.getChildAt(i);
					// Uses the first still-enabled button with the needed letter, so a repeated
					// letter takes a separate button; used buttons must be disabled for this to
					// work.
					if (b.isEnabled() && b.getText().charAt(0) == c) {
						b.performClick();
						break;
					}
				}
			}
			assertEquals(w.getWord(), ((TextView) form.findViewById(R.id.textAnswer)).getText().toString());
			assertTrue(form.findViewById(R.id.btnNext).getHeight() > 0); // below the picture, not pushed off the screen
			form.findViewById(R.id.btnNext).performClick();
		}
		// Six words at 5 points each give 30; passing stores scene 3, leaves the stand-alone word
		// game counter at 0 and starts the shuffled word game.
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
		// Each left half is matched with the right half tagged with the same word, and the overlay
		// is then dismissed with continue.
		for (int l : lefts) {
			WordItem word = (WordItem) form.findViewById(l).getTag();
			for (int r : rights) {
				if (((WordItem) form.findViewById(r).getTag()).getWord().equals(word.getWord())) {
					form.findViewById(l).performClick();
					form.findViewById(r).performClick();
				}
			}
			if (l == lefts[1]) { // matched while the first overlay slid out: its own overlay stays
				wait(1500);
				assertEquals(View.VISIBLE, form.findViewById(R.id.matchedWordLayout).getVisibility());
			}
			form.findViewById(R.id.btnContinue).performClick();
			// There is no wait after the first continue, so the second pair is matched while that
			// overlay still slides out; every later continue waits 1.5 s for its slide-out to end.
			if (l != lefts[0]) wait(1500);
		}
		// Five pairs at one point each; allbt then shows the course result and stores scene 7.
		assertEquals(5, UserPrefs.getScore(context));
		form.findViewById(R.id.allbt).performClick();
		assertEquals(7, UserPrefs.getVocabCourseScene(context));
		form.findViewById(R.id.btnCourseNext).performClick();
		assertEquals(PuzzleGame2Form.class.getName(), nextName(form));
	}

	@Test
	public void aWrongHalvesPairAddsNothing() {
		MatchTheHalvesForm form = start(MatchTheHalvesForm.class);
		View left = form.findViewById(R.id.leftHalf1), right = form.findViewById(R.id.rightHalf1);
		// Makes the pair surely wrong: if right half 1 shows left half 1's word, right half 2 is
		// used, which assumes two right halves never share a word.
		if (((WordItem) right.getTag()).getWord().equals(((WordItem) left.getTag()).getWord())) right = form.findViewById(R.id.rightHalf2);
		left.performClick();
		right.performClick();
		assertEquals("WRONG!", ((TextView) form.findViewById(R.id.statusText)).getText().toString());
		// A wrong pair must leave both halves on screen.
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());
		assertEquals(0, UserPrefs.getScore(context));
	}

	/** Drops tiles on one another through their own drag listeners until the picture is whole. */
	private static void solve(PuzzleGame2Form form) {
		// Only ImageView children of row ViewGroups are tiles; any other child of the container is
		// skipped.
		List<View> tiles = new ArrayList<>();
		ViewGroup grid = form.findViewById(R.id.puzzleContainer);
		for (int r = 0; r < grid.getChildCount(); r++) {
			if (!(grid.getChildAt(r) instanceof ViewGroup)) continue;
			ViewGroup row = (ViewGroup) grid.getChildAt(r);
			for (int i = 0; i < row.getChildCount(); i++) if (row.getChildAt(i) instanceof ImageView) tiles.add(row.getChildAt(i));
		}
		// Read by reflection; the loop below treats entry k as the piece shown on tile k.
		List<Integer> order = ReflectionHelpers.getField(form, "pieceOrder");
		drop(tiles.get(1), tiles.get(0)); // the shuffle may have dealt it whole
		// Dropping the tile that holds piece i onto tile i puts piece i in place. indexOf sees
		// each swap only if the activity swaps entries in this same list. For order [2,0,1], i=0
		// drops tile 1 on tile 0 giving [0,2,1], and i=1 drops tile 2 on tile 1 giving [0,1,2].
		for (int i = 0; i < tiles.size(); i++) drop(tiles.get(order.indexOf(i)), tiles.get(i));
	}

	private static void drop(View dragged, View target) {
		// DragEvent has no public constructor, so a blank one is built by reflection and its
		// private action and local state are set to look like a drop of the dragged view.
		DragEvent drop = ReflectionHelpers.callConstructor(DragEvent.class);
		ReflectionHelpers.setField(drop, "mAction", DragEvent.ACTION_DROP);
		ReflectionHelpers.setField(drop, "mLocalState", dragged);
		// The target's own drag listener receives the event and reads the dragged view from its
		// local state.
		target.dispatchDragEvent(drop);
	}

	@Test
	public void aSolvedPuzzleScoresByGridShowsTheWordAndItsPassStoresTheCourse() {
		PuzzleGame2Form form = start(PuzzleGame2Form.class);
		solve(form);
		wait(1000);
		// The course puzzle scores 3; the level_game 1 topic puzzle below adds 5, giving 8.
		assertEquals(3, UserPrefs.getScore(context));
		List<String> thai = new ArrayList<>();
		for (WordItem w : ContentLoader.loadVocabCourse(context, 1)) thai.add(w.getThai());
		// The word shown after solving must be one of course 1's Thai words.
		assertTrue(thai.contains(visibleTexts(form.findViewById(R.id.txtWord)).get(0)));
		assertEquals("Continue", ((TextView) form.findViewById(R.id.btnContinue)).getText().toString());
		form.findViewById(R.id.btnContinue).performClick();
		// Continue in course mode stores course 1 as passed, and the completion intent then
		// carries level 2.
		assertEquals(1, UserPrefs.getVocabCourse(context));
		form.findViewById(R.id.btnCourseNext).performClick();
		Intent congrat = shadowOf(form).getNextStartedActivity();
		assertEquals(CongratCompletionForm.class.getName(), congrat.getComponent().getClassName());
		assertEquals(2, congrat.getIntExtra("level", 0));
		Intent bigger = new Intent(context, PuzzleGame2Form.class).putExtra("Topic", "Animals").putExtra("level_game", 1);
		solve(Robolectric.buildActivity(PuzzleGame2Form.class, bigger).setup().get());
		assertEquals(8, UserPrefs.getScore(context));
	}

	@Test
	public void puzzleButtonsReplayAndOpenStickers() {
		PuzzleGame2Form form = start(PuzzleGame2Form.class);
		// Only checks that a listener is attached, not what it plays.
		assertTrue(form.findViewById(R.id.btnSound).hasOnClickListeners());
		form.findViewById(R.id.relStickers).performClick();
		assertEquals(GetStickersForm.class.getName(), nextName(form));
	}
}
