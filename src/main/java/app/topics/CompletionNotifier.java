package app.topics;

import android.content.Context;

/** Told when a topic game round ends; nothing in the app listens for it yet. */
public final class CompletionNotifier {
	private CompletionNotifier() {
	}

	public static void onRoundCompleted(Context context) {
	}
}
