/*
 * Runs as a started, sticky service that refuses binding. onCreate builds an event monitor, a
 * ready checker and a status checker, each given a callback holding this service, and starts the
 * monitor. Every start command reruns the status and ready checks, and onDestroy stops the
 * monitor. onLauncherConnected and onLauncherDisconnected set launcherConnected and log the
 * change.
 */
package app.theme.faded.green.leaves.butterflyonreed;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.theme.core.AppUtils;
import app.theme.core.LogUtil;
import app.theme.core.ServiceEventCallback;
import app.theme.core.ServiceEventMonitor;
import app.theme.core.ServiceReadyCallback;
import app.theme.core.ServiceReadyChecker;
import app.theme.core.ServiceStatusCallback;
import app.theme.core.ServiceStatusChecker;

/**
 * Watches the launcher (package events, readiness, installed status) and keeps its service running.
 */
public class ThemeService extends Service {

	private static final String TAG = "ThemeService";

	/** Last installed status reported for the launcher. */
	boolean launcherConnected;

	private ServiceEventMonitor eventMonitor;
	private ServiceReadyChecker readyChecker;
	private ServiceStatusChecker statusChecker;

	/**
	 * Does not use a running ThemeService; it only delegates to
	 * AppUtils.startLauncherServiceIfAbsent with the given context.
	 */
	public static void refreshState(Context context) {
		AppUtils.startLauncherServiceIfAbsent(context);
	}

	public static void onLauncherConnected(ThemeService service) {
		service.launcherConnected = true;
		LogUtil.log(TAG, "launcher connected");
	}

	public static void onLauncherDisconnected(ThemeService service) {
		service.launcherConnected = false;
		LogUtil.log(TAG, "launcher disconnected");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		eventMonitor = new ServiceEventMonitor(this, new ServiceEventCallback(this));
		readyChecker = new ServiceReadyChecker(new ServiceReadyCallback(this));
		statusChecker = new ServiceStatusChecker(this, new ServiceStatusCallback(this));
		eventMonitor.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Running the checks on each start means every startService call, including the one in
		// ThemeMainActivity.onCreate, triggers a fresh status and ready check.
		statusChecker.check();
		readyChecker.check();
		// START_STICKY asks the system to recreate the service after it is killed, delivering a
		// null intent.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		eventMonitor.stop();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
