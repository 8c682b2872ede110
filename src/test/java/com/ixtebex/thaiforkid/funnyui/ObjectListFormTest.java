/*
 * Checks the word grid for the Animals topic in English: the first cell shows the Thai word with
 * its English sample, and clicking it starts the screen's media player. Choosing the second entry
 * in the language dialog must store "th", close the dialog and, after idling, hide the English
 * sample in the cells.
 */
package com.ixtebex.thaiforkid.funnyui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import app.topics.UserPrefs;

public class ObjectListFormTest extends AppTestCase {
	@Test
	public void listsWordsPlaysACellAndSwitchesLanguage() {
		// English must be set first for the cell to show an English sample.
		UserPrefs.setLanguage(context, "en");
		ObjectListForm screen = Robolectric.buildActivity(ObjectListForm.class,
				new Intent(context, ObjectListForm.class).putExtra("Topic", "Animals")).setup().get();
		GridView grid = screen.findViewById(R.id.gridList);
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("แมว", ((TextView) cell.findViewById(R.id.txtWordTitle)).getText().toString());
		assertEquals("cat", ((TextView) cell.findViewById(R.id.wordSample)).getText().toString());
		grid.performItemClick(cell, 0, 0);
		MediaPlayer player = ReflectionHelpers.getField(screen, "mp");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

		screen.findViewById(R.id.btnSelectLanguage).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The language list is the first child of the dialog's content view; position 1 chooses
		// Thai.
		ListView languages = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		languages.performItemClick(null, 1, 1);
		assertEquals("th", UserPrefs.getLanguage(context));
		assertFalse(dialog.isShowing());
		// Idling lets the grid rebuild after the language change before a new cell is built.
		idle();
		View thaiCell = grid.getAdapter().getView(0, null, grid);
		assertEquals(View.GONE, thaiCell.findViewById(R.id.wordSample).getVisibility());
	}
}
