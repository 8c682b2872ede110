/*
 * Loads typefaces from the app's assets, at most once per name on success, and keeps them in a
 * static Hashtable for later calls.
 */
package app.topics;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public final class TypefaceCache {

	private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<>();

	public static Typeface loadTypeface(String name, Context context) {
		Typeface typeface = typefaceCache.get(name);
		if (typeface == null) {
			try {
				typeface = Typeface.createFromAsset(context.getAssets(), name);
			} catch (Exception ex) {
				// A failed load returns null and caches nothing, so the next call for that name
				// tries again.
				return null;
			}
			typefaceCache.put(name, typeface);
		}

		return typeface;
	}

	private TypefaceCache() {
	}
}
