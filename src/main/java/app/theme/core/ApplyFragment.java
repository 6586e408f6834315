/*
 * Shows theme previews in a swipeable pager with a page indicator, plus a title, a button and a
 * notice that a launcher is needed. On view creation and on every resume it checks whether
 * LauncherHelper's launcher package is installed; that sets the button label, the notice's
 * visibility and the launcherInstalled flag. The button then applies the theme, or without the
 * launcher opens its download, records the click and logs an event, as the notice does.
 */
package app.theme.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.theme.R;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class ApplyFragment extends Fragment implements View.OnClickListener {
  private ViewPager viewPager;
  private TextView needHomeView;
  private TextView titleView;
  private Button setterButton;

  private ArrayList pages;

  /**
   * Label for click records and "ck_need" events: set from a resource in onActivityCreated and
   * replaced by non-empty button text from updateLabels.
   */
  private String defaultText;
  private boolean launcherInstalled = false;

  /**
   * Empty or null arguments keep the current text, and nothing happens while detached. The views
   * come from initViews, so this must follow onCreateView.
   */
  public void updateLabels(String btn, String title) {
    Context ctx = getActivity();
    if (ctx != null) {
      if (!TextUtils.isEmpty(title)) {
        titleView.setText(title);
      }

      if (!TextUtils.isEmpty(btn)) {
        defaultText = btn;
        setterButton.setText(btn);
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    defaultText = getString(R.string.default_text);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.apply_fragment, container, false);
    initViews(rootView);

    String pkg = LauncherHelper.getLauncherPackage(getActivity());
    if (AppUtils.isPackageInstalled(getActivity(), pkg)) {
      setterButton.setText(getString(R.string.setter_theme));
      launcherInstalled = true;
      needHomeView.setVisibility(View.GONE);
    } else {
      launcherInstalled = false;
      needHomeView.setVisibility(View.VISIBLE);
    }

    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();

    // Repeated on resume so a launcher installed or removed meanwhile is picked up; when it is
    // missing, the button keeps whatever text it had.
    String pkg = LauncherHelper.getLauncherPackage(getActivity());
    if (AppUtils.isPackageInstalled(getActivity(), pkg)) {
      setterButton.setText(getString(R.string.setter_theme));
      launcherInstalled = true;
      needHomeView.setVisibility(View.GONE);
    } else {
      launcherInstalled = false;
      needHomeView.setVisibility(View.VISIBLE);
    }
  }

  private void initViews(View rootView) {
    // Pages must exist first: the adapter takes them and its count sets the offscreen limit.
    initPages();
    PreviewPagerAdapter adapter = new PreviewPagerAdapter(pages);
    viewPager = (ViewPager) rootView.findViewById(R.id.apply_viewpager);
    // keep every preview page loaded
    viewPager.setOffscreenPageLimit(adapter.getCount() - 1);
    viewPager.setPageMargin(DisplayUtils.dpToPx(20.0F));
    viewPager.setClipChildren(false);
    viewPager.setAdapter(adapter);

    CirclePageIndicator mIndicator = (CirclePageIndicator) rootView
        .findViewById(R.id.apply_indicator);
    mIndicator.setViewPager(viewPager);

    needHomeView = (TextView) rootView.findViewById(R.id.apply_need_home);

    titleView = (TextView) rootView.findViewById(R.id.apply_title);

    setterButton = (Button) rootView.findViewById(R.id.apply_setter_theme);

    needHomeView.setOnClickListener(this);
    setterButton.setOnClickListener(this);

    // One preview has nothing to swipe between, so the indicator is hidden.
    if (pages.size() <= 1) {
      mIndicator.setVisibility(View.GONE);
    }
  }

  private void initPages() {
    pages = new ArrayList();

    addPreview(R.drawable.preview);
    addPreview(R.drawable.preview01);
    addPreview(R.drawable.preview02);
  }

  private void addPreview(int iconResID) {
    // Each preview sits on a half-transparent white fill, inset 3 px per side, which leaves a 3 px
    // frame.
    PaintDrawable paint = new PaintDrawable(0x80FFFFFF);
    Drawable drawable = getResources().getDrawable(iconResID);
    LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{paint, drawable});
    layerDrawable.setLayerInset(1, 3, 3, 3, 3);

    ImageView imageView = new ImageView(getActivity());
    imageView.setImageDrawable(layerDrawable);
    // Previews share onClick, but their ids match neither branch, so a tap on one does nothing.
    imageView.setOnClickListener(this);

    pages.add(imageView);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.apply_need_home) {
      // Records the click and logs "ck_need" with the current defaultText, the same path the
      // button takes without a launcher.
      LauncherHelper.getInstance(getActivity()).openLauncherDownload();

      final PreloadManager tracker = PreloadManager.getInstance(getActivity());
      tracker.recordClick(defaultText);

      EventLogger.logEventWithLabel(getActivity(), "ck_need", defaultText);
    } else if (id == R.id.apply_setter_theme) {
      // launcherInstalled is set on create and on resume.
      if (launcherInstalled) {
        LauncherHelper.getInstance(getActivity()).applyTheme();

        EventLogger.logEvent(getActivity(), "apply");
      } else {
        LauncherHelper.getInstance(getActivity()).openLauncherDownload();

        final PreloadManager tracker = PreloadManager.getInstance(getActivity());
        tracker.recordClick(defaultText);

        EventLogger.logEventWithLabel(getActivity(), "ck_need", defaultText);
      }
    }
  }

}
