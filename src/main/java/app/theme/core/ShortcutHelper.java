/*
 * Builds one intent to PromptActivity and uses it in two places: inside a legacy install-shortcut
 * broadcast for the home screen and as the tap action of a notification. Either method needs only
 * a context and they can be called in any order.
 */
package app.theme.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import app.theme.R;
import app.theme.faded.green.leaves.butterflyonreed.PromptActivity;

/**
 * While the launcher is missing: a home-screen shortcut and a reminder notification, both opening
 * the install prompt.
 */
public class ShortcutHelper {
	public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	public static final int REMINDER_ID = 1001;

	public static void createShortcut(Context context) {
		Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.shortcut_name));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
		// The shortcut carries the prompt intent itself, which the home screen starts when the
		// shortcut is tapped.
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, promptIntent(context));
		// the home screen keeps one shortcut of this name
		shortcut.putExtra("duplicate", false);
		context.sendBroadcast(shortcut);
	}

	public static void createInstallReminder(Context context) {
		// Request code 0 and no flags mean that a later call with an equal intent gets back the
		// same PendingIntent rather than a new one.
		PendingIntent pi = PendingIntent.getActivity(context, 0, promptIntent(context), 0);
		Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.reminder_title))
				.setContentText(context.getString(R.string.reminder_text))
				.setContentIntent(pi)
				.setAutoCancel(true)
				.getNotification();
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id makes a repeated reminder replace the one already shown instead of adding a
		// second.
		nm.notify(REMINDER_ID, notification);
	}

	private static Intent promptIntent(Context context) {
		Intent intent = new Intent(context, PromptActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		// NEW_TASK is needed because both the shortcut and the notification start the prompt from
		// outside any activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
