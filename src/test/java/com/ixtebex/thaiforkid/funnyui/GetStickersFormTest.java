/*
 * Checks that tapping a gift box on the stickers screen uses up one stored gift, adds one sticker
 * count to the database and reveals the three stickers and the continue button, which a tap then
 * hides again.
 */
package com.ixtebex.thaiforkid.funnyui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import app.topics.ContentLoader;
import app.topics.UserPrefs;

public class GetStickersFormTest extends AppTestCase {
	@Test
	public void giftBoxSpendsAGiftAndRecordsASticker() {
		UserPrefs.setGifts(context, 2);
		GetStickersForm screen = Robolectric.buildActivity(GetStickersForm.class).setup().get();
		screen.findViewById(R.id.giftBox2).performClick();
		// Moves the main looper's clock ahead ten seconds, so work the screen posted with a delay
		// runs before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(1, UserPrefs.getGifts(context));
		// Adds the counts from both sticker tables, so the check holds whichever one the screen
		// writes to; COALESCE turns an empty table's NULL sum into 0.
		Cursor c = ContentLoader.getDatabase().getReadableDatabase().rawQuery("SELECT (SELECT COALESCE(SUM(count), 0) FROM Stickers)"
				+ " + (SELECT COALESCE(SUM(count), 0) FROM StickersV2)", null);
		c.moveToFirst();
		assertEquals(1, c.getInt(0));
		for (int id : new int[] {R.id.sticker1, R.id.sticker2, R.id.sticker3, R.id.btnContinue}) {
			assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
		}
		// The first sticker is shown faded, at alpha 0.4, with a 0.01 tolerance for float
		// rounding.
		assertEquals(0.4f, screen.findViewById(R.id.sticker1).getAlpha(), 0.01f);
		screen.findViewById(R.id.btnContinue).performClick();
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.sticker2).getVisibility());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.btnContinue).getVisibility());
	}
}
