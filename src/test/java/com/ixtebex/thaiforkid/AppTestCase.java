/*
 * Gives every Robolectric test the application context, a fixed screen size and a paused main
 * looper, so posted tasks and media callbacks run only when a test advances the looper. It also
 * makes every media source playable and offers a helper that collects the visible texts of a view
 * tree.
 */
package com.ixtebex.thaiforkid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** Robolectric set-up shared by the screen tests: playable media and view look-ups. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestCase {
	protected Context context;

	@Before
	public void registerMedia() {
		context = RuntimeEnvironment.getApplication();
		// Every media source is reported as 100 ms long with no preparation delay, so a sound
		// completes after 100 ms of looper time.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	protected static void idle() {
		// Runs the tasks already due on the paused main looper.
		ShadowLooper.idleMainLooper();
	}

	/** The texts of the shown TextViews (buttons included) under a view. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<>();
		// A hidden view hides its whole subtree, since the recursion stops here.
		if (view.getVisibility() != View.VISIBLE) return texts;
		// Texts are collected depth first, a parent's own text before its children's; empty texts
		// are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) texts.addAll(visibleTexts(group.getChildAt(i)));
		}
		return texts;
	}
}
