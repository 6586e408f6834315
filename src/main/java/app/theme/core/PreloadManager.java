package app.theme.core;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import app.theme.fragment.ThemeObj;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the theme and icon-pack lists from the theme server, each once per process, and hands
 * them to the page registered for the list; also records the download and item clicks.
 */
public class PreloadManager {
	private static final String TAG = "PreloadManager";

	private static PreloadManager instance;

	private final Context context;
	/**
	 * Lists, pages and loading flags are all keyed by the mode value.
	 */
	private final SparseArray<List<ThemeObj.ThemeData>> lists = new SparseArray<List<ThemeObj.ThemeData>>();
	private final SparseArray<BaseThemeFragment> pages = new SparseArray<BaseThemeFragment>();
	private final SparseBooleanArray loading = new SparseBooleanArray();

	private PreloadManager(Context context) {
		this.context = context;
	}

	public static synchronized PreloadManager getInstance(Context context) {
		if (instance == null) {
			// Holds the application context, so the singleton keeps no activity alive.
			instance = new PreloadManager(context.getApplicationContext());
		}
		return instance;
	}

	/** A page waiting for a list; it gets the list now if it is already loaded. */
	void register(int mode, BaseThemeFragment page) {
		// Replaces any earlier page for the mode; only the latest page receives the list.
		pages.put(mode, page);
		List<ThemeObj.ThemeData> list = lists.get(mode);
		if (list != null) {
			page.setThemeList(list);
		}
	}

	public void preloadThemes() {
		preload(BaseThemeFragment.MODE_THEME);
	}

	public void preloadIconPacks() {
		preload(BaseThemeFragment.MODE_ICON_PACK);
	}

	private void preload(final int mode) {
		// At most one request per mode at a time. Once a list is loaded it is never requested
		// again in this process.
		if (lists.get(mode) != null || loading.get(mode)) {
			return;
		}
		loading.put(mode, true);
		RequestQueueHolder holder = RequestQueueHolder.getInstance(context);
		// Icon packs and themes go through separate queues.
		RequestQueue queue = mode == BaseThemeFragment.MODE_ICON_PACK
				? holder.getIconPackQueue() : holder.getThemeQueue();
		queue.add(new ThemeJsonRequest(ThemeUrls.getRecommendUrl(mode), ThemeObj.class, null,
				new Response.Listener() {
					@Override
					public void onResponse(Object response) {
						loading.put(mode, false);
						List<ThemeObj.ThemeData> list = ((ThemeObj) response).list;
						// A response without a list is stored as empty, so it counts as loaded and
						// is not fetched again.
						if (list == null) {
							list = new ArrayList<ThemeObj.ThemeData>();
						}
						lists.put(mode, list);
						BaseThemeFragment page = pages.get(mode);
						if (page != null) {
							page.setThemeList(list);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// a later page selection tries again
						loading.put(mode, false);
						LogUtil.log(TAG, "list " + mode + " failed: " + error);
					}
				}));
	}

	public void recordClick(String label) {
		EventLogger.logEventWithLabel(context, "download", label);
	}

	public void onThemeClicked() {
		EventLogger.logEvent(context, "theme_click");
	}
}
