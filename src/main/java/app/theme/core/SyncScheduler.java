/*
 * Keeps at most one repeating alarm that starts WidgetUpdateService with ACTION_SYNC. reschedule
 * drops the old alarm and re-arms it from the stored frequency, while cancel only drops it.
 */
package app.theme.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import app.theme.faded.green.leaves.butterflyonreed.WidgetUpdateService;

/**
 * The repeating alarm that has WidgetUpdateService reload the weather at the stored sync
 * frequency (minutes; "-1" or less means never).
 */
public class SyncScheduler {

	public static final String ACTION_SYNC = "app.theme.action.SYNC_WEATHER";

	public static void reschedule(Context context) {
		// Long.parseLong throws NumberFormatException when the stored value is not a whole number.
		long minutes = Long.parseLong(WeatherSettings.getSyncFrequency(context.getContentResolver()));
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent operation = createSyncIntent(context);
		// The PendingIntent is equal on every call, so this cancel removes the alarm armed
		// earlier, even when the new frequency turns sync off.
		alarmManager.cancel(operation);
		if (minutes > 0) {
			// Example: 30 minutes gives 30 * 60 * 1000 = 1,800,000 ms; the first run comes one
			// interval from now on the elapsed-time clock, which does not wake the device.
			long interval = minutes * 60 * 1000;
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, interval, operation);
		}
	}

	public static void cancel(Context context) {
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(createSyncIntent(context));
	}

	private static PendingIntent createSyncIntent(Context context) {
		Intent intent = new Intent(context, WidgetUpdateService.class).setAction(ACTION_SYNC);
		return PendingIntent.getService(context, 0, intent, 0);
	}
}
