/*
 * Base activity that draws content behind the system bars and pads a root view by the bar insets.
 * onCreate turns on edge-to-edge drawing. Each later setContentView(int) call then looks up the
 * view with id root and attaches a listener that applies the padding.
 */
package app.topics;

import android.os.Bundle;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public abstract class EdgeToEdgeActivity extends AppCompatActivity {

	private final void applyWindowInsets(View rootView) {
		ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) ->
			EdgeToEdgeActivity.applyInsetsPadding(v, insets)
		);
	}

	// pads the view so its content stays clear of the system bars
	private static final WindowInsetsCompat applyInsetsPadding(View v, WindowInsetsCompat insets) {
		// systemBars() combines the status, navigation and caption bar insets into one rectangle.
		Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
		v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
		// Returned unchanged, so the insets are not marked consumed.
		return insets;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EdgeToEdge.enable(this);
	}

	/**
	 * Only the layout-id overload is overridden, and a layout without a root id gets no padding.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		View rootView = findViewById(com.ixtebex.thaiforkid.R.id.root);
		if (rootView != null) {
			applyWindowInsets(rootView);
		}
	}
}
