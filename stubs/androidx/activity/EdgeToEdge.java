// Stand-in for androidx.activity.EdgeToEdge (activity 1.8+): lays the window out edge to edge with core 1.5's WindowCompat.
package androidx.activity;

import android.graphics.Color;
import android.view.Window;
import androidx.core.view.WindowCompat;

public final class EdgeToEdge {
    private EdgeToEdge() {
    }

    /** Draws content behind transparent status and navigation bars; the app pads its root view by the insets. */
    @SuppressWarnings("deprecation")
    public static void enable(ComponentActivity activity) {
        Window window = activity.getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }
}
