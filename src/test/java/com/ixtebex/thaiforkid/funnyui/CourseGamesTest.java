/*
 * Walks the vocab course's tile games in Robolectric. start builds each game with the course
 * extras for a level, tiles flattens the rows of a tile grid, and matchAll taps each pair whose
 * WordItem tags share a word. matchAll idles the main looper after each pair so the game's delayed
 * handling runs. Tests then check the score, the course scene stored in UserPrefs and the activity
 * the course-next button starts. The preschool level and the regular level store their scenes in
 * separate keys.
 */
package com.ixtebex.thaiforkid.funnyui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.topics.ContentLoader;
import app.topics.UserPrefs;
import app.topics.WordItem;

/** The vocab course's games, walked through as a child plays them. */
public class CourseGamesTest extends AppTestCase {
	/**
	 * All the games read these extras; words_count 6 gives the six tiles asserted below, three
	 * pairs, so a cleared board scores 3 at one point per pair.
	 */
	private <T extends Activity> T start(Class<T> form, int level) {
		Intent intent = new Intent(context, form).putExtra("level", level).putExtra("called_from_course", true)
				.putExtra("course_id", 1).putExtra("course_title", "Lesson 1").putExtra("words_count", 6);
		return Robolectric.buildActivity(form, intent).setup().get();
	}

	/**
	 * Advances the paused main looper's fake clock by ms, running posted delayed work without any
	 * real time passing.
	 */
	private static void wait(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * The grid must hold only row ViewGroups, or the cast throws; tiles come back row by row, left
	 * to right.
	 */
	private static List<View> tiles(Activity a, int grid) {
		List<View> tiles = new ArrayList<>();
		ViewGroup rows = a.findViewById(grid);
		for (int r = 0; r < rows.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(r);
			for (int i = 0; i < row.getChildCount(); i++) tiles.add(row.getChildAt(i));
		}
		return tiles;
	}

	/** Taps every pair of tiles showing the same word. */
	private static void matchAll(List<View> tiles) {
		// Each ordered pair is tried, but a is tapped only while its item is not selected, so once
		// a pair is matched its reverse (b, a) is skipped; six tiles in three pairs give exactly
		// three double taps. This relies on the game marking matched items selected.
		for (View a : tiles) {
			for (View b : tiles) {
				WordItem x = (WordItem) a.getTag(), y = (WordItem) b.getTag();
				if (a != b && !x.isSelected() && x.getWord().equals(y.getWord())) {
					a.performClick();
					b.performClick();
					// One second lets the game finish handling the pair before the next one is
					// tapped.
					wait(1000);
				}
			}
		}
	}

	private Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void courseWordsComeFromBothLevelFiles() {
		List<String> words = new ArrayList<>();
		for (WordItem w : ContentLoader.loadVocabCourse(context, 1)) words.add(w.getWord());
		// Order matters: course 1 must join its two level files keeping each file's word order.
		assertEquals(List.of("red", "blue", "green", "yellow", "pink", "purple"), words);
	}

	@Test
	public void matchGameNewPassOpensPictureMemory() {
		MatchGameNewForm form = start(MatchGameNewForm.class, 1);
		List<View> tiles = tiles(form, R.id.tilesGrid);
		assertEquals(6, tiles.size());
		matchAll(tiles);
		assertEquals(3, UserPrefs.getScore(context));
		// Level 1 stores its progress in the preschool scene key, and passing the match game sets
		// it to 2.
		assertEquals(2, UserPrefs.getVocabCourseScenePre(context));
		form.findViewById(R.id.btnCourseNext).performClick();
		Intent next = next(form);
		assertEquals(PictureMemoryForm.class.getName(), next.getComponent().getClassName());
		assertEquals(6, next.getIntExtra("words_count", 0));
	}

	@Test
	public void aWrongPairScoresNothing() {
		MatchGameNewForm form = start(MatchGameNewForm.class, 2);
		List<View> tiles = tiles(form, R.id.tilesGrid);
		View other = tiles.get(1);
		// Picks the last tile whose word differs from tile 0's, so the pair is surely wrong; tile
		// 1 is kept only if no tile differs.
		for (View t : tiles) if (!((WordItem) t.getTag()).getWord().equals(((WordItem) tiles.get(0).getTag()).getWord())) other = t;
		tiles.get(0).performClick();
		other.performClick();
		assertEquals("WRONG!", ((TextView) form.findViewById(R.id.txtStatus)).getText().toString());
		assertEquals(0, UserPrefs.getScore(context));
	}

	@Test
	public void pictureMemoryPairsScoreAndLevelPicksTheNextGame() {
		PictureMemoryForm form = start(PictureMemoryForm.class, 2);
		matchAll(tiles(form, R.id.cardsGrid));
		assertEquals(3, UserPrefs.getScore(context));
		// Level 2 stores scene 6 in the regular key and leads to the halves game; level 1 below
		// stores 3 in the preschool key and leads to the puzzle instead.
		assertEquals(6, UserPrefs.getVocabCourseScene(context));
		form.findViewById(R.id.btnCourseNext).performClick();
		assertEquals(MatchTheHalvesForm.class.getName(), next(form).getComponent().getClassName());
		PictureMemoryForm preschool = start(PictureMemoryForm.class, 1);
		matchAll(tiles(preschool, R.id.cardsGrid));
		assertEquals(3, UserPrefs.getVocabCourseScenePre(context));
		preschool.findViewById(R.id.btnCourseNext).performClick();
		assertEquals(PuzzleGame2Form.class.getName(), next(preschool).getComponent().getClassName());
	}

	@Test
	public void stickerMemoryDealsANewBoardWhenUnlimited() {
		// Topic "-u-" with is_unlimited_match runs a board with no course extras, which must deal
		// a new board once this one is cleared.
		Intent intent = new Intent(context, PictureMemoryForm.class).putExtra("Topic", "-u-")
				.putExtra("words_count", 6).putExtra("is_unlimited_match", true);
		PictureMemoryForm form = Robolectric.buildActivity(PictureMemoryForm.class, intent).setup().get();
		matchAll(tiles(form, R.id.cardsGrid));
		// Two seconds lets the new board be dealt: its first tile's word starts with "sticker_"
		// and the status returns to the prompt.
		wait(2000);
		assertEquals(3, UserPrefs.getScore(context));
		assertTrue(((WordItem) tiles(form, R.id.cardsGrid).get(0).getTag()).getWord().startsWith("sticker_"));
		assertEquals("Find the pairs", ((TextView) form.findViewById(R.id.txtStatus)).getText().toString());
	}
}
