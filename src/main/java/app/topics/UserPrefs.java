/*
 * Keeps the user's progress, scores, gift count, language and profile fields as entries in one
 * private SharedPreferences file, "user_instance_data", and each key starts with that file name.
 * Each getter opens the file and returns the stored value. When the key is absent it returns a
 * fixed default: 0 for numbers, "" or "." for text, and "en" for language. Each setter writes one
 * key through an editor and apply(). The add methods pair a getter with a setter: addScore feeds
 * addDailyScore, and addGifts clamps at zero before writing.
 */
package app.topics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Objects;

/**
 * Has only static methods, and being abstract it cannot be instantiated directly.
 */
public abstract class UserPrefs {

	/**
	 * Appends key to the alphabet list with a read and then a write. Example: stored "" and key
	 * "A" give ",A,", and a later key "B" gives ",A,B,". There is no duplicate check, so adding
	 * "A" again yields ",A,B,A,".
	 */
	public static final void addAlphabet(Context context, String key) {
		String value = getAlphabet(context);
		// the stored list is comma-delimited on both ends
		String alphabet = value.equals("") ? "," + key + "," : value + key + ",";
		// Mode 0 is Context.MODE_PRIVATE. apply() updates the in-memory copy at once and writes to
		// disk in the background, so a following getAlphabet already sees the new list.
		SharedPreferences.Editor edit = context.getSharedPreferences("user_instance_data", 0).edit();
		edit.putString("user_instance_data_alphabet", alphabet);
		edit.apply();
	}

	/**
	 * Adds increment without clamping, so a negative increment can take the daily score below
	 * zero, and int addition wraps past Integer.MAX_VALUE.
	 */
	public static final void addDailyScore(Context context, int increment) {
		setDailyScore(context, getDailyScore(context) + increment);
	}

	/**
	 * Example: 3 gifts with increment -5 gives -2, which is clamped to 0. This method never stores
	 * a negative count, though setGifts itself accepts any value.
	 */
	public static final void addGifts(Context context, int increment) {
		int value = getGifts(context) + increment;
		if (value < 0) {
			value = 0;
		}
		setGifts(context, value);
	}

	/**
	 * Every score change counts toward both the total and the daily score. The total is written
	 * first, then addDailyScore reads and writes the daily key separately.
	 */
	public static final void addScore(Context context, int increment) {
		setScore(context, getScore(context) + increment);
		addDailyScore(context, increment);
	}

	/**
	 * An absent key gives 0, the same default getInt would return. A key stored with a non-int
	 * type makes getInt throw ClassCastException. The other int getters below follow the same
	 * pattern.
	 */
	public static final int getAbcCourse(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("user_instance_data", 0);
		if (prefs.contains("user_instance_data_abc_course")) {
			return prefs.getInt("user_instance_data_abc_course", 0);
		}
		return 0;
	}

	/**
	 * Returns "" until addAlphabet first writes, and addAlphabet uses that case to start a fresh
	 * list with a leading comma.
	 */
	public static final String getAlphabet(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("user_instance_data", 0);
		if (prefs.contains("user_instance_data_alphabet")) {
			String data = prefs.getString("user_instance_data_alphabet", "");
			Objects.requireNonNull(data);
			return data;
		}
		return "";
	}

	public static final int getCountryQuiz(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("user_instance_data", 0);
		if (prefs.contains("user_instance_data_country_quiz")) {
			return prefs.getInt("user_instance_data_country_quiz", 0);
		}
		return 0;
	}

	/**
	 * addDailyScore uses this value as the base for each increment.
	 */
	public static final int getDailyScore(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("user_instance_data", 0);
		if (prefs.contains("user_instance_data_daily_score")) {
			return prefs.getInt("user_instance_data_daily_score", 0);
		}
		return 0;
	}

	public static final int getExpressionCourse(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("user_instance_data", 0);
		if (prefs.contains("user_instance_data_expression_course")) {
			return prefs.getInt("user_instance_data_expression_course", 0);
		}
		return 0;
	}

	public static final int getGifts(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("user_instance_data", 0);
		if (prefs.contains("user_instance_data_gifts")) {
			return prefs.getInt("user_instance_data_gifts", 0);
		}
		return 0;
	}

	/**
	 * Stored as an int rather than a boolean, and 0 when never set.
	 */
	public static final int getHideAds(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("user_instance_data", 0);
		if (prefs.contains("user_instance_data_hide_ads")) {
			return prefs.getInt("user_instance_data_hide_ads", 0);
		}
		return 0;
	}

	/**
	 * Falls back to "en" both when the key is absent and when an empty string was stored.
	 * SharedPreferences treats putString(key, null) as a remove, so setLanguage(null) also leads
	 * back to "en".
	 */
	public static final String getLanguage(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("user_instance_data", 0);
		String ln = "";
		if (prefs.contains("user_instance_data_language")) {
			String data = prefs.getString("user_instance_data_language", "");
			Objects.requireNonNull(data);
			ln = data;
		}
		if (ln.equals("")) {
			ln = "en";
		}
		return ln;
	}

	public static final int getScore(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("user_instance_data", 0);
		if (prefs.contains("user_instance_data_score")) {
			return prefs.getInt("user_instance_data_score", 0);
		}
		return 0;
	}

	/**
	 * 0 when no id has been saved.
	 */
	public static final int getUserId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("user_instance_data", 0);
		if (prefs.contains("user_instance_data_user_id")) {
			return prefs.getInt("user_instance_data_user_id", 0);
		}
		return 0;
	}

	/**
	 * Uses "." rather than "" as its default, both in getString and when the key is absent.
	 * getUserAvatar does the same.
	 */
	public static final String getUserName(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("user_instance_data", 0);
		if (prefs.contains("user_instance_data_user_name")) {
			String data = prefs.getString("user_instance_data_user_name", ".");
			Objects.requireNonNull(data);
			return data;
		}
		return ".";
	}

	public static final String getUserAvatar(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("user_instance_data", 0);
		if (prefs.contains("user_instance_data_user_avatar")) {
			String data = prefs.getString("user_instance_data_user_avatar", ".");
			Objects.requireNonNull(data);
			return data;
		}
		return ".";
	}

	public static final int getVocabCourse(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("user_instance_data", 0);
		if (prefs.contains("user_instance_data_vocab_course")) {
			return prefs.getInt("user_instance_data_vocab_course", 0);
		}
		return 0;
	}

	public static final int getVocabCoursePre(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("user_instance_data", 0);
		if (prefs.contains("user_instance_data_vocab_course_pre")) {
			return prefs.getInt("user_instance_data_vocab_course_pre", 0);
		}
		return 0;
	}

	public static final int getVocabCourseScene(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("user_instance_data", 0);
		if (prefs.contains("user_instance_data_vocab_course_scene")) {
			return prefs.getInt("user_instance_data_vocab_course_scene", 0);
		}
		return 0;
	}

	public static final int getVocabCourseScenePre(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("user_instance_data", 0);
		if (prefs.contains("user_instance_data_vocab_course_scene_pre")) {
			return prefs.getInt("user_instance_data_vocab_course_scene_pre", 0);
		}
		return 0;
	}

	public static final int getWordGame(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("user_instance_data", 0);
		if (prefs.contains("user_instance_data_word_game")) {
			return prefs.getInt("user_instance_data_word_game", 0);
		}
		return 0;
	}

	/**
	 * Each setter opens its own editor and applies a single key, so writing several fields means
	 * several separate apply() calls rather than one batch.
	 */
	public static final void setAbcCourse(Context context, int value) {
		SharedPreferences.Editor edit = context.getSharedPreferences("user_instance_data", 0).edit();
		edit.putInt("user_instance_data_abc_course", value);
		edit.apply();
	}

	public static final void setCountryQuiz(Context context, int value) {
		SharedPreferences.Editor edit = context.getSharedPreferences("user_instance_data", 0).edit();
		edit.putInt("user_instance_data_country_quiz", value);
		edit.apply();
	}

	/**
	 * Overwrites the daily score outright, and addScore and addDailyScore reach it through here.
	 */
	public static final void setDailyScore(Context context, int score) {
		SharedPreferences.Editor edit = context.getSharedPreferences("user_instance_data", 0).edit();
		edit.putInt("user_instance_data_daily_score", score);
		edit.apply();
	}

	public static final void setExpressionCourse(Context context, int value) {
		SharedPreferences.Editor edit = context.getSharedPreferences("user_instance_data", 0).edit();
		edit.putInt("user_instance_data_expression_course", value);
		edit.apply();
	}

	/**
	 * Writes the value unclamped, since only addGifts floors it at zero.
	 */
	public static final void setGifts(Context context, int value) {
		SharedPreferences.Editor edit = context.getSharedPreferences("user_instance_data", 0).edit();
		edit.putInt("user_instance_data_gifts", value);
		edit.apply();
	}

	public static final void setHideAds(Context context, int value) {
		SharedPreferences.Editor edit = context.getSharedPreferences("user_instance_data", 0).edit();
		edit.putInt("user_instance_data_hide_ads", value);
		edit.apply();
	}

	/**
	 * getLanguage turns an empty value back into "en".
	 */
	public static final void setLanguage(Context context, String value) {
		SharedPreferences.Editor edit = context.getSharedPreferences("user_instance_data", 0).edit();
		edit.putString("user_instance_data_language", value);
		edit.apply();
	}

	/**
	 * addScore calls this before it updates the daily score.
	 */
	public static final void setScore(Context context, int value) {
		SharedPreferences.Editor edit = context.getSharedPreferences("user_instance_data", 0).edit();
		edit.putInt("user_instance_data_score", value);
		edit.apply();
	}

	public static final void setUserId(Context context, int value) {
		SharedPreferences.Editor edit = context.getSharedPreferences("user_instance_data", 0).edit();
		edit.putInt("user_instance_data_user_id", value);
		edit.apply();
	}

	/**
	 * A null value removes the key, after which getUserName returns ".".
	 */
	public static final void setUserName(Context context, String value) {
		SharedPreferences.Editor edit = context.getSharedPreferences("user_instance_data", 0).edit();
		edit.putString("user_instance_data_user_name", value);
		edit.apply();
	}

	public static final void setUserAvatar(Context context, String avatar) {
		SharedPreferences.Editor edit = context.getSharedPreferences("user_instance_data", 0).edit();
		edit.putString("user_instance_data_user_avatar", avatar);
		edit.apply();
	}

	public static final void setVocabCourse(Context context, int value) {
		SharedPreferences.Editor edit = context.getSharedPreferences("user_instance_data", 0).edit();
		edit.putInt("user_instance_data_vocab_course", value);
		edit.apply();
	}

	public static final void setVocabCoursePre(Context context, int value) {
		SharedPreferences.Editor edit = context.getSharedPreferences("user_instance_data", 0).edit();
		edit.putInt("user_instance_data_vocab_course_pre", value);
		edit.apply();
	}

	public static final void setVocabCourseScene(Context context, int value) {
		SharedPreferences.Editor edit = context.getSharedPreferences("user_instance_data", 0).edit();
		edit.putInt("user_instance_data_vocab_course_scene", value);
		edit.apply();
	}

	public static final void setVocabCourseScenePre(Context context, int value) {
		SharedPreferences.Editor edit = context.getSharedPreferences("user_instance_data", 0).edit();
		edit.putInt("user_instance_data_vocab_course_scene_pre", value);
		edit.apply();
	}

	/**
	 * Like the other int setters, stores the value as given with no range check.
	 */
	public static final void setWordGame(Context context, int value) {
		SharedPreferences.Editor edit = context.getSharedPreferences("user_instance_data", 0).edit();
		edit.putInt("user_instance_data_word_game", value);
		edit.apply();
	}
}
