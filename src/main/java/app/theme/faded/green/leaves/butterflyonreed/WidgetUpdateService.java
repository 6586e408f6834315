/*
 * Stays running as a sticky started service while it is registered for minute ticks and battery
 * changes. Each tick refreshes both widgets through WidgetUpdater, and each battery broadcast
 * passes the percentage to WidgetProvider. A start intent carrying SyncScheduler.ACTION_SYNC posts
 * a ServiceTask that makes both widgets load again. onCreate schedules the sync, and onDestroy
 * cancels it and unregisters both receivers.
 */
package app.theme.faded.green.leaves.butterflyonreed;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;

import app.theme.core.ServiceRunnable;
import app.theme.core.SyncScheduler;
import app.theme.core.WidgetUpdater;

/**
 * Keeps both widgets current while any is placed: redraws each minute, passes the battery level
 * on, and reloads the weather when the sync alarm fires.
 */
public class WidgetUpdateService extends Service {

	private final Handler handler = new Handler();

	private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			WidgetUpdater.updateWidgets(context);
		}
	};

	private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			// Integer percentage from level and scale. Example: level 37 with scale 50 gives
			// 37*100/50 = 74. The defaults of 0 and 100 give 0 when the extras are missing.
			WidgetProvider.setBatteryLevel(context, level * 100 / scale);
		}
	};

	public static void start(Context context) {
		context.startService(new Intent(context, WidgetUpdateService.class));
	}

	/**
	 * Refreshes the plain widget at once, then makes sure the service is running for later ticks.
	 */
	public static void update(Context context) {
		WidgetProvider.refreshWidget(context);
		start(context);
	}

	public static void refresh(Context context) {
		WeatherWidgetProvider.refreshWidget(context);
		start(context);
	}

	public static void stop(Context context) {
		context.stopService(new Intent(context, WidgetUpdateService.class));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// ACTION_TIME_TICK reaches only receivers registered in code, so ticks arrive only while
		// this service is alive.
		registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
		// right away.
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		SyncScheduler.reschedule(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && SyncScheduler.ACTION_SYNC.equals(intent.getAction())) {
			// Posted to the handler instead of run inline, and given the application context so
			// the task does not hold the service.
			handler.post(new ServiceRunnable(new ServiceTask(getApplicationContext())));
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(timeTickReceiver);
		unregisterReceiver(batteryReceiver);
		SyncScheduler.cancel(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The periodic sync: both widgets load the weather again.
	 */
	public static class ServiceTask {

		final Context context;

		ServiceTask(Context context) {
			this.context = context;
		}

		public static void execute(ServiceTask task) {
			// Passes true and the last level stored in the static WidgetProvider.batteryLevel.
			WidgetProvider.updateBatteryLevel(task.context, true, WidgetProvider.batteryLevel);
			WeatherWidgetProvider.refreshViews(task.context, true);
		}
	}
}
