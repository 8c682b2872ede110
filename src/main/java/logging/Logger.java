package logging;

import android.util.Log;

/** Writes the ad-response parsers' errors to the system log. */
public final class Logger {
	private Logger() {
	}

	public static void log(String message, Throwable error) {
		Log.w("ads", message, error);
	}
}
