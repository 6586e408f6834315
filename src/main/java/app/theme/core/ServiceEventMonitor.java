/*
 * Watches package install, removal and replacement broadcasts and passes those for the current
 * launcher package to a listener as one of three event codes. start registers it on the given
 * context and stop unregisters it, so the two must be paired; unregistering a receiver that was
 * never registered throws.
 */
package app.theme.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

/**
 * Reports the launcher package being added, removed or replaced.
 */
public class ServiceEventMonitor extends BroadcastReceiver {

	public static final int EVENT_ADDED = 1;
	public static final int EVENT_REMOVED = 2;
	public static final int EVENT_REPLACED = 3;

	public interface ServiceEventListener {
		void onEvent(int eventType);
	}

	final Context context;
	final ServiceEventListener listener;

	public ServiceEventMonitor(Context context, ServiceEventListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void start() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		// Package broadcasts name the package in a package: URI, so without this data scheme the
		// filter would match none of them.
		filter.addDataScheme("package");
		context.registerReceiver(this, filter);
	}

	public void stop() {
		context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		// The launcher package is read from preferences on every broadcast, so a newly saved
		// recommendation takes effect without registering again.
		Uri data = intent.getData();
		// Events of other packages are ignored.
		if (data == null
				|| !LauncherHelper.getLauncherPackage(context).equals(
						data.getSchemeSpecificPart())) {
			return;
		}
		// Any action other than added or removed is reported as replaced; the filter lets only
		// replaced reach that branch.
		String action = intent.getAction();
		if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			listener.onEvent(EVENT_ADDED);
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			listener.onEvent(EVENT_REMOVED);
		} else {
			listener.onEvent(EVENT_REPLACED);
		}
	}
}
