package app.theme.core;

import android.content.Context;

/**
 * Stand-in for the analytics service the app reported its events to: events are only written to
 * the log.
 */
public class EventLogger {
	private static final String TAG = "EventLogger";

	/**
	 * Written at debug level under the tag EventLogger; context is not passed on.
	 */
	public static void logEvent(Context context, String event) {
		LogUtil.log(TAG, event);
	}

	public static void logEventWithLabel(Context context, String event, String label) {
		LogUtil.log(TAG, event + " / " + label);
	}
}
