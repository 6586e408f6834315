package app.theme.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;

public class PendingIntentFactory {

	/**
	 * Opens the clock app's alarm list; null when no app on the device handles it.
	 */
	public static PendingIntent createClockIntent(Context context) {
		Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
		// NEW_TASK lets the activity start from outside an activity, as from a widget.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (context.getPackageManager().resolveActivity(intent, 0) == null) {
			return null;
		}
		// Request code 0 and flags 0, so repeated calls hand back the same PendingIntent.
		return PendingIntent.getActivity(context, 0, intent, 0);
	}
}
