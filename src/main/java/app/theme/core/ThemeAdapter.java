/*
 * Adapter for a theme grid: each cell shows an item's preview and name, with the preview height
 * set from the screen width and column count. Previews load through one of two static Volley
 * ImageLoaders, one per mode, created lazily over that mode's request queue and shared by every
 * adapter instance. setMode must be called before the grid asks for views, otherwise theme URLs
 * and the theme loader are used.
 */
package app.theme.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.theme.R;
import app.theme.fragment.ThemeObj;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

/**
 * Grid items of a theme list: the preview image, loaded from the mode's preview folder, and the
 * name; a tap goes to the listener.
 */
public class ThemeAdapter extends BaseAdapter {

	public interface ItemListener {
		void onItemClick(View v, ThemeObj.ThemeData item);
	}

	private static ImageLoader themeLoader;
	private static ImageLoader iconPackLoader;

	private final Context context;
	private final List<ThemeObj.ThemeData> items;
	/**
	 * Used only to size previews; it must not be zero.
	 */
	private final int columns;
	private final ItemListener listener;
	private int mode = BaseThemeFragment.MODE_THEME;

	public ThemeAdapter(Context context, List<ThemeObj.ThemeData> items, int columns, ItemListener listener) {
		this.context = context;
		this.items = items;
		this.columns = columns;
		this.listener = listener;
	}

	void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// The height is set only when a cell is inflated, since a recycled view keeps its layout
		// params.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.theme_item, parent, false);
			// previews are 3:4, a column wide
			NetworkImageView image = (NetworkImageView) view.findViewById(R.id.theme_item_image);
			// Example: a 1080 px screen and 3 columns give a 360 px cell and a 360 * 4 / 3 = 480
			// px preview; integer division drops any remainder.
			int width = AppUtils.getScreenWidth(context) / columns;
			image.getLayoutParams().height = width * 4 / 3;
		}
		final ThemeObj.ThemeData item = items.get(position);
		NetworkImageView image = (NetworkImageView) view.findViewById(R.id.theme_item_image);
		// Runs on every bind, recycled or not, so a reused cell switches to this item's URL, which
		// is the mode's preview folder followed by the item's image name.
		image.setImageUrl(ThemeUrls.getPreviewUrl(mode) + item.image, getImageLoader(context, mode));
		((TextView) view.findViewById(R.id.theme_item_name)).setText(item.name);
		// A fresh listener on each bind captures this position's item, replacing the one left from
		// the view's earlier use.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(v, item);
				}
			}
		});
		return view;
	}

	/**
	 * Synchronized so lazy creation makes at most one loader per mode; any mode other than
	 * MODE_ICON_PACK gets the theme loader.
	 */
	private static synchronized ImageLoader getImageLoader(Context context, int mode) {
		RequestQueueHolder holder = RequestQueueHolder.getInstance(context.getApplicationContext());
		if (mode == BaseThemeFragment.MODE_ICON_PACK) {
			if (iconPackLoader == null) {
				iconPackLoader = newLoader(holder.getIconPackQueue());
			}
			return iconPackLoader;
		}
		if (themeLoader == null) {
			themeLoader = newLoader(holder.getThemeQueue());
		}
		return themeLoader;
	}

	private static ImageLoader newLoader(RequestQueue queue) {
		// With the default sizeOf the LruCache counts entries, so each loader keeps at most 20
		// bitmaps in memory.
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
		return new ImageLoader(queue, new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}
}
