/*
 * Runs raw SQL through SQLiteOpenHelper against several tables. learningprogress holds rows of
 * word, topic and game. Data2 holds user values, with a UserVarType code in Col1 and the value in
 * Col2. Stickers and StickersV2 hold sticker counters. Each method fetches the helper's cached
 * readable or writable connection on every call, so no handle is kept in fields. Progress readers
 * join inline UNION tables of topic names or game codes against learningprogress, so entries with
 * zero rows still appear. Most query methods catch every exception and fall back to an empty or
 * partial result, false, or -1. removeUserVar, getUserVarValues and the two table-creating methods
 * let errors reach the caller.
 */
package app.topics;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import kotlin.text.StringsKt;

import com.ixtebex.thaiforkid.funnyui.StickersForm;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public final class LearningDatabase extends SQLiteOpenHelper {
	public LearningDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		// The requested version is ignored; the schema version is fixed.
		super(context, name, factory, DATABASE_VERSION);
	}

	/**
	 * The constructor opens the file named by its name argument; DATABASE_NAME reaches callers
	 * only through Companion.getDatabaseName.
	 */
	private static final String DATABASE_NAME = "data.db";
	private static final String TABLE_NAME = "learningprogress";

	private static final int DATABASE_VERSION = 1;
	static public final Companion companion = new Companion();

	/**
	 * A single static instance with a private constructor, so callers can read the database file
	 * name without building a helper.
	 */
	static public final class Companion {
		private Companion() {}

		public final String getDatabaseName() {
			return DATABASE_NAME;
		}
	}

	/**
	 * Orders TopicSummary items by key, lowercased with Locale.ROOT, so case is ignored and the
	 * order does not shift with the device locale; "apple" sorts before "Zoo". Any argument that
	 * is not a TopicSummary throws ClassCastException.
	 */
	static public final class ItemNameComparator implements Comparator {
		@Override
		public final int compare(Object a, Object b) {
			String firstKey = ((TopicSummary) a).getKey();
			Locale locale = Locale.ROOT;
			String first = firstKey.toLowerCase(locale);
			String second = ((TopicSummary) b).getKey().toLowerCase(locale);
			return ComparisonsKt.compareValues(first, second);
		}
	}


	/**
	 * Creates no tables, so learningprogress and Data2 must already be in the file; the sticker
	 * tables are made later by their own create methods.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Creates the database file (filesDir/data.db) when the start screen's copy is missing. */
	public final void createDatabase() {
		getWritableDatabase();
	}

	/**
	 * Opens or reuses the helper's connection; the handle is dropped because every method asks for
	 * it again.
	 */
	public final void openDatabase() {
		getReadableDatabase();
	}

	/**
	 * Maps each lowercased topic name of the category to an IntPair. Its first value is
	 * ContentLoader's line count times topic size, and its second is that topic's row count in
	 * learningprogress. A topic with 10 lines, size 4 and 7 stored rows maps to IntPair(40, 7).
	 */
	public final HashMap getTopicProgress(Context context, int category) {
		HashMap res = new HashMap();
		SQLiteDatabase db = this.getReadableDatabase();

		try {
			// Inline table with the names of all topics of this category.
			var topics = "(";

			Topic[] values = Topic.values();
			// first becomes the index of the category's first topic in Topic.values(); it stays 0
			// when none matches.
			int first = 0;
			for(int index = 0; index < values.length; ++index) {
				if(values[index].getCategory() == category) {
					first = index;
					break;
				}
			}

			// last requires the category's topics to sit next to each other in Topic.values() and
			// countCategoriesByValue to return how many there are. For example, first 5 and a
			// count of 3 give last 7, and the subquery is closed only when index reaches last.
			int last = ContentLoader.countCategoriesByValue(category) + first - 1;
			int count = values.length;

			for(int index = 0; index < count; ++index) {
				Topic item = values[index];
				if(item.getCategory() == category) {
					// Only the first SELECT names the column and only the last closes the
					// subquery, giving (SELECT 'a' AS topic UNION SELECT 'b' UNION SELECT 'c') t2;
					// a category of one topic gives (SELECT 'a' AS topic) t2.
					if(index == first) {
						topics = topics + "SELECT '" + item.name().toLowerCase(Locale.ROOT) + "' AS topic" + (index == last ? ") t2" : " UNION ");
					} else if(index == last) {
						topics = topics + "SELECT '" + item.name().toLowerCase(Locale.ROOT) + "') t2";
					} else {
						topics = topics + "SELECT '" + item.name().toLowerCase(Locale.ROOT) + "' UNION ";
					}
				}
			}

			// The correlated COUNT gives 0 for a topic with no rows, so every topic of the
			// category comes back as a row.
			String sql = "SELECT t2.topic, (SELECT COUNT(*) FROM " + TABLE_NAME +" t1 WHERE t1.topic = t2.topic) AS progress FROM " + topics;
			Cursor cr = db.rawQuery(sql, null);

			// The key is t2.topic, the lowercased enum name, and the same string is passed to
			// ContentLoader for the total.
			while(cr.moveToNext()) {
				res.put(cr.getString(0), new IntPair(
						ContentLoader.countTopicLines(context, cr.getString(0))
								* ContentLoader.getTopicSize(cr.getString(0)),
						cr.getInt(1)));
			}

			cr.close();
		} catch (Exception ex) {
			System.out.print(ex.getMessage());
		}

		return res;
	}

	/**
	 * Deleting the same code and value first leaves exactly one row for that pair: two calls with
	 * SPEAKING_TOPICS and "x" leave one row (23, 'x'). Other values of the same type stay, so a
	 * type can hold several values.
	 */
	public final void setUserVar(UserVarType userVarType, String value) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			String deleteSql = "DELETE FROM Data2 WHERE Col1 = " + userVarType.getCode() + " AND Col2 = ?";
			db.execSQL(deleteSql, new Object[] { value });
			String insertSql = "INSERT INTO Data2 (Col1, Col2) VALUES (" + userVarType.getCode() + ", ?)";
			db.execSQL(insertSql, new Object[] { value });
		} catch (Exception ex) {}
	}

	/**
	 * Deletes every row with that code and value; unlike setUserVar, a failure here reaches the
	 * caller.
	 */
	public final void removeUserVar(UserVarType userVarType, String col2) {
		String sql = "DELETE FROM Data2 WHERE Col1=" + userVarType.getCode() + " AND Col2 = ?";
		this.getWritableDatabase().execSQL(sql, new Object[] { col2 });
	}

	/**
	 * Returns every Col2 for the type's code in SQLite's row order, as there is no ORDER BY. The
	 * list is empty when no rows match.
	 */
	public final ArrayList getUserVarValues(UserVarType userVarType) {
		ArrayList res = new ArrayList();
		String sql = "SELECT Col2 FROM Data2 WHERE Col1 = " + userVarType.getCode();
		Cursor cr = this.getReadableDatabase().rawQuery(sql, null);

		while(cr.moveToNext()) {
			res.add(cr.getString(0));
		}

		cr.close();
		return res;
	}

	/**
	 * True when at least one bookmark row holds exactly topicStr; false on zero rows or any
	 * exception.
	 */
	public final boolean isBookmarked(String topicStr) {
		try {
			Cursor cr = this.getReadableDatabase().
					rawQuery("SELECT COUNT(*) FROM Data2 WHERE Col1 = " + UserVarType.BOOKMARK_TOPIC.getCode() + " AND Col2 = ?",
							new String[] { topicStr });
			int count = cr.moveToFirst() ? cr.getInt(0) : 0;

			cr.close();
			if(count > 0) {
				return true;
			}
		} catch (Exception ex) {}

		return false;
	}

	/**
	 * true inserts a bookmark row and false deletes every matching row; the result is false only
	 * when the statement throws.
	 */
	public final boolean setBookmark(String topicStr, boolean value) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			String insertSql = "INSERT INTO Data2 (Col1, Col2) VALUES (" + UserVarType.BOOKMARK_TOPIC.getCode() + ", ?)";
			String sql = value ? insertSql : "DELETE FROM Data2 WHERE Col1 = " + UserVarType.BOOKMARK_TOPIC.getCode() + " AND Col2 = ?";
			db.execSQL(sql, new Object[] { topicStr });
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	public final ArrayList getBookmarkedTopics() {
		ArrayList res = new ArrayList();

		try {
			String sql = "SELECT Col2 FROM Data2 WHERE Col1 = " + UserVarType.BOOKMARK_TOPIC.getCode();
			Cursor cr = this.getReadableDatabase().rawQuery(sql, null);

			while(cr.moveToNext()) {
				// Stored names must equal a Topic constant's name exactly; one that does not
				// throws, and the catch returns the unsorted items read so far.
				Topic topic = Topic.valueOf(cr.getString(0));
				res.add(new TopicSummary(topic));
			}

			cr.close();
			// Sorts into a new list by ItemNameComparator, so bookmarks come back ordered by key,
			// ignoring case.
			List sorted = CollectionsKt.sortedWith(res, new ItemNameComparator());
			return new ArrayList(sorted);
		} catch (Exception ex) {
			System.out.print(ex.getMessage());
			return res;
		}
	}

	/**
	 * Takes game before topic, the reverse of getWordsForTopic. Returns the row count, or -1 when
	 * the query throws, so a failure can be told from 0.
	 */
	public final int countWords(String game, String topic) {
		try {
			Cursor cr = this.getReadableDatabase()
					.rawQuery("SELECT COUNT(word) FROM " + TABLE_NAME + " WHERE game = ? AND topic = ?", new String[] { game, topic });
			int count = 0;
			if(cr.moveToFirst()) {
				count = cr.getInt(0);
			}

			cr.close();
			return count;
		} catch (Exception ex) {
			return -1;
		}
	}

	/**
	 * Returns the words in SQLite's row order; the list is empty on error or when no rows match.
	 */
	public final ArrayList getWordsForTopic(String topic, String game) {
		ArrayList res = new ArrayList();

		try {
			// When StringsKt.equals(topic, "-", true) holds, no query runs and the list stays empty.
			if(!StringsKt.equals(topic, "-", true)) {
				String sql = "SELECT word FROM " + TABLE_NAME + " WHERE topic = ? AND game = ?";
				Cursor cr = this.getReadableDatabase().rawQuery(sql, new String[] { topic, game });

				while(cr.moveToNext()) {
					res.add(cr.getString(0));
				}

				cr.close();
			}
		} catch (Exception ex) {}

		return res;
	}

	public final HashMap<String, Integer> getProgressByGame(String topic) {
		var res = new HashMap<String, Integer>();
		var db = this.getReadableDatabase();

		try {
			// An inline table of 12 game codes. The correlated count gives 0 to codes with no
			// rows, so a successful query puts all 12 codes in the map as keys.
			String vals = "(SELECT '15' AS game UNION ";
			vals = vals + "SELECT '13' UNION ";
			vals = vals + "SELECT '14' UNION ";
			vals = vals + "SELECT '5' UNION ";
			vals = vals + "SELECT '6' UNION ";
			vals = vals + "SELECT '7' UNION ";
			vals = vals + "SELECT '9' UNION ";
			vals = vals + "SELECT '16' UNION ";
			vals = vals + "SELECT '17' UNION ";
			vals = vals + "SELECT '19' UNION ";
			vals = vals + "SELECT '20' UNION ";
			vals = vals + "SELECT '10')";

			String sql = "SELECT game, (SELECT count(*) FROM " + TABLE_NAME +" t2 WHERE t2.game = t1.game AND t2.topic = ?) AS progress FROM " + vals + " t1";
			Cursor cr = db.rawQuery(sql, new String[] { topic });

			while(cr.moveToNext()) {
				res.put(cr.getString(0), cr.getInt(1));
			}

			cr.close();
		} catch (Exception ex) {}

		return res;
	}

	/**
	 * Returns true only when a new row was inserted. The word is trimmed and lowercased.
	 * topicString is stored as given, unless it equals "-" once trimmed, ignoring case; then the
	 * word's own topic, trimmed and lowercased, is used. Word " Cat ", topic "-" and word topic
	 * "Animals" store ("cat", "animals", game).
	 */
	public final boolean addWordIfAbsent(WordItem wordObj, String topicString, String game) {
		try {
			String word = StringsKt.trim(wordObj.getWord()).toString().toLowerCase(Locale.ROOT);
			String trimmedTopic = StringsKt.trim(topicString).toString();
			String topic = topicString;
			boolean useWordTopic = StringsKt.equals(trimmedTopic, "-", true);

			if(useWordTopic) {
				topic = StringsKt.trim(wordObj.getTopic()).toString().toLowerCase(Locale.ROOT);
			}

			SQLiteDatabase db = this.getWritableDatabase();
			// The existence check uses the same normalized values as the insert, so a later call
			// with " CAT " finds the row and inserts nothing.
			String sql = "SELECT COUNT(word) FROM " + TABLE_NAME +" WHERE word = ? AND topic = ? AND game = ?";
			Cursor cr = db.rawQuery(sql, new String[] { word, topic, game });
			boolean isAdded = false;
			int count = cr.moveToFirst() ? cr.getInt(0) : 0;

			if(count <= 0) {
				String insertSql = "INSERT INTO " + TABLE_NAME +" (word, topic, game) VALUES (?, ?, ?)";
				db.execSQL(insertSql, new Object[] { word, topic, game });
				isAdded = true;
			}

			cr.close();
			return isAdded;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Must run before recordStickerId or getStickers reach Stickers; with IF NOT EXISTS, repeat
	 * calls do nothing.
	 */
	public final void createStickersTable() {
		this.getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS `Stickers` ( `sticker_id` INTEGER, `count` INTEGER)");
	}

	public final void recordStickerId(int stickerId) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			String sql = "SELECT COUNT(sticker_id) FROM Stickers WHERE sticker_id = " + stickerId;
			Cursor cr = db.rawQuery(sql, null);
			// COUNT always yields one row. A positive count adds 1 to the stored count, and zero
			// inserts the id with count 1, so three calls for id 4 leave (4, 3).
			if(cr.moveToNext()) {
				if(cr.getInt(0) > 0) {
					sql = "UPDATE Stickers SET count = count + 1 WHERE sticker_id = " + stickerId;
				} else {
					sql = "INSERT INTO Stickers (sticker_id, count) VALUES (" + stickerId + ", 1)";
				}
			}

			db.execSQL(sql);
			cr.close();
		} catch (Exception ex) {}
	}

	public final ArrayList<StickersForm.StickerItem> getStickers() {
		ArrayList res = new ArrayList();

		try {
			String sql = "SELECT sticker_id, count FROM Stickers";
			Cursor cr = this.getReadableDatabase().rawQuery(sql, null);

			while(cr.moveToNext()) {
				StickersForm.StickerItem sidForm = new StickersForm.StickerItem(cr.getInt(0), cr.getInt(1));
				res.add(sidForm);
			}

			cr.close();
		} catch (Exception ex) {}

		return res;
	}

	/**
	 * Same layout as Stickers but keyed by name. It must exist before recordStickerName and the
	 * two name readers run.
	 */
	public final void createStickersV2Table() {
		this.getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS `StickersV2` ( `sticker_name` VARCHAR, `count` INTEGER)");
	}

	public final void recordStickerName(String stickerName) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			String sql = "SELECT COUNT(sticker_name) FROM StickersV2 WHERE sticker_name = ?";
			Cursor cr = db.rawQuery(sql, new String[] { stickerName });
			// Same update-or-insert as recordStickerId, with the name bound as a parameter; the
			// single argument fits both statements, as each has one placeholder.
			if(cr.moveToNext()) {
				if(cr.getInt(0) > 0) {
					sql = "UPDATE StickersV2 SET count = count + 1 WHERE sticker_name = ?";
				} else {
					sql = "INSERT INTO StickersV2 (sticker_name, count) VALUES (?, 1)";
				}
			}

			db.execSQL(sql, new Object[] { stickerName });
			cr.close();
		} catch (Exception ex) {}
	}

	/**
	 * Reads every StickersV2 row; a missing table or other error yields an empty or partial list.
	 */
	public final ArrayList<StickersForm.StickerEntry> getNamedStickers() {
		ArrayList res = new ArrayList();

		try {
			Cursor cr = this.getReadableDatabase()
					.rawQuery("SELECT sticker_name, count FROM StickersV2", null);

			while(cr.moveToNext()) {
				String name = cr.getString(0);
				int count = cr.getInt(1);
				StickersForm.StickerEntry entry = new StickersForm.StickerEntry(name, count);
				res.add(entry);
			}

			cr.close();
		} catch (Exception ex) {}

		return res;
	}

	public final ArrayList<StickersForm.StickerEntry> getS3Stickers() {
		ArrayList res = new ArrayList();

		try {
			// In LIKE, _ matches any one character and % any run, so this keeps names of three or
			// more characters that start with "s3", such as "s3_cat".
			String sql = "SELECT sticker_name, count FROM StickersV2 WHERE sticker_name LIKE 's3_%'";
			Cursor cr = this.getReadableDatabase().rawQuery(sql, null);

			while(cr.moveToNext()) {
				String name = cr.getString(0);
				int count = cr.getInt(1);
				StickersForm.StickerEntry entry = new StickersForm.StickerEntry(name, count);
				res.add(entry);
			}

			cr.close();
		} catch (Exception ex) {}

		return res;
	}
}
