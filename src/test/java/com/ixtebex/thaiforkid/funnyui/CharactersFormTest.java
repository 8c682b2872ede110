/*
 * Robolectric test of the letters screen. It marks one letter as learned in UserPrefs, starts the
 * activity and reads cells straight from the vowel and consonant grid adapters. It then switches
 * tabs with the consonants button and checks that tapping a consonant starts the lesson activity
 * with that character and its audio id. Finally it checks that the back layout finishes the
 * screen.
 */
package com.ixtebex.thaiforkid.funnyui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.topics.UserPrefs;

public class CharactersFormTest extends AppTestCase {
	/**
	 * Reads the text of a view inside an adapter cell; a ClassCastException follows if the id does
	 * not name a TextView.
	 */
	private static String text(View cell, int id) {
		return ((TextView) cell.findViewById(id)).getText().toString();
	}

	@Test
	public void tabsShowLettersWithChecksAndALetterOpensItsLesson() {
		// Stored before the activity is built, so the consonant adapter shows the check on that
		// letter's cell, while the first vowel, never stored, keeps its check INVISIBLE.
		UserPrefs.addAlphabet(context, "\u0e01");
		CharactersForm form = Robolectric.buildActivity(CharactersForm.class).setup().get();
		GridView vowels = form.findViewById(R.id.gridVowels);
		GridView consonants = form.findViewById(R.id.gridConsonants);
		View vowel = vowels.getAdapter().getView(0, null, vowels);
		assertEquals("\u0e2d\u0e30", text(vowel, R.id.txtCharacter));
		assertEquals("sara a", text(vowel, R.id.txtSpelling));
		assertEquals(View.INVISIBLE, vowel.findViewById(R.id.imgCheck).getVisibility());

		form.findViewById(R.id.btnConsonants).performClick();
		// Child 1 of the flipper is the consonant page, so the button must switch the flipper, not
		// only restyle the tab.
		assertEquals(1, ((ViewFlipper) form.findViewById(R.id.viewFlipper)).getDisplayedChild());
		View consonant = consonants.getAdapter().getView(0, null, consonants);
		assertEquals(View.VISIBLE, consonant.findViewById(R.id.imgCheck).getVisibility());
		// performItemClick drives the grid's item listener as a tap would, and the started intent
		// is then read from the shadow instead of launching anything.
		consonants.performItemClick(consonant, 0, 0);
		Intent next = shadowOf(form).getNextStartedActivity();
		assertEquals(ABCScenesForm.class.getName(), next.getComponent().getClassName());
		assertEquals("\u0e01", next.getStringExtra("character"));
		assertEquals("consonant.1", next.getStringExtra("audio_id"));

		form.findViewById(R.id.layoutBack).performClick();
		assertTrue(form.isFinishing());
	}
}
