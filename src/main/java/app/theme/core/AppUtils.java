/*
 * Static helpers that check for installed packages and a running launcher service process, start
 * launcher activities and find this app's live wallpaper service. They also open store or browser
 * pages, write a small JSON marker file to external storage and read the screen width. Store links
 * are built by buildMarketUrl and opened by openMarketOrBrowser. When the store app can't open
 * them, it falls back to openMarketPage or a toast.
 */
package app.theme.core;

import android.app.ActivityManager;
import android.app.WallpaperInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import app.theme.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class AppUtils {
	private static int sStartCount = 0;

	/**
	 * Scans running process names for the service suffix, and starts the service only when no
	 * process matches and the launcher package is installed, so no second start happens while one
	 * runs.
	 */
	public static void startLauncherServiceIfAbsent(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		boolean bRunning = false;
		for (ActivityManager.RunningAppProcessInfo info : list) {
			if (info != null && info.processName.contains(":cobo_service_new")) {
				bRunning = true;
				break;
			}
		}

		if (!bRunning && isPackageInstalled(context, "app.cobo.launcher")) {
			LauncherHelper.startLauncherService(context);
		}
	}

	/**
	 * NameNotFoundException yields false; a found package yields true.
	 */
	public static boolean isPackageInstalled(Context ctx, String packageName) {
		boolean installed = false;
		try {
			PackageInfo pkgInfo = ctx.getPackageManager().getPackageInfo(
					packageName, 0);
			installed = pkgInfo == null ? false : true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return installed;
	}

	public static void launchLauncherApp(Context context, String pkgName) {
		// An empty or null pkgName leaves the intent implicit, so any app handling the action may
		// open. NEW_TASK allows a non-activity context, and start failures are printed and
		// swallowed.
		Intent preLauncher = new Intent("app.cobo.launcher.action.MAIN");
		preLauncher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (!TextUtils.isEmpty(pkgName)) {
			preLauncher.setPackage(pkgName);
		}
		try {
			context.startActivity(preLauncher);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Entries whose wallpaper metadata fails to parse are skipped, and the first one from this
	 * app's package wins; null if none match.
	 */
	public static ComponentName findWallpaperComponent(Context context) {
		ComponentName cmp = null;
		final List<ResolveInfo> list = context.getPackageManager()
				.queryIntentServices(
						new Intent(WallpaperService.SERVICE_INTERFACE),
						PackageManager.GET_META_DATA);
		for (ResolveInfo resolveInfo : list) {
			WallpaperInfo wallpaperInfo;
			try {
				wallpaperInfo = new WallpaperInfo(context, resolveInfo);
			} catch (XmlPullParserException e) {
				continue;
			} catch (IOException e) {
				continue;
			}
			if (context.getPackageName().equals(
					wallpaperInfo.getPackageName())) {
				cmp = wallpaperInfo.getComponent();
				break;
			}
		}
		return cmp;
	}

	public static void openMarketPage(Context context, final String pkgName) {
		// Not pinned to a store app, so any handler of market URIs may answer; with none, a toast
		// shows no_gp.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse("market://details?id=" + pkgName));

		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(context.getApplicationContext(),
					context.getString(R.string.no_gp), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * With an empty target it gives the jump page with the theme as query, e.g. gpJumpUrl +
	 * "?theme=a.b". Otherwise it gives a store details URI whose referrer is utm_source=<encoded
	 * themePkg>, escaped once more (%3D is '=').
	 */
	private static String buildMarketUrl(String themePkg, String targetPkg) {
		return TextUtils.isEmpty(targetPkg) ? ThemeUrls.gpJumpUrl
				+ "?theme=" + themePkg : "market://details?id=" + targetPkg
				+ "&referrer=utm_source%3D" + URLEncoder.encode(themePkg);
	}

	public static void openMarketOrBrowser(Context context,
			final String themePkg, final String targetPkg) {
		// With no target package the jump page opens in a browser, and failures are dropped
		// silently.
		if (TextUtils.isEmpty(targetPkg)) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
			browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			browserIntent.setData(Uri.parse(buildMarketUrl(themePkg, targetPkg)));

			try {
				context.startActivity(browserIntent);
			} catch (Exception e) {
			}
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Pinned to the Play Store app; if that fails, the zh_CN locale retries with an
			// unpinned market URI and other locales get a toast.
			intent.setPackage("com.android.vending");
			intent.setData(Uri.parse(buildMarketUrl(themePkg, targetPkg)));
			try {
				context.startActivity(intent);
			} catch (Exception e) {
				if (context.getResources().getConfiguration().locale.toString()
						.equals("zh_CN")) {
					openMarketPage(context, targetPkg);
				} else {
					Toast.makeText(context.getApplicationContext(),
							context.getString(R.string.no_gp),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	public static Intent buildMarketIntent(String pkgName, String utmSource) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setPackage("com.android.vending");
		// utmSource is appended unencoded, so it must already be URL-safe.
		if (TextUtils.isEmpty(utmSource)) {
			intent.setData(Uri.parse("market://details?id=" + pkgName));
		} else {
			intent.setData(Uri.parse("market://details?id=" + pkgName
					+ "&referrer=utm_source%3D" + utmSource));
		}
		return intent;
	}

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * Null when external storage isn't mounted, which writeSourceJson treats as nothing to write.
	 */
	public static final String getSourceJsonPath() {
		return isExternalStorageMounted() ? Environment
				.getExternalStorageDirectory()
				+ File.separator
				+ "cobolauncher"
				+ File.separator
				+ ".theme"
				+ File.separator
				+ "source.json"
				: null;
	}

	/**
	 * Writes this app's package and the current time as JSON, creating missing parent folders and
	 * overwriting any older file; write failures are only printed.
	 */
	public static void writeSourceJson(Context context) {
		final String targetFile = getSourceJsonPath();
		if (TextUtils.isEmpty(targetFile)) {
			return;
		}
		JSONObject source = new JSONObject();
		try {
			source.put("source", context.getPackageName());
			source.put("time", System.currentTimeMillis());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		File file = new File(targetFile);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		PrintStream ps = null;
		try {
			ps = new PrintStream(new FileOutputStream(file));
			ps.print(source.toString());
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} finally {
			if (ps != null) {
				ps.close();
			}
		}
	}

	public static Display getDefaultDisplay(Context context) {
			final WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			return windowManager.getDefaultDisplay();
	}

	public static int getScreenWidth(Context context) {
		return getDefaultDisplay(context).getWidth();
	}
}
