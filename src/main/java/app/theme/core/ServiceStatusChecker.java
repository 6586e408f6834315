/*
 * Answers synchronously: check calls the listener at once, on the caller's thread, with whether
 * the current launcher package is installed.
 */
package app.theme.core;

import android.content.Context;

/**
 * Reports whether the launcher is installed.
 */
public class ServiceStatusChecker {

	public interface ServiceStatusListener {
		void onStatusResult(boolean connected);
	}

	final Context context;
	final ServiceStatusListener listener;

	public ServiceStatusChecker(Context context, ServiceStatusListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Connected here means installed only; no service is bound or started.
	 */
	public void check() {
		listener.onStatusResult(AppUtils.isPackageInstalled(context,
				LauncherHelper.getLauncherPackage(context)));
	}
}
