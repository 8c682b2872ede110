/*
 * Opens the topic menu screen with a topic extra and checks what it shows, which buttons it locks
 * for particular topics or for the Thai language, and what each button starts. Every game button
 * must pass the same topic on, and some add a count extra. One test makes a full round trip: the
 * menu is paused, the easy game is built from the intent the menu started, a word is learned
 * there, and resuming the menu must refresh that game's progress bar.
 */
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
	/**
	 * Builds the screen with the given "Topic" extra and runs it through setup. It returns the
	 * controller so a test can pause and resume the screen.
	 */
	private ActivityController<TopicActionsForm> start(String topic) {
		return Robolectric.buildActivity(TopicActionsForm.class,
				new Intent(context, TopicActionsForm.class).putExtra("Topic", topic)).setup();
	}

	@Test
	public void showsTheTopicAndEachButtonOpensItsGameWithTheTopic() {
		UserPrefs.addScore(context, 7);
		TopicActionsForm form = start("Animals").get();
		assertTrue(visibleTexts(form.findViewById(R.id.root)).containsAll(java.util.Arrays.asList("ANIMALS", "7", "Dictionary", "Word balloons")));
		// Each row holds a view id and the expected activity class. The longer rows also name an
		// int extra and its expected value, such as 6 words for the new match game, or 1 and 2
		// positions for the two balloon buttons.
		Object[][] games = {{R.id.objectListButton, ObjectListForm.class}, {R.id.speakButton, SpeakForm.class},
				{R.id.dictationButton, DictationForm.class}, {R.id.picturePickButton, PicturePickForm.class},
				{R.id.gameEasyButton, GameEasyForm.class}, {R.id.gameMediumButton, GameMediumForm.class},
				{R.id.gameHardButton, GameHardForm.class}, {R.id.wordGameButton, WordGameNewForm.class},
				{R.id.shuffledWordButton, ShuffledWordForm.class}, {R.id.hangmanButton, HangmanForm.class},
				{R.id.vocabQuizButton, VocabQuizForm.class}, {R.id.matchGameButton, MatchGameForm.class},
				{R.id.matchGameNewButton, MatchGameNewForm.class, "words_count", 6},
				{R.id.wordBalloonButton, WordBalloonForm.class, "poscount", 1},
				{R.id.wordBalloon2Button, WordBalloonForm.class, "poscount", 2},
				{R.id.wordMatchingButton, WordMatchingForm.class, "words_count", 8},
				{R.id.pictureMemoryButton, PictureMemoryForm.class, "words_count", 8},
				{R.id.oddOneOutButton, OddOneOutForm.class}, {R.id.matchHalvesButton, MatchTheHalvesForm.class},
				{R.id.puzzleButton, PuzzleGame2Form.class}, {R.id.wordTranslationButton, WordTranslationQuizForm.class}};
		for (Object[] g : games) {
			form.findViewById((Integer) g[0]).performClick();
			Intent next = shadowOf(form).getNextStartedActivity();
			assertEquals(((Class<?>) g[1]).getName(), next.getComponent().getClassName());
			assertEquals("Animals", next.getStringExtra("Topic"));
			// The expected value is a boxed Integer, so the int read back with default 0 is
			// compared as an object.
			if (g.length > 2) assertEquals(g[3], next.getIntExtra((String) g[2], 0));
		}
		form.findViewById(R.id.btnBack).performClick();
		assertTrue(form.isFinishing());
	}

	@Test
	public void aWordLearnedInAGameMovesItsBarOnReturn() {
		ActivityController<TopicActionsForm> controller = start("Animals");
		controller.get().findViewById(R.id.gameEasyButton).performClick();
		// Pausing before the game starts mirrors leaving the menu, so the resume() below is the
		// path that must reload the progress.
		controller.pause();
		GameEasyForm game = Robolectric.buildActivity(GameEasyForm.class, shadowOf(controller.get()).getNextStartedActivity()).setup().get();
		for (int id : new int[] {R.id.picture1, R.id.picture2, R.id.picture3}) {
			// Pictures are tried in order, and clicking stops once the score moves, so at most one
			// right answer is given.
			if (UserPrefs.getScore(context) == 0) game.findViewById(id).performClick();
		}
		game.findViewById(R.id.btnBack).performClick();
		assertTrue(game.isFinishing());
		controller.resume();
		ProgressBar bar = controller.get().findViewById(R.id.gameEasyProgress);
		// One learned word against a maximum of 10 gives progress 1 and the label 10%.
		assertEquals(1, bar.getProgress());
		assertEquals(10, bar.getMax());
		assertEquals("10%", ((TextView) controller.get().findViewById(R.id.gameEasyPercent)).getText().toString());
	}

	@Test
	public void theBookmarkToggleStoresAndRemovesTheBookmark() {
		TopicActionsForm form = start("Fruits").get();
		form.findViewById(R.id.bookmarkToggle).performClick();
		assertTrue(ContentLoader.getDatabase().isBookmarked("Fruits"));
		form.findViewById(R.id.bookmarkToggle).performClick();
		assertFalse(ContentLoader.getDatabase().isBookmarked("Fruits"));
	}

	@Test
	public void allTopicsHidesTheDictionaryAndLocksOddOneOut() {
		// "-" is the topic the screen titles as all topics. With it, the dictionary button is
		// removed from the layout rather than just hidden, and the speaking progress panel keeps
		// its space but is invisible.
		TopicActionsForm form = start("-").get();
		assertEquals("ALL TOPICS", ((TextView) form.findViewById(R.id.titleText)).getText().toString());
		assertEquals(View.GONE, form.findViewById(R.id.objectListButton).getVisibility());
		assertFalse(form.findViewById(R.id.oddOneOutButton).isEnabled());
		assertEquals(View.INVISIBLE, form.findViewById(R.id.speakProgressPanel).getVisibility());
	}

	@Test
	public void colorsLockThePuzzleAndDaysOfWeekLockPicturePickAndTranslation() {
		// Each topic locks only its own games: the locked button is disabled and its lock icon is
		// shown, while the game the other topic locks stays enabled.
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
	public void alphabetAndDailyRoutinesLockTheWordGameAndAlphabetLocksHangman() {
		assertFalse(start("DailyRoutines").get().findViewById(R.id.wordGameButton).isEnabled());
		TopicActionsForm alphabet = start("Alphabet").get();
		assertFalse(alphabet.findViewById(R.id.wordGameButton).isEnabled());
		assertFalse(alphabet.findViewById(R.id.hangmanButton).isEnabled());
	}

	@Test
	public void thaiLanguageLocksTranslationAndShowsThaiLabels() {
		// The language is stored before the screen is built so that it is read during setup.
		UserPrefs.setLanguage(context, "th");
		TopicActionsForm form = start("Animals").get();
		assertFalse(form.findViewById(R.id.wordTranslationButton).isEnabled());
		assertEquals("พจนานุกรม", ((TextView) form.findViewById(R.id.dictionaryLabel)).getText().toString());
	}
}
