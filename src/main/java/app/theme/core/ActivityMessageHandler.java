/*
 * Main-thread handler for the theme main activity with two message codes: one refreshes the prompt
 * by whether the target package is installed, the other retries binding the launcher service.
 */
package app.theme.core;

import android.os.Handler;
import android.os.Message;

import app.theme.faded.green.leaves.butterflyonreed.ThemeMainActivity;

public class ActivityMessageHandler extends Handler {

	public static final int MSG_BIND_SERVICE = 2;
	public static final int MSG_UPDATE_BUTTON = 4;
	
	final ThemeMainActivity activity;

	public ActivityMessageHandler(ThemeMainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_UPDATE_BUTTON:
			// If the target is installed, it logs open=1 and binds the service unless already
			// connected; otherwise it shows the fetched texts, logs open=0 and adds a shortcut and
			// install reminder.
			if (AppUtils.isPackageInstalled(activity,
					ThemeMainActivity.getTargetPackage(activity))) {
				EventLogger.logEventWithLabel(
						activity, "open", "1");
				if (activity.remoteService == null) {
					activity.bindLauncherService();
				}
			} else {
				ThemeMainActivity.getPromptView(activity)
				.updateLabels(
								ThemeMainActivity.getButtonText(activity),
								ThemeMainActivity.getPromptText(activity));
				EventLogger.logEventWithLabel(
						activity, "open", "0");
				ShortcutHelper.createShortcut(activity);
				ShortcutHelper.createInstallReminder(activity);
			}
			break;
		case MSG_BIND_SERVICE:
			if (activity.remoteService == null) {
				activity.bindLauncherService();
				ThemeMainActivity.incrementBindRetryCount(activity);
				// If the counter starts at 0, the binding is tried at most three times, one second
				// apart, and it stops early once remoteService is set.
				if (ThemeMainActivity.getBindRetryCount(activity) < 3) {
					ThemeMainActivity.getHandler(activity).sendEmptyMessageDelayed(MSG_BIND_SERVICE, 1000);
				}
			}
			break;
		default:
			break;
		}
	}
}
