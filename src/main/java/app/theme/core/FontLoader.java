/*
 * Keeps one Typeface per asset path in a static map shared by every caller, so a font file is read
 * from assets only when its path misses the map.
 */
package app.theme.core;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from the app's assets, each loaded once per process.
 */
public class FontLoader {

	private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

	/**
	 * Synchronized so two threads missing the same path cannot both load it; the context only
	 * supplies the AssetManager and is not stored.
	 */
	public static synchronized Typeface getTypeface(Context context, String assetPath) {
		Typeface typeface = cache.get(assetPath);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
			cache.put(assetPath, typeface);
		}
		return typeface;
	}
}
