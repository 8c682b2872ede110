package com.ixtebex.thaiforkid.funnyui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.topics.ContentLoader;
import app.topics.UserPrefs;

public class TopicActionsFormTest extends AppTestCase {
	private ActivityController<TopicActionsForm> start(String topic) {
		return Robolectric.buildActivity(TopicActionsForm.class,
				new Intent(context, TopicActionsForm.class).putExtra("Topic", topic)).setup();
	}

	@Test
	public void showsTheTopicAndEachButtonOpensItsGameWithTheTopic() {
		UserPrefs.addScore(context, 7);
		TopicActionsForm form = start("Animals").get();
		assertTrue(visibleTexts(form.findViewById(R.id.root)).containsAll(java.util.Arrays.asList("ANIMALS", "7", "Dictionary", "Word balloons")));
		form.findViewById(R.id.wordBalloon2Button).performClick();
		Intent next = shadowOf(form).getNextStartedActivity();
		assertEquals(WordBalloonForm.class.getName(), next.getComponent().getClassName());
		assertEquals("Animals", next.getStringExtra("Topic"));
		assertEquals(2, next.getIntExtra("poscount", 0));
		form.findViewById(R.id.wordMatchingButton).performClick();
		assertEquals(8, shadowOf(form).getNextStartedActivity().getIntExtra("words_count", 0));
		form.findViewById(R.id.btnBack).performClick();
		assertTrue(form.isFinishing());
	}

	@Test
	public void aWordLearnedInAGameMovesItsBarOnReturn() {
		ActivityController<TopicActionsForm> controller = start("Animals");
		ContentLoader.getState().addWordIfAbsent(ContentLoader.wordsForTopic(context, "Animals").get(0), "animals", "5");
		controller.pause().resume();
		ProgressBar bar = controller.get().findViewById(R.id.gameEasyProgress);
		assertEquals(1, bar.getProgress());
		assertEquals(10, bar.getMax());
		assertEquals("10%", ((TextView) controller.get().findViewById(R.id.gameEasyPercent)).getText().toString());
	}

	@Test
	public void theBookmarkToggleStoresAndRemovesTheBookmark() {
		TopicActionsForm form = start("Fruits").get();
		form.findViewById(R.id.bookmarkToggle).performClick();
		assertTrue(ContentLoader.getState().isBookmarked("Fruits"));
		form.findViewById(R.id.bookmarkToggle).performClick();
		assertFalse(ContentLoader.getState().isBookmarked("Fruits"));
	}

	@Test
	public void allTopicsHidesTheDictionaryAndLocksOddOneOut() {
		TopicActionsForm form = start("-").get();
		assertEquals("ALL TOPICS", ((TextView) form.findViewById(R.id.titleText)).getText().toString());
		assertEquals(View.GONE, form.findViewById(R.id.objectListButton).getVisibility());
		assertFalse(form.findViewById(R.id.oddOneOutButton).isEnabled());
		assertEquals(View.INVISIBLE, form.findViewById(R.id.speakProgressPanel).getVisibility());
	}

	@Test
	public void colorsLockThePuzzleAndDaysOfWeekLockPicturePickAndTranslation() {
		TopicActionsForm colors = start("Colors").get();
		assertFalse(colors.findViewById(R.id.puzzleButton).isEnabled());
		assertEquals(View.VISIBLE, colors.findViewById(R.id.puzzleLock).getVisibility());
		assertTrue(colors.findViewById(R.id.picturePickButton).isEnabled());
		TopicActionsForm days = start("DaysOfWeek").get();
		assertFalse(days.findViewById(R.id.picturePickButton).isEnabled());
		assertFalse(days.findViewById(R.id.wordTranslationButton).isEnabled());
		assertTrue(days.findViewById(R.id.puzzleButton).isEnabled());
	}

	@Test
	public void thaiLanguageLocksTranslationAndShowsThaiLabels() {
		UserPrefs.setLanguage(context, "th");
		TopicActionsForm form = start("Animals").get();
		assertFalse(form.findViewById(R.id.wordTranslationButton).isEnabled());
		assertEquals("พจนานุกรม", ((TextView) form.findViewById(R.id.dictionaryLabel)).getText().toString());
	}
}
