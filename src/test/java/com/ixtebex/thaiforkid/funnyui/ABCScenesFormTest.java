/*
 * Plays through ABCScenesForm for one letter, scene by scene, under a paused looper, checking
 * texts, visibility and the flipper child index after each step. Helpers start the form, advance
 * the clock and complete each scene by clicking the views the test treats as right. These are
 * buttons tagged 0 in the letter scene, chests showing the letter, the accepted picture, grid
 * tiles with the letter, and leaves tagged 1 on each frog level. The tests chain the helpers in
 * the order the scenes appear, so each helper expects the form at the scene the previous one left
 * it on.
 */
package com.ixtebex.thaiforkid.funnyui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import app.topics.ContentLoader;
import app.topics.UserPrefs;

public class ABCScenesFormTest extends AppTestCase {
	/**
	 * The letter the form is opened for; chest and grid answers are found by comparing texts with
	 * it.
	 */
	private static final String LETTER = "\u0e01";
	private ABCScenesForm form;

	/**
	 * Advances the main looper clock by ms, running every task and media completion due in that
	 * time.
	 */
	private static void wait(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private String text(int id) {
		return ((TextView) form.findViewById(id)).getText().toString();
	}

	private boolean shown(int id) {
		return form.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private int scene() {
		return ((ViewFlipper) form.findViewById(R.id.viewFlipper)).getDisplayedChild();
	}

	private void click(int id, int thenWait) {
		form.findViewById(id).performClick();
		wait(thenWait);
	}

	/**
	 * Opens the form for the letter with audio "consonant.1" and waits 4 s. That is long enough
	 * for its opening sound to complete and the review scene, child 5, to show.
	 */
	private void start() {
		Intent intent = new Intent(context, ABCScenesForm.class).putExtra("character", LETTER).putExtra("audio_id", "consonant.1");
		form = Robolectric.buildActivity(ABCScenesForm.class, intent).setup().get();
		wait(4000);
	}

	/**
	 * Leaves the review and, in six passes 1.5 s apart, taps every visible button tagged 0.
	 */
	private void tapTheLetter() {
		click(R.id.btnReviewContinue, 2000);
		for (int i = 0; i < 6; i++) {
			for (Button b : form.getScene1Buttons()) if (b.getVisibility() == View.VISIBLE && b.getTag().equals(0)) b.performClick();
			wait(1500);
		}
	}

	/**
	 * With oneWrong, taps the first chest not showing the letter and returns at once. Otherwise,
	 * in each of six rounds, it taps every chest that shows the letter.
	 */
	private void chests(boolean oneWrong) {
		click(R.id.btnContinue1, 2000);
		for (int round = 0; round < 6; round++) {
			wait(1500);
			int[][] chests = {{R.id.btnChest1, R.id.txtChest1}, {R.id.btnChest2, R.id.txtChest2}, {R.id.btnChest3, R.id.txtChest3}, {R.id.btnChest4, R.id.txtChest4}};
			for (int[] chest : chests) {
				if (text(chest[1]).equals(LETTER) == oneWrong) continue;
				click(chest[0], 2000);
				if (oneWrong) return;
			}
			wait(2000);
		}
	}

	/** Picks the picture whose word holds the letter, the other one after a wrong pick. */
	private void pictures() {
		click(R.id.btnContinue2, 500);
		for (int q = 0; q < 6; q++) {
			click(R.id.btnScene3Picture1, 1000);
			// Picture 2 is tried only after the result text reports the first pick wrong.
			if (text(R.id.textScene3Result).equals("WRONG - TRY AGAIN")) click(R.id.btnScene3Picture2, 1000);
			wait(2500);
		}
		wait(4500);
	}

	private void grid() {
		click(R.id.btnContinue3, 500);
		GridView grid = form.findViewById(R.id.gridScene4);
		// The tiles are built through the grid's adapter rather than read from the grid's
		// children, and each tile showing the letter is clicked.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TextView tile = grid.getAdapter().getView(i, null, grid).findViewById(R.id.txtGridLetter);
			if (tile.getText().toString().equals(LETTER)) tile.performClick();
		}
		wait(4000);
	}

	private void frog() {
		click(R.id.btnContinue4, 500);
		jumps();
	}

	private void jumps() {
		// Runs four passes, one per jump. Each pass scans the rows from level 4 down to level 1,
		// taps the first enabled leaf tagged 1 that has text in each row, then lets 2.5 s pass for
		// the jump.
		for (int level = 0; level < 4; level++) {
			for (java.util.List<Button> row : new java.util.List[] {form.getFrogJumpLevel4(), form.getFrogJumpLevel3(), form.getFrogJumpLevel2(), form.getFrogJumpLevel1()}) {
				for (Button b : row) if (Integer.valueOf(1).equals(b.getTag()) && b.isEnabled() && b.getText().length() > 0) { b.performClick(); break; }
			}
			wait(2500);
		}
		wait(4000);
	}

	@Test
	public void theMagicBoxPlaysAndShowsTheLetter() {
		start();
		assertEquals(5, scene());
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(form.getPlayer()).getState());
		assertEquals(LETTER, text(R.id.txtReviewText1));
		assertTrue(shown(R.id.txtReviewText1) && shown(R.id.btnReviewSound) && shown(R.id.btnReviewContinue));
		Object first = form.getPlayer();
		click(R.id.btnReviewSound, 200);
		// The sound button plays through a new player object rather than the finished one.
		assertTrue(first != form.getPlayer());
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(form.getPlayer()).getState());
		click(R.id.btnReviewContinue, 2000);
		assertEquals(0, scene());
		assertEquals("TAP ON '" + LETTER + "'", text(R.id.textInfo1));
	}

	@Test
	public void tappingTheSixLettersWinsAndOffersContinueOrPlayAgain() {
		start();
		tapTheLetter();
		assertEquals("AMAZING!", text(R.id.textInfo1));
		wait(4500);
		assertTrue(shown(R.id.btnContinue1) && shown(R.id.btnPlayAgain1));
		click(R.id.btnPlayAgain1, 100);
		// Play again hides its own button and shows the scene's info text again.
		assertTrue(!shown(R.id.btnPlayAgain1) && shown(R.id.textInfo1));
	}

	@Test
	public void aWrongChestSaysSoAndSixRightRoundsComplete() {
		start();
		tapTheLetter();
		wait(4500);
		chests(true);
		// A wrong chest comes first; the six right rounds that follow end on scene 1 with
		// "Complete".
		assertEquals("WRONG - TRY AGAIN", text(R.id.textInfo2));
		chests(false);
		assertEquals(1, scene());
		assertEquals("Complete", text(R.id.textInfo2));
		wait(4500);
		assertTrue(shown(R.id.btnContinue2));
		click(R.id.btnContinue2, 500);
		assertEquals(2, scene());
		assertEquals("Which picture starts with '" + LETTER + "'", text(R.id.textInfo3));
	}

	@Test
	public void findingTheSevenTilesThenTheFrogReachesTheGoal() {
		start();
		tapTheLetter();
		wait(4500);
		chests(false);
		wait(4500);
		pictures();
		assertEquals("Complete", text(R.id.textScene3Result));
		grid();
		assertEquals(3, scene());
		assertEquals("Complete", text(R.id.textInfo4));
		assertTrue(shown(R.id.btnContinue4));
		click(R.id.btnContinue4, 500);
		for (Button b : form.getFrogJumpLevel4()) if (Integer.valueOf(1).equals(b.getTag())) { b.performClick(); b.performClick(); break; }
		wait(2500);
		assertEquals(3, form.getFrogRemaining()); // a second tap on the same leaf skips no level
		jumps();
		assertEquals(7, scene());
		// After the four levels the remaining count is -1, and scene 7 shows the result with the
		// frog.
		assertEquals(-1, form.getFrogRemaining());
		assertTrue(shown(R.id.relFrogResult) && shown(R.id.imgFrog2));
		click(R.id.btnFrogPlayAgain, 100); // the blank levels 1 to 3 hold no target left from the last game
		for (java.util.List<Button> row : new java.util.List[] {form.getFrogJumpLevel1(), form.getFrogJumpLevel2(), form.getFrogJumpLevel3()}) {
			for (Button b : row) assertEquals(0, b.getTag());
		}
	}

	@Test
	public void theGiftAddsPointsAndAStickerAndTheFinishOpensTheCongratulations() {
		start();
		tapTheLetter();
		wait(4500);
		chests(false);
		wait(4500);
		pictures();
		grid();
		frog();
		click(R.id.btnFrogContinue, 100);
		assertEquals(4, scene());
		click(R.id.giftBox2, 100);
		// After both gift boxes are tapped, the total score must lie between 30 and 60 and be
		// shown both as the total and as the bonus.
		click(R.id.giftBox1, 3000);
		int score = UserPrefs.getScore(context);
		assertTrue(score >= 30 && score <= 60);
		assertEquals(String.valueOf(score), text(R.id.txtTotalPoints));
		assertEquals("+" + score + " Points", text(R.id.bonusPoints2));
		// The gift adds exactly one sticker to the database.
		assertEquals(1, ContentLoader.getDatabase().getStickers().size());
		assertTrue(shown(R.id.btnFinishLesson));
		click(R.id.btnFinishLesson, 0);
		// Finishing stores the letter between commas in the alphabet preference and opens the
		// congratulations screen with course type 0 and the letter as title.
		assertEquals("," + LETTER + ",", UserPrefs.getAlphabet(context));
		Intent next = shadowOf(form).getNextStartedActivity();
		assertEquals("com.ixtebex.thaiforkid.funnyui.CongratCompletionForm", next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("course_type", -1));
		assertEquals(LETTER, next.getStringExtra("course_title"));
	}

	@Test
	public void inThaiTheLabelsComeFromTheLocalizationFile() {
		// Setting the language before start makes the form load its labels for "th".
		UserPrefs.setLanguage(context, "th");
		start();
		assertEquals("\u0e40\u0e25\u0e48\u0e19\u0e2d\u0e35\u0e01\u0e04\u0e23\u0e31\u0e49\u0e07", text(R.id.btnPlayAgain1));
		// The continue label must equal what ContentLoader returns for "th".
		assertEquals(ContentLoader.localizedContinue("th"), text(R.id.btnReviewContinue));
	}
}
