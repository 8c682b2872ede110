/*
 * Checks the LearningDatabase returned by ContentLoader.initDatabase: where its file lives, that a
 * word is stored once per topic and game, and the bookmark and sticker bookkeeping.
 */
package app.topics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixtebex.thaiforkid.AppTestCase;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;

public class LearningDatabaseTest extends AppTestCase {
	@Test
	public void opensTheCopiedDatabaseInFilesDir() {
		LearningDatabase db = ContentLoader.initDatabase(context);
		assertTrue(new File(context.getFilesDir(), "data.db").exists());
		assertEquals(new File(context.getFilesDir(), "data.db").getPath(), db.getDatabaseName());
	}

	@Test
	public void recordsEachWordOncePerTopicAndGame() {
		LearningDatabase db = ContentLoader.initDatabase(context);
		WordItem cat = ContentLoader.wordsForTopic(context, "Animals").get(0);
		// "-" stores the word under its own topic, lowercased.
		assertTrue(db.addWordIfAbsent(cat, "-", "17"));
		// A second insert of the same word, topic and game returns false; a different game counts
		// as new.
		assertFalse(db.addWordIfAbsent(cat, "animals", "17"));
		assertTrue(db.addWordIfAbsent(cat, "animals", "6"));
		// Only the one row for game "17" is counted, though the word also has a row for game "6".
		assertEquals(1, db.countWords("17", "animals"));
		assertEquals(1, db.getWordsForTopic("animals", "17").size());
		// On reading, "-" is taken literally as a topic name and matches no rows.
		assertTrue(db.getWordsForTopic("-", "17").isEmpty());
	}

	@Test
	public void bookmarksAndStickersCount() {
		LearningDatabase db = ContentLoader.initDatabase(context);
		db.setBookmark("Colors", true);
		assertTrue(db.isBookmarked("Colors"));
		db.setBookmark("Colors", false);
		assertFalse(db.isBookmarked("Colors"));

		db.recordStickerId(7);
		// Recording the same id twice gives one sticker entry with count 2.
		db.recordStickerId(7);
		db.recordStickerName("s3_02");
		db.recordStickerName("s2_01");
		assertEquals(2, db.getStickers().get(0).getCount());
		assertEquals(2, db.getNamedStickers().size());
		// The first entry returned by getS3Stickers is the name starting with "s3_".
		ArrayList<com.ixtebex.thaiforkid.funnyui.StickersForm.StickerEntry> sprites = db.getS3Stickers();
		assertEquals("s3_02", sprites.get(0).getStickerName());
	}
}
