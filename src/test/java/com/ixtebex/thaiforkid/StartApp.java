/*
 * Starts one screen of the app under Robolectric so it can be looked at from the command line. A
 * local ScoreServer is started and its address published as a system property, and the intent is
 * built from system properties. The activity then runs while the looper and a real clock advance
 * for two seconds. Finally the decor view is drawn into a bitmap saved as PNG, and its visible
 * texts are printed.
 */
package com.ixtebex.thaiforkid;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixtebex.thaiforkid.server.ScoreServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command (see README): runs the server stand-in, opens -Dactivity (a class name under
 * com.ixtebex.thaiforkid; the manifest's launcher when absent) with -Dextras "key=value,key=value" (whole numbers are passed as Int, true/false as Boolean),
 * writes target/screens/&lt;name&gt;.png and prints the visible texts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {
	@Test
	public void start() throws Exception {
		// Port 0 lets the server take any free port, which port() then reports.
		ScoreServer server = ScoreServer.start(0);
		System.setProperty("thaiforkid.server", "http://127.0.0.1:" + server.port());
		String name = System.getProperty("activity", "");
		Intent intent = name.isEmpty() ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
				: new Intent().setComponent(new ComponentName(context, "com.ixtebex.thaiforkid." + name));
		for (String pair : System.getProperty("extras", "").split(",")) {
			if (!pair.contains("=")) continue;
			// Split at the first '=', so a value may itself hold '='. For example, "poscount=2"
			// becomes an Int extra 2 and "Topic=Colors" a String extra.
			String key = pair.substring(0, pair.indexOf('=')), value = pair.substring(pair.indexOf('=') + 1);
			if (value.matches("-?\\d+")) intent.putExtra(key, Integer.parseInt(value));
			else if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
			else intent.putExtra(key, value);
		}
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// With the choreographer paused, frames advance only as the looper clock is moved below.
		ShadowChoreographer.setPaused(true);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		// Each of the twenty steps advances the looper by 100 ms and sleeps 100 ms of real time.
		// This lets work on other threads, such as server calls, post its results before the
		// screenshot.
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(100);
		}
		View root = controller.get().getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + type.getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file);
		System.out.println("Visible texts: " + visibleTexts(root));
		server.stop();
	}
}
