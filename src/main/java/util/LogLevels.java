package util;

/** The log level the ad-response parsers report at. */
public final class LogLevels {
	public static int level = android.util.Log.WARN;

	private LogLevels() {
	}
}
