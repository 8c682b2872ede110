/*
 * Checks the pick-then-check picture game. In a topic run, the right picture must score 3 and
 * record game "6". A second test plays three forms side by side to the end, tapping the picture
 * tagged "1": course level 1, course level 2 and topic mode. The course forms' next buttons must
 * start the game chosen by level, and the topic form's finish dialog must open the hard game for
 * the same topic.
 */
package com.ixtebex.thaiforkid.funnyui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.topics.ContentLoader;
import app.topics.UserPrefs;

public class GameMediumFormTest extends AppTestCase {
	@Test
	public void checkingThePictureOfTheSpokenWordScores3AndRecordsGame6() {
		GameMediumForm form = Robolectric.buildActivity(GameMediumForm.class,
				new Intent(context, GameMediumForm.class).putExtra("Topic", "Animals")).setup().get();
		// Five seconds runs the delayed round setup, so the pictures are ready before any are
		// tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		for (int id : new int[] {R.id.picLayout1, R.id.picLayout2, R.id.picLayout3, R.id.picLayout4}) {
			form.findViewById(id).performClick();
			form.findViewById(R.id.btnCheck).performClick();
			if (UserPrefs.getScore(context) > 0) break;
		}
		assertEquals(3, UserPrefs.getScore(context));
		assertEquals(1, ContentLoader.getDatabase().countWords("6", "animals"));
	}

	/**
	 * setClass keeps the extras and targets GameMediumForm, so the course and topic intents can be
	 * built without a context.
	 */
	private GameMediumForm start(Intent intent) {
		return Robolectric.buildActivity(GameMediumForm.class, intent.setClass(context, GameMediumForm.class)).setup().get();
	}

	private static Intent course(int level) {
		return new Intent().putExtra("level", level).putExtra("called_from_course", true).putExtra("course_id", 1)
				.putExtra("course_title", "Animals");
	}

	@Test
	public void finishingOpensTheNextGameByLevelOrTheHardGameFromTheDialog() throws InterruptedException {
		// Both course forms play course 1's words and the topic form plays the Colors words; the
		// loop runs as many rounds as Colors has and skips forms that are already done.
		GameMediumForm[] forms = {start(course(1)), start(course(2)), start(new Intent().putExtra("Topic", "Colors"))};
		int[] rounds = {ContentLoader.loadVocabCourse(context, 1).size(), ContentLoader.loadVocabCourse(context, 1).size(),
				ContentLoader.wordsForTopic(context, "Colors").size()};
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		for (int round = 0; round < rounds[2]; round++) { // all three played side by side: each right pick waits 1.5 s
			for (int f = 0; f < forms.length; f++) {
				if (round >= rounds[f]) continue;
				for (int id : new int[] {R.id.picLayout1, R.id.picLayout2, R.id.picLayout3, R.id.picLayout4}) {
					// The picture tagged "1" is taken as the right one and is selected before
					// check is tapped.
					if ("1".equals(forms[f].findViewById(id).getTag())) forms[f].findViewById(id).performClick();
				}
				forms[f].findViewById(R.id.btnCheck).performClick();
			}
			// The 1.7 s real sleep covers the 1.5 s wait after each right pick in wall-clock time,
			// and the looper is then idled to run the next round's setup.
			Thread.sleep(1700);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		}
		// The extra idle lets the last round end and show the course result panels and the topic
		// form's dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		forms[0].findViewById(R.id.btnCourseNext).performClick();
		Intent next = shadowOf(forms[0]).getNextStartedActivity();
		assertEquals(MatchGameNewForm.class.getName(), next.getComponent().getClassName());
		// Level 1 leads to the match game with six words; level 2 leads to the spelling game and
		// passes the course extras on.
		assertEquals(6, next.getIntExtra("words_count", 0));
		forms[1].findViewById(R.id.btnCourseNext).performClick();
		next = shadowOf(forms[1]).getNextStartedActivity();
		assertEquals(WordGameNewForm.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("called_from_course", false));
		assertEquals(1, next.getIntExtra("course_id", 0));
		// The latest dialog is the topic form's, the only form not in course mode; its try-next
		// button opens the hard game for Colors.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnTryNext).performClick();
		next = shadowOf(forms[2]).getNextStartedActivity();
		assertEquals(GameHardForm.class.getName(), next.getComponent().getClassName());
		assertEquals("Colors", next.getStringExtra("Topic"));
	}
}
