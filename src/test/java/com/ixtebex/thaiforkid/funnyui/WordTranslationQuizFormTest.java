/*
 * Opens the Colors quiz, looks up the English of the Thai word in the title and clicks the answer
 * button showing that English. It then expects three points and one colors word recorded under
 * game code 24.
 */
package com.ixtebex.thaiforkid.funnyui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.ixtebex.thaiforkid.AppTestCase;
import com.ixtebex.thaiforkid.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.topics.ContentLoader;
import app.topics.UserPrefs;
import app.topics.WordItem;

public class WordTranslationQuizFormTest extends AppTestCase {
	@Test
	public void theEnglishOfTheThaiWordScoresAndIsRecorded() {
		WordTranslationQuizForm form = Robolectric.buildActivity(WordTranslationQuizForm.class,
				new Intent(context, WordTranslationQuizForm.class).putExtra("Topic", "Colors")).setup().get();
		String thai = ((TextView) form.findViewById(R.id.titleText)).getText().toString();
		String english = null;
		// If several Colors words share the Thai text, the last one's English is used; if none
		// does, english stays null and no button is clicked.
		for (WordItem w : ContentLoader.wordsForTopic(context, "Colors")) if (w.getThai().equals(thai)) english = w.getEnglish();
		for (int id : new int[] {R.id.answerButton1, R.id.answerButton2, R.id.answerButton3, R.id.answerButton4}) {
			Button b = form.findViewById(id);
			if (b.getText().toString().equals(english)) {
				b.performClick();
				break;
			}
		}
		assertEquals(3, UserPrefs.getScore(context));
		assertEquals(1, ContentLoader.getDatabase().countWords("24", "colors"));
	}
}
