/*
 * Plays the vocabulary quiz to its end twice, once on a topic and once in course mode. It checks
 * the score, the recorded words, the feedback and how each run ends. The first test reads the
 * question list from a private field by reflection to know each right answer. The course test
 * instead finds the right answer by matching the shown word against the button texts. In both runs
 * a wrong pick never costs points, and each right pick adds 2.
 */
package com.ixtebex.thaiforkid.funnyui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.topics.ContentLoader;
import app.topics.UserPrefs;
import app.topics.WordItem;

public class VocabQuizFormTest extends AppTestCase {
	/**
	 * These are the four answer buttons, scanned in this order to find the right and wrong picks.
	 */
	private static final int[] ANSWERS = {R.id.btnAnswer1, R.id.btnAnswer2, R.id.btnAnswer3, R.id.btnAnswer4};

	@Test
	public void rightWordAddsTwoRecordsItAndTheQuizEnds() {
		UserPrefs.setScore(context, 10);
		UserPrefs.setLanguage(context, "en");
		VocabQuizForm screen = Robolectric.buildActivity(VocabQuizForm.class,
				new Intent(context, VocabQuizForm.class).putExtra("Topic", "Animals")).setup().get();
		idle();
		List<WordItem> words = ReflectionHelpers.getField(screen, "questions");
		for (int q = 0; q < words.size(); q++) {
			WordItem word = words.get(q);
			assertEquals(word.getEnglish(), ((TextView) screen.findViewById(R.id.txtForeignWord)).getText().toString());
			for (int id : ANSWERS) {
				Button b = screen.findViewById(id);
				// The match is compared with (q > 0): on the first question every wrong button is
				// clicked, and on later questions only the right one.
				if (b.getText().toString().equals(word.getWord()) == (q > 0)) b.performClick();
			}
			if (q == 0) {
				// Wrong picks leave the starting 10 unchanged; the right pick then gives 12 and
				// records the word under game id 10.
				assertEquals(10, UserPrefs.getScore(context));
				for (int id : ANSWERS) {
					Button b = screen.findViewById(id);
					if (b.getText().toString().equals(word.getWord())) b.performClick();
				}
				assertEquals(12, UserPrefs.getScore(context));
				assertEquals("CORRECT", ((TextView) screen.findViewById(R.id.txtFeedback)).getText().toString());
				assertEquals(1, ContentLoader.getDatabase().getWordsForTopic("animals", "10").size());
			}
			screen.findViewById(R.id.btnContinue).performClick();
			idle();
		}
		Dialog end = ShadowDialog.getLatestDialog();
		// After the last Continue, the quiz shows its end dialog.
		assertEquals("You've finished all quizzes.", ((TextView) end.findViewById(R.id.dialogMessage)).getText().toString());
	}

	@Test
	public void courseModeAsksTheCourseWordsMarksAWrongPickAndEndsPassed() {
		UserPrefs.setScore(context, 0);
		UserPrefs.setLanguage(context, "en");
		VocabQuizForm screen = Robolectric.buildActivity(VocabQuizForm.class, new Intent(context, VocabQuizForm.class)
				.putExtra("called_from_course", true).putExtra("course_id", 1).putExtra("course_title", "Course 1")).setup().get();
		idle();
		assertEquals("Course 1", ((TextView) screen.findViewById(R.id.txtTitle)).getText().toString());
		Set<String> asked = new HashSet<>(), course = new HashSet<>();
		for (WordItem w : ContentLoader.loadVocabCourse(context, 1)) course.add(w.getWord());
		// There is one question per course word. The prompt shows the word itself, so the right
		// button carries the same text.
		for (int q = 0; q < course.size(); q++) {
			String word = ((TextView) screen.findViewById(R.id.txtForeignWord)).getText().toString();
			asked.add(word);
			Button right = null;
			for (int id : ANSWERS) {
				Button b = screen.findViewById(id);
				if (b.getText().toString().equals(word)) right = b;
				else if (q == 0) {
					b.performClick();
					// Each wrong pick is marked with the wrong-answer background.
					assertEquals(R.drawable.buttonWrong, shadowOf(b.getBackground()).getCreatedFromResId());
				}
			}
			right.performClick();
			screen.findViewById(R.id.btnContinue).performClick();
			idle();
		}
		assertEquals(course, asked);
		// Scoring is two points per word, with nothing taken off for the wrong picks; for example,
		// a 5-word course ends at 10. The result panel then shows PASSED, and its next button
		// closes the quiz.
		assertEquals(2 * course.size(), UserPrefs.getScore(context));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.relCourseResult).getVisibility());
		assertEquals("PASSED", ((TextView) screen.findViewById(R.id.courseResultTitle)).getText().toString());
		screen.findViewById(R.id.btnCourseNext).performClick();
		assertTrue(screen.isFinishing());
	}
}
