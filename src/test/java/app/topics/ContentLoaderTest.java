/*
 * Checks ContentLoader against the bundled word data: a topic's words parsed into their fields,
 * the "-" topic returning every topic's words, picking a word from another topic, answer matching
 * and saving points. Each test runs on a fresh Robolectric application, so stored points start at
 * 0.
 */
package app.topics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ixtebex.thaiforkid.AppTestCase;

import org.junit.Test;

import java.util.ArrayList;

public class ContentLoaderTest extends AppTestCase {
	@Test
	public void readsTopicWordsAndAllWords() {
		ArrayList<WordItem> colors = ContentLoader.wordsForTopic(context, "Colors");
		WordItem red = colors.get(0);
		assertEquals("red", red.getWord());
		assertEquals("red", red.getEnglish());
		assertEquals("สีแดง", red.getThai());
		assertEquals("colors_red", red.getImageName());
		assertEquals("Colors", red.getTopic());
		int all = 0;
		for (Topic t : Topic.values()) all += ContentLoader.countTopicLines(context, t.name());
		// "-" stands for all topics, so its size must equal the sum of the line counts of every
		// topic in the Topic enum.
		assertEquals(all, ContentLoader.wordsForTopic(context, "-").size());
		assertEquals(colors.size(), ContentLoader.countDataLines(context, ContentLoader.getTopicFileName("Colors")));
	}

	@Test
	public void theOtherWordComesFromAnotherTopic() {
		ArrayList<WordItem> choices = new ArrayList<>(ContentLoader.wordsForTopic(context, "Fruits").subList(0, 4));
		// The pick is random, so it is repeated 20 times to make a wrong topic likely to show up.
		for (int i = 0; i < 20; i++) {
			assertNotEquals("Fruits", ContentLoader.pickOtherWord(context, "Fruits", choices).getTopic());
			// With "-" the odd word is from another topic than the first choice's.
			assertNotEquals("Fruits", ContentLoader.pickOtherWord(context, "-", choices).getTopic());
		}
	}

	@Test
	public void answersMatchIgnoringCaseAndSpaces() {
		// Leading and trailing spaces and letter case are ignored.
		assertTrue(ContentLoader.isCorrectAnswer(" Cat ", "cat"));
		assertEquals(false, ContentLoader.isCorrectAnswer("cat", "dog"));
	}

	@Test
	public void savedPointsComeBackAfterARestart() {
		ContentLoader.initDatabase(context);
		ContentLoader.setPoints(ContentLoader.getPoints() + 3);
		ContentLoader.saveProgress(context);
		// saveProgress writes the points to the "content_state" preferences under "points", so 0 +
		// 3 gives 3.
		assertEquals(3, context.getSharedPreferences("content_state", 0).getInt("points", 0));
	}
}
