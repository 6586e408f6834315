/*
 * Process-wide holder of two Volley request queues, one for theme images and one for icon pack
 * images. Each queue is created on first use with its own disk cache folder under the app cache
 * directory. getInstance creates the single holder once, and later calls return it whatever
 * context they pass.
 */
package app.theme.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class RequestQueueHolder {
	private static final String imageDirName = "images" + File.separator;
	private RequestQueue themeQueue;
	private RequestQueue iconPackQueue;
	private Context appContext;

	private RequestQueueHolder(Context context) {
		// The context from the first getInstance call is kept and used for cache paths and package
		// info.
		appContext = context;
	}

	private static RequestQueueHolder instance;
	private static Object instanceLock = new Object();

	public static RequestQueueHolder getInstance(Context context) {
		if (instance == null) {
			synchronized (instanceLock) {
				if (instance == null) {
					instance = new RequestQueueHolder(context);
				}
			}
		}
		return instance;
	}

	public RequestQueue getThemeQueue() {
		if (themeQueue == null) {
			themeQueue = createQueue("theme", 24);
		}
		return themeQueue;
	}

	public RequestQueue getIconPackQueue() {
		if (iconPackQueue == null) {
			iconPackQueue = createQueue("iconpack", 16);
		}
		return iconPackQueue;
	}

	/**
	 * For example, ("theme", 24) gives cacheDir/images/theme with a 24*1024*1024 = 25165824-byte
	 * cache and three network threads. The queue is started before it is returned.
	 */
	private RequestQueue createQueue(String appendPath, int maxDiskCacheSize) {
		File cacheDir = new File(appContext.getCacheDir(), imageDirName
				+ appendPath);
		String userAgent = "volley/0";
		try {
			final String packageName = appContext.getPackageName();
			final PackageInfo info = appContext.getPackageManager()
					.getPackageInfo(packageName, 0);
			// The user agent becomes package/versionCode, and only the pre-Gingerbread HttpClient
			// stack uses it.
			userAgent = packageName + "/" + info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		HttpStack stack = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			stack = new HurlStack();
		} else {
			stack = new HttpClientStack(AndroidHttpClient.newInstance(userAgent));
		}

		BasicNetwork network = new BasicNetwork(stack);
		RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir,
				maxDiskCacheSize * 1024 * 1024), network, 3);
		queue.start();
		return queue;
	}
}
