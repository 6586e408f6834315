/*
 * Pager listener that starts preloading content when the user lands on certain pages; scroll
 * callbacks do nothing, and reselecting a page calls its preload again.
 */
package app.theme.core;

import android.support.v4.view.ViewPager;

import app.theme.faded.green.leaves.butterflyonreed.ThemeMainActivity;

public class PageChangeListener implements ViewPager.OnPageChangeListener {
	
	final ThemeMainActivity activity;

	public PageChangeListener(ThemeMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Page 1 preloads themes, page 2 icon packs; other pages do nothing.
		if (position == 1) {
			PreloadManager.getInstance(
					activity.getApplicationContext()).preloadThemes();
		} else if (position == 2) {
			PreloadManager.getInstance(
					activity.getApplicationContext()).preloadIconPacks();
		}
	}

}
