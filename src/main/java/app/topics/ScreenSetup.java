package app.topics;

import android.app.Activity;
import android.view.WindowManager;

/** Window set-up of the reward screen: keeps the screen on while it shows. */
public final class ScreenSetup {
	private ScreenSetup() {
	}

	public static void configure(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
