/*
 * Plays the hangman screen on the Animals topic by reading its private word list and current index
 * through reflection and clicking letter buttons picked against the hidden Thai word. A round of
 * only right letters must add five points, reveal the answer and picture, and record the word;
 * continue then starts a fresh blank word. A round of only wrong letters must show the last
 * hangman picture, offer continue and leave the score unchanged. The picture check samples Glide's
 * decoded bitmap, so it runs under native graphics.
 */
package com.ixtebex.thaiforkid.funnyui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import app.topics.ContentLoader;
import app.topics.UserPrefs;
import app.topics.WordItem;

public class HangmanFormTest extends AppTestCase {
	private HangmanForm screen;

	/**
	 * Opens a new screen, then clicks every letter button that is in the word when right is true,
	 * or every one that is not when it is false, and returns the Thai word. Walking from the last
	 * child down keeps the remaining indices valid even if a click removes its button.
	 */
	private String play(boolean right) {
		screen = Robolectric.buildActivity(HangmanForm.class, new Intent(context, HangmanForm.class).putExtra("Topic", "Animals")).setup().get();
		List<WordItem> words = ReflectionHelpers.getField(screen, "words");
		WordItem word = words.get((int) ReflectionHelpers.getField(screen, "wordIndex"));
		ViewGroup letters = screen.findViewById(R.id.flowLetters);
		for (int i = letters.getChildCount() - 1; i >= 0; i--) {
			Button b = (Button) letters.getChildAt(i);
			if (word.getThai().contains(b.getText()) == right) b.performClick();
		}
		return word.getThai();
	}

	@Test
	public void solvingAddsFiveRecordsTheWordAndContinues() {
		UserPrefs.setScore(context, 0);
		String thai = play(true);
		assertEquals(5, UserPrefs.getScore(context));
		// The answer view spaces its letters out, so removing the spaces must give back the Thai
		// word itself.
		assertEquals(thai, ((TextView) screen.findViewById(R.id.txtAnswer)).getText().toString().replace(" ", ""));
		// The solved word must now be stored once for the topic, looked up under its lowercase
		// name.
		assertEquals(1, ContentLoader.getDatabase().getWordsForTopic("animals", "17").size());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.imgWord).getVisibility());
		screen.findViewById(R.id.btnContinue).performClick();
		assertTrue(((TextView) screen.findViewById(R.id.txtAnswer)).getText().toString().startsWith("_"));
	}

	/** Waits for Glide's 200 px picture; the red at its centre tells h1 (235) .. h10 (55) apart. */
	private int pictureRed() throws InterruptedException {
		ImageView img = screen.findViewById(R.id.imgHangman);
		Bitmap b = null;
		// Tries up to 100 times, sleeping 20 ms and idling each time (about two seconds), until
		// the view holds a 200 px wide bitmap from Glide.
		for (int i = 0; i < 100 && (b == null || b.getWidth() != 200); i++) {
			Thread.sleep(20);
			idle();
			b = ((BitmapDrawable) img.getDrawable()).getBitmap();
		}
		// At 200 px the point (100, 100) is the picture's centre.
		return Color.red(b.getPixel(100, 100));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void wrongLettersAdvanceThePictureAndTenLose() throws InterruptedException {
		UserPrefs.setScore(context, 0);
		play(false);
		// A centre red of 55, within 10, is the last picture (h10) per pictureRed's scale.
		assertEquals(55, pictureRed(), 10);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btnContinue).getVisibility());
		assertEquals(0, UserPrefs.getScore(context));
	}
}
