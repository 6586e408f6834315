package app.theme.core;

import android.support.v4.view.ViewPager;

import app.theme.faded.green.leaves.butterflyonreed.ThemeMainActivity;

public class PageChangeListener implements ViewPager.OnPageChangeListener {
	
	final ThemeMainActivity activity;

	public PageChangeListener(ThemeMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrollStateChanged(int value) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int value) {
		// Value 1 preloads themes, value 2 icon packs; other values do nothing.
		if (value == 1) {
			PreloadManager.getInstance(
					activity.getApplicationContext()).preloadThemes();
		} else if (value == 2) {
			PreloadManager.getInstance(
					activity.getApplicationContext()).preloadIconPacks();
		}
	}

}
