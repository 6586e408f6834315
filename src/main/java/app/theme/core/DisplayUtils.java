package app.theme.core;

import android.content.res.Resources;

/**
 * Sizes from the system display metrics, usable without a context (the widget providers read
 * them in static initialisers).
 */
public class DisplayUtils {

	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int dpToPx(float dp) {
		// Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
}
