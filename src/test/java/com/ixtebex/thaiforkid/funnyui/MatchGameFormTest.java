/*
 * Plays the match game on the Animals topic using the WordItem stored as each tile's tag. A
 * mismatched pair must show "WRONG!" and cover both tiles again. Each matching pair must show
 * "COMPLETED" and keep both pictures showing. Once every pair is found, three points are added,
 * the end panel appears, and replay hides it.
 */
package com.ixtebex.thaiforkid.funnyui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import app.topics.UserPrefs;
import app.topics.WordItem;

public class MatchGameFormTest extends AppTestCase {
	/**
	 * The six tiles are found by these ids and indexed 0 to 5 in the checks.
	 */
	private static final int[] TILES = {R.id.imgPic1, R.id.imgPic2, R.id.imgPic3, R.id.imgPic4, R.id.imgPic5, R.id.imgPic6};

	private static String word(MatchGameForm s, int i) {
		return ((WordItem) s.findViewById(TILES[i]).getTag()).getWord();
	}

	/** The resource a tile shows; -1 for a word's picture (a bitmap from the assets). */
	private static int shown(MatchGameForm s, int i) {
		return shadowOf(((ImageView) s.findViewById(TILES[i])).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void pairsShowTheirPicturesAndAddThreeAWrongPickIsCoveredAgain() {
		UserPrefs.setScore(context, 10);
		MatchGameForm screen = Robolectric.buildActivity(MatchGameForm.class,
				new Intent(context, MatchGameForm.class).putExtra("Topic", "Animals")).setup().get();
		TextView status = screen.findViewById(R.id.txtTryAgainAr);
		// If tile 1 shares tile 0's word, tile 2 is taken instead, which holds as long as no word
		// sits on more than two tiles.
		int other = word(screen, 1).equals(word(screen, 0)) ? 2 : 1;
		screen.findViewById(TILES[0]).performClick();
		screen.findViewById(TILES[other]).performClick();
		assertEquals("WRONG!", status.getText().toString());
		assertEquals(R.drawable.tile_cover, shown(screen, 0));
		assertEquals(R.drawable.tile_cover, shown(screen, other));
		for (int i = 0; i < 6; i++) {
			for (int j = i + 1; j < 6; j++) {
				// Only pairs of tiles with the same word are clicked, so every click here is a
				// match.
				if (!word(screen, i).equals(word(screen, j))) continue;
				screen.findViewById(TILES[i]).performClick();
				screen.findViewById(TILES[j]).performClick();
				assertEquals("COMPLETED", status.getText().toString());
				assertEquals(-1, shown(screen, i));
				assertEquals(-1, shown(screen, j));
			}
		}
		// Six seconds of looper time let the delayed end of the game run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// The score began at 10, so a finished game adds 3.
		assertEquals(13, UserPrefs.getScore(context));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layOut2).getVisibility());
		screen.findViewById(R.id.btnReplay).performClick();
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.layOut2).getVisibility());
	}
}
