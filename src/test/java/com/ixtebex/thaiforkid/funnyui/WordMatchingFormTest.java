/*
 * Opens the Vehicles matching game with eight pictures and clicks the picture whose WordItem tag
 * has the shown Thai word. It then expects that picture hidden, two points scored and one vehicles
 * word counted under game code 21.
 */
package com.ixtebex.thaiforkid.funnyui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.topics.ContentLoader;
import app.topics.UserPrefs;
import app.topics.WordItem;

public class WordMatchingFormTest extends AppTestCase {
	@Test
	public void thePictureOfTheShownWordScoresAndLeaves() {
		WordMatchingForm form = Robolectric.buildActivity(WordMatchingForm.class, new Intent(context, WordMatchingForm.class)
				.putExtra("Topic", "Vehicles").putExtra("words_count", 8)).setup().get();
		ViewGroup grid = form.findViewById(R.id.pictureGrid);
		assertEquals(8, grid.getChildCount());
		String word = ((TextView) form.findViewById(R.id.wordText)).getText().toString();
		View picture = null;
		// Each picture carries its WordItem as the view tag; if none matches, picture stays null
		// and the click below throws.
		for (int i = 0; i < 8; i++) if (((WordItem) grid.getChildAt(i).getTag()).getThai().equals(word)) picture = grid.getChildAt(i);
		picture.performClick();
		assertEquals(View.INVISIBLE, picture.getVisibility());
		assertEquals(2, UserPrefs.getScore(context));
		assertEquals(1, ContentLoader.getDatabase().countWords("21", "vehicles"));
	}
}
