package app.theme.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The launcher this theme is for: which package it is, its download, applying the theme in it and
 * its service.
 */
public class LauncherHelper {
	/**
	 * Used when no recommended package is stored.
	 */
	public static final String DEFAULT_LAUNCHER = "app.cobo.launcher";
	/** exported by the launcher: its service, and the receiver that switches themes */
	public static final String ACTION_THEME_SERVICE = "app.cobo.launcher.action.THEME_SERVICE";
	public static final String ACTION_APPLY_THEME = "app.cobo.launcher.action.APPLY_THEME";
	public static final String EXTRA_THEME_PACKAGE = "theme_package";

	private static final String PREFS = "launcher";
	private static final String KEY_RECOMMEND = "recommend_pkg";

	private static LauncherHelper instance;
	/**
	 * Null until the first getInstance. After that it is the application context of the latest
	 * caller.
	 */
	private static Context appContext;

	private LauncherHelper() {
	}

	public static synchronized LauncherHelper getInstance(Context context) {
		// Refreshed on every call, not only when the instance is created.
		appContext = context.getApplicationContext();
		if (instance == null) {
			instance = new LauncherHelper();
		}
		return instance;
	}

	public static Context getAppContext() {
		return appContext;
	}

	/** The package the theme server recommended last, else the default launcher. */
	public static String getLauncherPackage(Context context) {
		String pkg = prefs(context).getString(KEY_RECOMMEND, null);
		// A stored empty string also falls back to the default.
		return TextUtils.isEmpty(pkg) ? DEFAULT_LAUNCHER : pkg;
	}

	public static void saveRecommendPackage(Context context, String pkg) {
		// commit writes synchronously before returning.
		prefs(context).edit().putString(KEY_RECOMMEND, pkg).commit();
	}

	public static void startLauncherService(Context context) {
		Intent intent = new Intent(ACTION_THEME_SERVICE);
		// Explicit to the launcher package, so only that app's service can be started.
		intent.setPackage(getLauncherPackage(context));
		try {
			context.startService(intent);
		} catch (Exception e) {
			LogUtil.log("LauncherHelper", "startLauncherService: " + e);
		}
	}

	public void openLauncherDownload() {
		AppUtils.writeSourceJson(appContext);
		AppUtils.openMarketOrBrowser(appContext, appContext.getPackageName(),
				getLauncherPackage(appContext));
	}

	/** Tells the launcher to switch to this theme, then brings it up. */
	public void applyTheme() {
		String launcher = getLauncherPackage(appContext);
		Intent intent = new Intent(ACTION_APPLY_THEME);
		// Limited to the launcher package; other apps do not receive it.
		intent.setPackage(launcher);
		intent.putExtra(EXTRA_THEME_PACKAGE, appContext.getPackageName());
		appContext.sendBroadcast(intent);
		AppUtils.launchLauncherApp(appContext, launcher);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
