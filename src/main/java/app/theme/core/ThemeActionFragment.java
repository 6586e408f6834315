/*
 * Shows the theme list through a ThemeAdapter with the first item selected, and on an item click
 * opens a market intent built from the item's link and the app name.
 */
package app.theme.core;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.theme.R;
import app.theme.fragment.ThemeObj;

public class ThemeActionFragment extends BaseThemeFragment {
  private static final String TAG = ThemeActionFragment.class.getSimpleName();

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  @Override
  protected void initAdapter() {
    // Without a theme list no adapter is made and the selection is left unchanged.
    if (themeList != null) {
      selectedIndex = 0;
      adapter = new ThemeAdapter(context, themeList, 2, itemListener);
    }
  }

  @Override
  public void onItemClick(View v, ThemeObj.ThemeData item) {
    String appName = context.getString(R.string.app_name);
    Intent intent = AppUtils.buildMarketIntent(item.link, appName);
    try {
      startActivity(intent);
    } catch (Exception e) {
    }

    // Reached even when starting the activity threw, since that exception is swallowed.
    PreloadManager.getInstance(getActivity()).onThemeClicked();
  }

}
