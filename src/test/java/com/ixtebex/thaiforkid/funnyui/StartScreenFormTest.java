/*
 * Drives the home screen under Robolectric: it fills user preferences, opens the screen, clicks
 * its views and reads back the intents it starts, the dialogs it shows and the preferences it
 * writes. Frames are paused before each test, and every open is followed by a fixed slice of
 * looper time, because the screen's animations keep the looper busy. The update test starts a
 * local score server and points the app at it through a system property. The after-hook stops that
 * server and clears any recorded purchase so neither carries into the next test.
 */
package com.ixtebex.thaiforkid.funnyui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.FunController;
import com.ixtebex.thaiforkid.R;
import com.ixtebex.thaiforkid.server.ScoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.topics.UserPrefs;

public class StartScreenFormTest extends AppTestCase {
	private ScoreServer server;

	@Before
	public void pauseFrames() {
		// Holds choreographer frames in every test so the home screen's animations do not advance
		// on their own between the looper slices that settle() runs.
		ShadowChoreographer.setPaused(true);
	}

	@After
	public void stop() {
		BillingClient.clearPurchasesForTest();
		// Only the update test creates a server, so the field is null in the others.
		if (server != null) server.stop();
	}

	/** Runs 100 ms of the main looper: the home screen's endless animations never let it idle. */
	private static void settle() {
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	private StartScreenForm open() {
		StartScreenForm screen = Robolectric.buildActivity(StartScreenForm.class).setup().get();
		settle();
		return screen;
	}

	/**
	 * Clicks the view and reports where it led: the short class name of the started component, or
	 * the intent's action when it has no component, as for the share chooser.
	 */
	private static String next(StartScreenForm screen, int id) {
		screen.findViewById(id).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getShortClassName();
	}

	@Test
	public void showsTheUserAndEachButtonOpensItsScreen() {
		UserPrefs.setUserName(context, "Nok");
		UserPrefs.setScore(context, 42);
		UserPrefs.setGifts(context, 3);
		StartScreenForm screen = open();
		List<String> texts = visibleTexts(screen.findViewById(R.id.root));
		// The name, score and gift count set above must appear as visible texts, along with the
		// fixed button labels.
		for (String text : new String[] {"Nok", "42", "3", "Topics", "More lessons", "English"}) assertTrue(text, texts.contains(text));
		assertEquals(".FunController", next(screen, R.id.startButton));
		screen.findViewById(R.id.bookmarksBtn).performClick();
		// The bookmarks button is checked by its extra rather than by its target class.
		assertTrue(shadowOf(screen).getNextStartedActivity().getBooleanExtra("bookmarked", false));
		String[][] targets = {{"moreBtn", "CuteLessonsForm"}, {"sentencesBtn", "SpeakingTopicsForm"}, {"abcCourseBtn", "CharactersForm"},
				{"vocabCourseBtn", "VocabMapForm"}, {"preschoolVocabCourseBtn", "VocabMapForm"}, {"expressionCourseBtn", "ExpressionMapForm"},
				{"stickersBtn", "StickersForm"}, {"giftBtn", "GetStickersForm"}, {"stickerMemGameBtn", "PictureMemoryForm"},
				{"leaderboardBtn", "LeaderboardActivity"}, {"mathsBtn", "MathsForm"}, {"wordListTxt", "WordListActivity"},
				{"avatarBtn", "UserNameActivity"}, {"removeAdsBtn", "RemoveAdsForm"}, {"shareAppBtn", Intent.ACTION_CHOOSER}};
		for (String[] target : targets) {
			// Ids are looked up by name so the table can hold plain strings; endsWith matches
			// either a short class name such as ".CuteLessonsForm" or the chooser action.
			int id = context.getResources().getIdentifier(target[0], "id", context.getPackageName());
			assertTrue(target[0], next(screen, id).endsWith(target[1]));
		}
	}

	@Test
	public void theLanguageDialogChangesTheLanguageAndTheLabels() {
		StartScreenForm screen = open();
		screen.findViewById(R.id.langTxt).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((ListView) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 1, 1);
		settle();
		assertEquals("th", UserPrefs.getLanguage(context));
		assertEquals("Thai", ((TextView) screen.findViewById(R.id.langTxt)).getText().toString());
		assertEquals("หัวข้อ", ((TextView) screen.findViewById(R.id.startButton)).getText().toString());
	}

	@Test
	public void aNewerVersionOnTheServerShowsTheUpdateDialog() throws Exception {
		// The server reports version 2.0, and its real port is read back through port(); the
		// property must be set before open() so the screen's version check reaches this server.
		server = ScoreServer.start(0, "2.0");
		System.setProperty("thaiforkid.server", "http://127.0.0.1:" + server.port());
		StartScreenForm screen = open();
		// The update dialog does not appear at once, so this polls up to 30 times, sleeping 100 ms
		// of real time and running the looper after each sleep, for about three seconds in all.
		for (int i = 0; i < 30 && ShadowDialog.getLatestDialog() == null; i++) {
			Thread.sleep(100);
			settle();
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		dialog.findViewById(R.id.updateBtn).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
	}

	@Test
	public void theRemoveAdsPurchaseHidesAdsAndItsAbsenceShowsThem() {
		BillingClient.recordPurchaseForTest("remove_ads");
		open();
		// Opening the screen with the purchase recorded stores 1; opening a second screen after
		// clearing the purchase stores 0 again, so the flag follows the purchases on each open.
		assertEquals(1, UserPrefs.getHideAds(context));
		BillingClient.clearPurchasesForTest();
		open();
		assertEquals(0, UserPrefs.getHideAds(context));
	}
}
