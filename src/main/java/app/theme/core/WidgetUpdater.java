/*
 * Refreshes both widget providers in one call, WidgetProvider first and then
 * WeatherWidgetProvider.
 */
package app.theme.core;

import android.content.Context;

import app.theme.faded.green.leaves.butterflyonreed.WeatherWidgetProvider;
import app.theme.faded.green.leaves.butterflyonreed.WidgetProvider;

public class WidgetUpdater {

	public static void updateWidgets(Context context) {
		WidgetProvider.refreshWidget(context);
		WeatherWidgetProvider.refreshWidget(context);
	}
}
