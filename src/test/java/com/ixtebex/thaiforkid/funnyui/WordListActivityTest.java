/*
 * Checks the word list in English: it starts with every word, and typing the Thai word แมว narrows
 * it to one row showing that word, its English and its topic. The row's play and picture buttons
 * must work, and the picture dialog must close on its button. Clearing the search must bring back
 * the full list.
 */
package com.ixtebex.thaiforkid.funnyui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.topics.ContentLoader;
import app.topics.UserPrefs;

public class WordListActivityTest extends AppTestCase {
	@Test
	public void listsSearchesPlaysAndShowsThePicture() {
		// English is set first so that the row's translation reads cat.
		UserPrefs.setLanguage(context, "en");
		WordListActivity screen = Robolectric.buildActivity(WordListActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.wordList);
		// The expected full count is whatever wordsForTopic gives for the topic "-".
		int all = ContentLoader.wordsForTopic(context, "-").size();
		assertEquals(all, list.getAdapter().getCount());

		((EditText) screen.findViewById(R.id.searchBox)).setText("แมว");
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("แมว", ((TextView) row.findViewById(R.id.wordText)).getText().toString());
		assertEquals("cat", ((TextView) row.findViewById(R.id.translationText)).getText().toString());
		assertEquals("Animals", ((TextView) row.findViewById(R.id.topicText)).getText().toString());

		// The play click is only required not to throw; nothing about playback is asserted.
		row.findViewById(R.id.playButton).performClick();
		row.findViewById(R.id.showImage).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.closeButton).performClick();
		assertFalse(dialog.isShowing());

		screen.findViewById(R.id.clearSearch).performClick();
		assertEquals(all, list.getAdapter().getCount());
	}
}
