package app.topics;

import android.app.Activity;
import android.app.AlertDialog;

/** Asks once for a rating of the app (the answer is not sent anywhere). */
public final class ReviewPrompt {
	private ReviewPrompt() {
	}

	public static void maybeShow(Activity activity) {
		android.content.SharedPreferences prefs = activity.getSharedPreferences("review_prompt", 0);
		if (prefs.getBoolean("shown", false)) return;
		prefs.edit().putBoolean("shown", true).apply();
		new AlertDialog.Builder(activity).setMessage("Do you enjoy the app? Please rate it!").setPositiveButton("OK", null).show();
	}
}
