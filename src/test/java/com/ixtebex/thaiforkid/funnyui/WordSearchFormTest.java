/*
 * Plays a full word-search round on the 9 by 9 Animals grid by sending touch drags to the grid as
 * a finger would. find() scans every cell in four directions for each listed word. It drags from
 * the first letter to the last, or from last to first on odd chips, which covers the four reverse
 * directions as well. After every chip is struck through, the score must be the starting 10 plus
 * 64 and the bottom bar must show. Continue must then hide the bar, clear the strikes and keep the
 * 0xFF17BAD4 backgrounds.
 */
package com.ixtebex.thaiforkid.funnyui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.topics.UserPrefs;

public class WordSearchFormTest extends AppTestCase {
	private static final int N = 9;
	/**
	 * Row and column steps for right, down, down-right and up-right.
	 */
	private static final int[][] DIRS = {{0, 1}, {1, 0}, {1, 1}, {-1, 1}};

	private static String cell(GridLayout grid, int r, int c) {
		// Cells off the grid read as the empty string, so a run that leaves the grid cannot spell
		// a word.
		return r < 0 || r >= N || c < 0 || c >= N ? "" : ((TextView) grid.getChildAt(r * N + c)).getText().toString();
	}

	private static void touch(GridLayout grid, int action, int r, int c) {
		// Touches land on a cell's centre: on a 900 by 900 grid each cell is 100 pixels, so row 2,
		// column 3 is touched at x 350, y 250.
		float w = grid.getWidth() / (float) N, h = grid.getHeight() / (float) N;
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (c + 0.5f) * w, (r + 0.5f) * h, 0));
	}

	/** Drags over the word's cells, from its last letter back to its first when backwards. */
	private static void find(GridLayout grid, String word, boolean backwards) {
		for (int r = 0; r < N; r++) for (int c = 0; c < N; c++) for (int[] d : DIRS) {
			StringBuilder s = new StringBuilder();
			for (int i = 0; i < word.length(); i++) s.append(cell(grid, r + d[0] * i, c + d[1] * i));
			if (!s.toString().equals(word)) continue;
			// k indexes the last letter; a four-letter word starting at row 5, column 2 and going
			// up-right ends at row 2, column 5.
			int k = word.length() - 1, r2 = r + d[0] * k, c2 = c + d[1] * k;
			touch(grid, MotionEvent.ACTION_DOWN, backwards ? r2 : r, backwards ? c2 : c);
			touch(grid, MotionEvent.ACTION_MOVE, backwards ? r : r2, backwards ? c : c2);
			touch(grid, MotionEvent.ACTION_UP, backwards ? r : r2, backwards ? c : c2);
			// Only the first placement found is dragged; if the word is not found, no touch is
			// sent at all.
			return;
		}
	}

	@Test
	public void findingEveryWordEitherWayPaysTheCoinsAndContinueDealsAgain() {
		UserPrefs.setScore(context, 10);
		WordSearchForm screen = Robolectric.buildActivity(WordSearchForm.class, new Intent()
				.putExtra("Topic", "Animals").putExtra("level_game", 1).putExtra("search_by", "word")).setup().get();
		idle();
		GridLayout grid = screen.findViewById(R.id.gridCrossword);
		ViewGroup chips = screen.findViewById(R.id.ListWordFlexboxLayout);
		assertEquals("ANIMALS", ((TextView) screen.findViewById(R.id.topicName)).getText().toString());
		for (int i = 0; i < chips.getChildCount(); i++) {
			TextView chip = (TextView) chips.getChildAt(i);
			// Odd chips are dragged backwards, so both drag directions are exercised.
			find(grid, chip.getText().toString(), i % 2 == 1);
			assertTrue((chip.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		}
		assertEquals(10 + 8 * 8, UserPrefs.getScore(context));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.bottomContainer).getVisibility());
		screen.findViewById(R.id.continueButton).performClick();
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.bottomContainer).getVisibility());
		assertEquals(0, ((TextView) chips.getChildAt(0)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
		for (int id : new int[] {R.id.headerLayout, R.id.continueButton}) { // rounded again, still coloured
			assertEquals(0xFF17BAD4, ((GradientDrawable) screen.findViewById(id).getBackground()).getColor().getDefaultColor());
		}
	}
}
