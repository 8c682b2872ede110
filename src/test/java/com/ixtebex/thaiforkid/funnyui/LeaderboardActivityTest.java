/*
 * Tests the all-time and daily leaderboard screens against a local ScoreServer started fresh on a
 * free port for each test, whose address goes into the thaiforkid.server system property and is
 * cleared afterwards. Scores are seeded either by posting forms straight to the server's endpoints
 * or by setting a player's prefs and opening a screen. After each load the tests wait for the
 * loading label to hide, then build rows through the list adapter to read ranks, names, scores and
 * card colours. The tap helper sums up a paged result as a "count rank name" string.
 */
package com.ixtebex.thaiforkid.funnyui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.R;
import com.ixtebex.thaiforkid.server.ScoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.topics.UserPrefs;

public class LeaderboardActivityTest extends AppTestCase {
	/**
	 * Static so the static post helper can reach the running server's port.
	 */
	static ScoreServer server;

	@Before
	public void startServer() {
		// Port 0 lets the server take any free port, which the property then carries to the app.
		server = ScoreServer.start(0);
		System.setProperty("thaiforkid.server", "http://127.0.0.1:" + server.port());
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("thaiforkid.server");
	}

	/** Idles the main looper until the screen's loading label is hidden (the response delivered). */
	static void waitLoaded(android.app.Activity screen, int loadingId) throws InterruptedException {
		// Gives the response up to 200 rounds of 25 ms, about five seconds; on timeout it returns
		// without failing, so the test's own checks report the problem.
		for (int i = 0; i < 200; i++) {
			idle();
			if (screen.findViewById(loadingId).getVisibility() != View.VISIBLE) return;
			Thread.sleep(25);
		}
	}

	static String post(String path, String form) throws Exception {
		// Writing a body makes HttpURLConnection send a POST; the form goes as UTF-8 bytes and the
		// reply is read whole as a string.
		HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * Sets the prefs that make up the local player: id, name, total score and today's score.
	 */
	static void player(int id, String name, int score, int daily) {
		UserPrefs.setUserId(context(), id);
		UserPrefs.setUserName(context(), name);
		UserPrefs.setScore(context(), score);
		UserPrefs.setDailyScore(context(), daily);
	}

	/**
	 * Lets static helpers reach the application context.
	 */
	static android.content.Context context() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}

	static String rowText(ListView list, int position, int id) {
		// Builds the row afresh through getView with no view to reuse, so it reflects the
		// adapter's current data.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** Clicks a paging button, waits for the page; gives the row count, row 1's rank and name. */
	static String tap(android.app.Activity screen, int button, int loading, int list, int rank, int name) throws InterruptedException {
		screen.findViewById(button).performClick();
		waitLoaded(screen, loading);
		ListView rows = screen.findViewById(list);
		// For a page of 100 players starting at rank 101 with P100 first, this gives "101 101
		// P100".
		return rows.getAdapter().getCount() + " " + rowText(rows, 1, rank) + " " + rowText(rows, 1, name);
	}

	static int cardColor(ListView list, int position) {
		View card = list.getAdapter().getView(position, null, list).findViewById(R.id.rowCard);
		// The row card's background is a GradientDrawable, whose colour marks the player's own
		// row.
		return ((android.graphics.drawable.GradientDrawable) card.getBackground()).getColor().getDefaultColor();
	}

	private LeaderboardDailyActivity openDaily() throws InterruptedException {
		LeaderboardDailyActivity screen = Robolectric.buildActivity(LeaderboardDailyActivity.class).setup().get();
		waitLoaded(screen, R.id.txt_loading);
		return screen;
	}

	private LeaderboardActivity open() throws InterruptedException {
		LeaderboardActivity screen = Robolectric.buildActivity(LeaderboardActivity.class).setup().get();
		waitLoaded(screen, R.id.loadingText);
		return screen;
	}

	@Test
	public void submittedScoreRanksAgainstAnotherUsersAndClearsTheDailyScore() throws Exception {
		// Opening the screen as Ana submits her 500; Ben then opens it with 300 and a daily score
		// of 20.
		player(7, "Ana", 500, 0);
		open();
		player(9, "Ben", 300, 20);
		LeaderboardActivity screen = open();
		// Ben's 300 is below Ana's 500, so he ranks second.
		assertEquals("Me #2", ((TextView) screen.findViewById(R.id.rankText)).getText().toString());
		ListView list = screen.findViewById(R.id.scoresList);
		// Position 0 is not a player row: Ana is at 1 and Ben at 2, so two players give a count of
		// 3.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Ana", rowText(list, 1, R.id.nameLabel));
		assertEquals("300", rowText(list, 2, R.id.scoreText));
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.medalIcon).getVisibility());
		// Submitting clears the daily score kept in prefs.
		assertEquals(0, UserPrefs.getDailyScore(context));
		screen.findViewById(R.id.dailyButton).performClick();
		assertEquals(LeaderboardDailyActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myPageHoldsRankOneHundred() throws Exception {
		// Players 1 to 99 score 1001 to 1099, all above Me's 10, so Me ranks 100th.
		for (int id = 1; id < 100; id++) post("/i4k/getscores_v5.php", "userid=" + id + "&name=P" + id + "&score=" + (1000 + id));
		player(500, "Me", 10, 0);
		LeaderboardActivity screen = open();
		screen.findViewById(R.id.myPageButton).performClick();
		waitLoaded(screen, R.id.loadingText);
		ListView list = screen.findViewById(R.id.scoresList);
		// My page holds ranks 1 to 100 at positions 1 to 100, plus position 0, so the count is
		// 101.
		assertEquals(101, list.getAdapter().getCount());
		assertEquals("Me", rowText(list, 100, R.id.nameLabel));
		assertEquals("100", rowText(list, 100, R.id.rankLabel));
	}

	@Test
	public void nextPreviousAndFirstLoadThosePagesAndMyRowIsMarked() throws Exception {
		// Players 1 to 200 score 1001 to 1200, so P200 ranks 1, P100 (1100) ranks 101 and Me, with
		// 10, ranks 201.
		for (int id = 1; id <= 200; id++) post("/i4k/getscores_v5.php", "userid=" + id + "&name=P" + id + "&score=" + (1000 + id));
		player(500, "Me", 10, 0);
		LeaderboardActivity screen = open();
		int list = R.id.scoresList, rank = R.id.rankLabel, name = R.id.nameLabel;
		assertEquals("101 101 P100", tap(screen, R.id.nextPageButton, R.id.loadingText, list, rank, name));
		ListView rows = screen.findViewById(list);
		// Other players' cards are white.
		assertEquals(0xFFFFFFFF, cardColor(rows, 1));
		assertEquals("2 201 Me", tap(screen, R.id.nextPageButton, R.id.loadingText, list, rank, name));
		// Me's row sits alone on the third page and its card is tinted 0xFFFDFFC9.
		assertEquals(0xFFFDFFC9, cardColor(rows, 1));
		assertEquals("101 101 P100", tap(screen, R.id.previousPageButton, R.id.loadingText, list, rank, name));
		assertEquals("101 1 P200", tap(screen, R.id.firstPageButton, R.id.loadingText, list, rank, name));
	}

	@Test
	public void withoutUserIdAsksForAName() throws Exception {
		// With user id 0 the screens submit nothing and ask for a name; the all-time rank reads
		// "Me#" with no number and the daily one is blank.
		player(0, ".", 40, 0);
		LeaderboardActivity screen = open();
		assertEquals("You need to set your name to submit your score",
				((TextView) screen.findViewById(R.id.messageText)).getText().toString());
		assertEquals("Me#", ((TextView) screen.findViewById(R.id.rankText)).getText().toString());
		LeaderboardDailyActivity daily = openDaily();
		assertEquals("You need to set your name to submit your score",
				((TextView) daily.findViewById(R.id.txt_message)).getText().toString());
		assertEquals("", ((TextView) daily.findViewById(R.id.txt_rank)).getText().toString());
	}

	@Test
	public void serverDownShowsTheError() throws Exception {
		// Stopping the server before opening makes both screens fail to connect and show the error
		// text.
		server.stop();
		LeaderboardActivity screen = open();
		assertEquals("Error. Please check your internet connection.",
				((TextView) screen.findViewById(R.id.messageText)).getText().toString());
		assertEquals("Error. Please check your internet connection.",
				((TextView) openDaily().findViewById(R.id.txt_message)).getText().toString());
	}

	@Test
	public void dailyPagingShowsThePageAsked() throws Exception {
		// Players 1 to 100 have daily scores 51 to 150, all above Me's 5, so Me ranks 101st today;
		// score_txt still shows the total of 900.
		for (int id = 1; id <= 100; id++) post("/i4k/get_daily_scores.php", "userid=" + id + "&name=P" + id + "&addscore=" + (50 + id));
		player(500, "Me", 900, 5);
		LeaderboardDailyActivity screen = openDaily();
		assertEquals("Me #101", ((TextView) screen.findViewById(R.id.txt_rank)).getText().toString());
		assertEquals("900", ((TextView) screen.findViewById(R.id.score_txt)).getText().toString());
		screen.findViewById(R.id.btn_next).performClick();
		waitLoaded(screen, R.id.txt_loading);
		ListView list = screen.findViewById(R.id.list_scores);
		// The second daily page holds only Me, after position 0.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("101", rowText(list, 1, R.id.scorerank_txt));
		assertEquals("Me", rowText(list, 1, R.id.playername_txt));
		assertEquals("5", rowText(list, 1, R.id.score_txt));
		int rank = R.id.scorerank_txt, name = R.id.playername_txt, lists = R.id.list_scores;
		assertEquals("101 1 P100", tap(screen, R.id.btn_previous, R.id.txt_loading, lists, rank, name));
		assertEquals("2 101 Me", tap(screen, R.id.btn_myrank, R.id.txt_loading, lists, rank, name));
		assertEquals("101 1 P100", tap(screen, R.id.btn_first, R.id.txt_loading, lists, rank, name));
	}

	@Test
	public void todaysPointsAddUpAndTiesRankByUserId() throws Exception {
		// D posts 3, B posts 5 and D then adds 2, so both reach 5; the tie is broken by the lower
		// user id, putting B (2) first and D second.
		post("/i4k/get_daily_scores.php", "userid=4&name=D&addscore=3");
		post("/i4k/get_daily_scores.php", "userid=2&name=B&addscore=5");
		String board = post("/i4k/get_daily_scores.php", "userid=4&name=D&addscore=2");
		// The reply holds the poster's rank in its first array and the board in its second.
		assertEquals("[[{\"rank\":2}],[{\"userid\":2,\"name\":\"B\",\"score\":5,\"avatar\":\"\"},"
				+ "{\"userid\":4,\"name\":\"D\",\"score\":5,\"avatar\":\"\"}]]", board);
	}
}
