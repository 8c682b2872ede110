/*
 * Records stickers in the content database, opens the stickers screen and checks its three grids,
 * the per-sticker counts and the detail panel. The database must be created with initDatabase
 * before getDatabase is used, which is why the first record goes through it.
 */
package com.ixtebex.thaiforkid.funnyui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.topics.ContentLoader;

public class StickersFormTest extends AppTestCase {
	@Test
	public void showsCountsAndTheOwnedStickersDetail() {
		// Sticker 5 is recorded twice, so its cell should show a count of 2; the named sticker is
		// recorded once, so its cell shows 1.
		ContentLoader.initDatabase(context).recordStickerId(5);
		ContentLoader.getDatabase().recordStickerId(5);
		ContentLoader.getDatabase().recordStickerName("s2_03");
		StickersForm screen = Robolectric.buildActivity(StickersForm.class).setup().get();
		GridView set1 = screen.findViewById(R.id.gridSet1);
		GridView set2 = screen.findViewById(R.id.gridSet2);
		GridView set3 = screen.findViewById(R.id.gridSet3);
		assertEquals(36, set1.getAdapter().getCount());
		assertEquals(45, set2.getAdapter().getCount());
		assertEquals(18, set3.getAdapter().getCount());
		// Position 4 of the first grid is the cell expected for sticker 5, and position 2 of the
		// second grid is the one expected for "s2_03".
		View cell = set1.getAdapter().getView(4, null, set1);
		assertTrue(((TextView) cell.findViewById(R.id.txtCount)).getText().toString().contains("2"));
		View named = set2.getAdapter().getView(2, null, set2);
		assertTrue(((TextView) named.findViewById(R.id.txtCount)).getText().toString().contains("1"));

		set1.performItemClick(cell, 4, 4);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.relDetail).getVisibility());
		assertTrue(((TextView) screen.findViewById(R.id.textInfo)).getText().toString().startsWith("Sticker 5"));
		screen.findViewById(R.id.btnCloseDetail).performClick();
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.relDetail).getVisibility());
		screen.findViewById(R.id.btnHome).performClick();
		assertTrue(screen.isFinishing());
	}
}
