/*
 * Walks through the vocabulary course screens: the lesson map, the word review and the
 * picture-pick step. It checks the texts they show and the intents they start with the course
 * extras. Time is moved on by idling the main looper for simulated seconds, because these screens
 * act after delays, and each wait is long enough for the next screen to be started. Course
 * progress is set through the course preferences and is picked up again when the map is paused and
 * resumed.
 */
package com.ixtebex.thaiforkid.funnyui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.topics.ContentLoader;
import app.topics.UserPrefs;
import app.topics.WordItem;

import java.util.List;

public class VocabCourseTest extends AppTestCase {
	/**
	 * Advances the main looper's clock by s seconds and runs whatever becomes due, without any
	 * real waiting.
	 */
	private static void waitSeconds(int s) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
	}

	@Test
	public void vocabMapContinueOpensTheNextLessonsReview() {
		Activity map = Robolectric.buildActivity(VocabMapForm.class,
				new Intent(context, VocabMapForm.class).putExtra("level", 1)).setup().get();
		waitSeconds(2);
		// On level 1, with no lesson completed in this test, the map greets the user and names the
		// first lesson.
		assertEquals("Hello!\nLet's learn the first lesson, \"สี (1)\".", ((TextView) map.findViewById(R.id.txtExplain)).getText().toString());
		assertFalse(visibleTexts(map.findViewById(R.id.lstList)).contains("_")); // no padded slot on the last row
		map.findViewById(R.id.btnContinue).performClick();
		waitSeconds(5);
		// The continue button starts the review of the current lesson, which is course 1 at level
		// 1.
		Intent next = shadowOf(map).getNextStartedActivity();
		assertEquals(ReviewWordsForm.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("course_id", 0));
		assertEquals(1, next.getIntExtra("level", 0));
	}

	@Test
	public void reviewWordsStartOpensTheStoredScenesGame() {
		// The stored scene decides which game the review's start button opens; with 1 it is the
		// new match game with 6 words.
		UserPrefs.setVocabCourseScenePre(context, 1);
		Activity review = Robolectric.buildActivity(ReviewWordsForm.class, new Intent(context, ReviewWordsForm.class)
				.putExtra("course_id", 1).putExtra("course_title", "Animals").putExtra("level", 1)).setup().get();
		review.findViewById(R.id.btnStart).performClick();
		waitSeconds(5);
		Intent next = shadowOf(review).getNextStartedActivity();
		assertEquals(MatchGameNewForm.class.getName(), next.getComponent().getClassName());
		assertEquals(6, next.getIntExtra("words_count", 0));
		StringBuilder steps = new StringBuilder(); // level 1: four steps shown, the hidden ones take no room
		ViewGroup bar = review.findViewById(R.id.steps);
		// Width is used rather than visibility because gone children are laid out with zero width.
		for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i).getWidth() > 0) steps.append(((TextView) bar.getChildAt(i)).getText());
		assertEquals("1234", steps.toString());
	}

	@Test
	public void picturePickRightPictureScores2AndRecordsGame13() {
		Activity pick = Robolectric.buildActivity(PicturePickForm.class,
				new Intent(context, PicturePickForm.class).putExtra("Topic", "Animals")).setup().get();
		waitSeconds(5);
		int[] ids = {R.id.option1, R.id.option2, R.id.option3, R.id.option4, R.id.option5, R.id.option6,
				R.id.option7, R.id.option8, R.id.option9};
		// Options are tried in order until the score changes; a wrong pick leaves the score at
		// zero, so the loop ends on the first right one.
		for (int id : ids) {
			pick.findViewById(id).performClick();
			if (UserPrefs.getScore(context) > 0) break;
		}
		assertEquals(2, UserPrefs.getScore(context));
		// A right pick adds 2 points and records the word once under game id 13 and the lowercase
		// topic.
		assertEquals(1, ContentLoader.getDatabase().countWords("13", "animals"));
	}

	/**
	 * Returns a view inside the given row of the lesson list; the row index counts the list's
	 * current children.
	 */
	private static View lesson(Activity map, int row, int id) {
		return ((ListView) map.findViewById(R.id.lstList)).getChildAt(row).findViewById(id);
	}

	@Test
	public void vocabMapLockedLessonNamesTheCurrentOneAndAnOpenOneOpensItsReview() {
		Activity map = Robolectric.buildActivity(VocabMapForm.class,
				new Intent(context, VocabMapForm.class).putExtra("level", 1)).setup().get();
		waitSeconds(2);
		// In row 0 the right lesson is locked, so clicking it shows a dialog naming the current
		// lesson and starts nothing.
		lesson(map, 0, R.id.rightBtn).performClick();
		waitSeconds(5);
		TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialogMessage);
		assertEquals("Your current lesson: 'สี'.", message.getText().toString());
		assertNull(shadowOf(map).getNextStartedActivity());
		// The left lesson is the open one, and it starts its review with course id 1 and its
		// title.
		lesson(map, 0, R.id.leftBtn).performClick();
		waitSeconds(5);
		Intent next = shadowOf(map).getNextStartedActivity();
		assertEquals(ReviewWordsForm.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("course_id", 0));
		assertEquals("สี", next.getStringExtra("course_title"));
	}

	@Test
	public void vocabMapShowsTheNextLessonUnlockedAfterACourseIsCompleted() {
		ActivityController<VocabMapForm> controller = Robolectric.buildActivity(VocabMapForm.class,
				new Intent(context, VocabMapForm.class).putExtra("level", 1)).setup();
		waitSeconds(2);
		assertEquals(View.VISIBLE, lesson(controller.get(), 0, R.id.leftArrow).getVisibility());
		UserPrefs.setVocabCoursePre(context, 1); // as PuzzleGame2Form leaves a completed course
		UserPrefs.setVocabCourseScenePre(context, 0);
		// Calling pause() and then resume() makes the map read the new course preferences again;
		// the 2 seconds let it redraw.
		controller.pause().resume();
		waitSeconds(2);
		VocabMapForm map = controller.get();
		// After course 1 is done, the left arrow of row 0 disappears and the right arrow appears.
		// The completed lesson's background takes the colour checked below, and the explanation
		// names the next lesson.
		assertEquals(View.INVISIBLE, lesson(map, 0, R.id.leftArrow).getVisibility());
		assertEquals(View.VISIBLE, lesson(map, 0, R.id.rightArrow).getVisibility());
		GradientDrawable done = (GradientDrawable) lesson(map, 0, R.id.relLeftText).getBackground();
		assertEquals(0xFFFFD54F, done.getColor().getDefaultColor());
		assertTrue(((TextView) map.findViewById(R.id.txtExplain)).getText().toString().contains("สัตว์"));
	}

	private static void fling(View view, float fromX, float toX) {
		// Sends down, move and up events 20 ms apart along a horizontal line at y 50, then waits a
		// second for the screen to react.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 50, 0));
		waitSeconds(1);
	}

	@Test
	public void reviewWordsButtonsAndSwipesBrowseTheCourseWords() {
		Activity review = Robolectric.buildActivity(ReviewWordsForm.class, new Intent(context, ReviewWordsForm.class)
				.putExtra("course_id", 1).putExtra("course_title", "สี").putExtra("level", 2)).setup().get();
		waitSeconds(1);
		// The expected order comes straight from the course loader, so the test follows whatever
		// words course 1 holds.
		List<WordItem> words = ContentLoader.loadVocabCourse(context, 1);
		TextView shown = review.findViewById(R.id.textWord);
		assertEquals(words.get(0).getThai(), shown.getText().toString());
		review.findViewById(R.id.btnNext).performClick();
		waitSeconds(1);
		assertEquals(words.get(1).getThai(), shown.getText().toString());
		review.findViewById(R.id.btnPrevious).performClick();
		waitSeconds(1);
		assertEquals(words.get(0).getThai(), shown.getText().toString());
		View picture = review.findViewById(R.id.btnImage);
		// A swipe from x 400 to x 100 moves right to left and shows the next word; the reverse
		// swipe goes back to the first word.
		fling(picture, 400, 100);
		assertEquals(words.get(1).getThai(), shown.getText().toString());
		fling(picture, 100, 400);
		assertEquals(words.get(0).getThai(), shown.getText().toString());
	}

	@Test
	public void picturePickCourseFailRetriesWithTheOptionsAndPassOpensGameMedium() {
		Activity pick = Robolectric.buildActivity(PicturePickForm.class, new Intent(context, PicturePickForm.class)
				.putExtra("level", 2).putExtra("called_from_course", true).putExtra("course_id", 1)
				.putExtra("course_title", "สี")).setup().get();
		int[] ids = {R.id.option1, R.id.option2, R.id.option3, R.id.option4, R.id.option5, R.id.option6,
				R.id.option7, R.id.option8, R.id.option9};
		// There is one round per course word, so the loops below cover the whole course.
		int rounds = ContentLoader.loadVocabCourse(context, 1).size();
		waitSeconds(3);
		for (int round = 0; round < rounds; round++) { // Next with no right pick: no word completed
			pick.findViewById(R.id.nextRoundButton).performClick();
			waitSeconds(3);
		}
		// With no right pick in any round, the course ends in FAIL and the option rows are hidden
		// behind the result.
		assertEquals("FAIL", ((TextView) pick.findViewById(R.id.courseResultTitle)).getText().toString());
		assertEquals(View.INVISIBLE, pick.findViewById(R.id.optionRow1).getVisibility());
		// Next on a failed result restarts the step and shows all three option rows again.
		pick.findViewById(R.id.courseNextButton).performClick();
		waitSeconds(3);
		for (int row : new int[] {R.id.optionRow1, R.id.optionRow2, R.id.optionRow3}) {
			assertEquals(View.VISIBLE, pick.findViewById(row).getVisibility());
		}
		for (int round = 0; round < rounds; round++) {
			// The right option is the one whose tag equals the prompt in lower case; here the tags
			// are compared with equals.
			String word = ((TextView) pick.findViewById(R.id.promptText)).getText().toString().toLowerCase();
			for (int id : ids) {
				if (word.equals(pick.findViewById(id).getTag())) {
					pick.findViewById(id).performClick();
					break;
				}
			}
			waitSeconds(1);
			pick.findViewById(R.id.nextRoundButton).performClick();
			waitSeconds(3);
		}
		// The extra wait lets the pass result appear before its next button is pressed.
		waitSeconds(4);
		pick.findViewById(R.id.courseNextButton).performClick();
		// A pass moves on to the medium game, and every course extra is carried over unchanged.
		Intent next = shadowOf(pick).getNextStartedActivity();
		assertEquals(GameMediumForm.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("level", 0));
		assertTrue(next.getBooleanExtra("called_from_course", false));
		assertEquals(1, next.getIntExtra("course_id", 0));
		assertEquals("สี", next.getStringExtra("course_title"));
	}
}
