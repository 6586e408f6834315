/*
 * Hosts a three-page pager: the apply page, then two ThemeActionFragment lists, one in theme mode
 * and one in icon-pack mode. On creation it starts ThemeService and posts MSG_BIND_SERVICE to its
 * ActivityMessageHandler when the launcher package is installed. It also queues a GET of the
 * launcher recommendation, whose listener receives this activity. The static accessors let those
 * helper classes read and write the recommendation fields, the retry count and the handler.
 * onDestroy clears the handler's queue and unbinds if a bind succeeded.
 */
package app.theme.faded.green.leaves.butterflyonreed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import app.theme.R;
import app.theme.core.ActivityMessageHandler;
import app.theme.core.AppUtils;
import app.theme.core.ApplyFragment;
import app.theme.core.BaseThemeFragment;
import app.theme.core.LauncherHelper;
import app.theme.core.LauncherServiceConnection;
import app.theme.core.LogErrorListener;
import app.theme.core.PackageInfoResponseListener;
import app.theme.core.PageChangeListener;
import app.theme.core.RemoteService;
import app.theme.core.RequestQueueHolder;
import app.theme.core.ThemeActionFragment;
import app.theme.core.ThemeUrls;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

/**
 * Main screen: the apply page, then the recommended themes and icon packs. Asks the theme server
 * which launcher to recommend, and binds the launcher's service when it is installed.
 */
public class ThemeMainActivity extends FragmentActivity {
	private static final boolean DEBUG = false;

	public RemoteService remoteService;

	private ApplyFragment applyFragment;
	private Fragment[] pages;
	private ActivityMessageHandler handler;
	private LauncherServiceConnection connection;
	/**
	 * True once any bindService call has succeeded. onDestroy unbinds only then, because unbinding
	 * a connection that was never bound throws IllegalArgumentException.
	 */
	private boolean bound;
	/**
	 * Changed only through incrementBindRetryCount; nothing in this class resets it.
	 */
	private int bindRetryCount;

	// the theme server's recommendation: launcher package, button label, prompt text
	private String targetPackage;
	private String buttonText;
	private String promptText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The returned helper is not kept; only the effect of the call matters here.
		LauncherHelper.getInstance(this);
		handler = new ActivityMessageHandler(this);
		connection = new LauncherServiceConnection(this);

		// After a restart, super.onCreate has already re-attached the restored ApplyFragment
		// through onAttachFragment, so a new one is made only on a fresh start.
		if (applyFragment == null) {
			applyFragment = new ApplyFragment();
		}
		// Array order is page order, because getItem indexes it directly; position 0 is the apply
		// page.
		pages = new Fragment[]{applyFragment, listPage(BaseThemeFragment.MODE_THEME),
				listPage(BaseThemeFragment.MODE_ICON_PACK)};
		setContentView(R.layout.main_activity);
		ViewPager viewPager = (ViewPager) findViewById(R.id.main_viewpager);
		viewPager.setAdapter(new PagesAdapter(getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(new PageChangeListener(this));

		// Started on every creation. A service that is already running just gets another
		// onStartCommand, which reruns its status and ready checks.
		startService(new Intent(this, ThemeService.class));

		// A bind is requested only when the launcher package is installed; otherwise the service
		// intent would have no package to reach.
		if (AppUtils.isPackageInstalled(this, LauncherHelper.getLauncherPackage(this))) {
			handler.sendEmptyMessage(ActivityMessageHandler.MSG_BIND_SERVICE);
		}

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
				ThemeUrls.launcherRecommendUrl, new PackageInfoResponseListener(this),
				new LogErrorListener(this));
		// The queue is looked up with the application context, while the listeners hold this
		// activity so the response can be written into it.
		RequestQueueHolder.getInstance(getApplicationContext()).getThemeQueue().add(request);
	}

	@Override
	protected void onDestroy() {
		// Drops pending messages, a queued bind among them, so none is handled after the activity
		// is gone.
		handler.removeCallbacksAndMessages(null);
		if (bound) {
			unbindService(connection);
			bound = false;
		}
		super.onDestroy();
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// after a restart the pager keeps the restored apply page: the labels go to that one
		if (fragment instanceof ApplyFragment) {
			applyFragment = (ApplyFragment) fragment;
		}
	}

	public void bindLauncherService() {
		Intent intent = new Intent(LauncherHelper.ACTION_THEME_SERVICE);
		// setPackage makes the intent explicit, which bindService requires for service intents on
		// current Android.
		intent.setPackage(LauncherHelper.getLauncherPackage(this));
		try {
			// OR-ing with the old value keeps bound true after a later failed attempt, so
			// onDestroy still unbinds the earlier connection. Example: a first call returns true
			// and a retry returns false; bound stays true.
			bound = bindService(intent, connection, Context.BIND_AUTO_CREATE) || bound;
		} catch (Exception e) {
		}
	}

	/**
	 * Each list page is a ThemeActionFragment that learns its mode from the ARG_MODE argument,
	 * which is saved and restored with the fragment.
	 */
	private static Fragment listPage(int mode) {
		Bundle args = new Bundle();
		args.putInt(BaseThemeFragment.ARG_MODE, mode);
		ThemeActionFragment fragment = new ThemeActionFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Serves the fixed pages array. FragmentPagerAdapter calls getItem only for positions that
	 * have no fragment yet, so after a restart the restored fragments are reused instead of the
	 * new array entries.
	 */
	private class PagesAdapter extends FragmentPagerAdapter {
		PagesAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return pages[position];
		}

		@Override
		public int getCount() {
			return pages.length;
		}
	}

	public static String getTargetPackage(ThemeMainActivity activity) {
		return activity.targetPackage;
	}

	public static void setTargetPackage(ThemeMainActivity activity, String pkg) {
		activity.targetPackage = pkg;
	}

	public static String getButtonText(ThemeMainActivity activity) {
		return activity.buttonText;
	}

	public static void setButtonText(ThemeMainActivity activity, String text) {
		activity.buttonText = text;
	}

	public static String getPromptText(ThemeMainActivity activity) {
		return activity.promptText;
	}

	public static void setPromptText(ThemeMainActivity activity, String text) {
		activity.promptText = text;
	}

	/**
	 * Returns the apply page, which is the restored one after a restart, so the recommendation
	 * labels land on the fragment the pager shows.
	 */
	public static ApplyFragment getPromptView(ThemeMainActivity activity) {
		return activity.applyFragment;
	}

	public static Handler getHandler(ThemeMainActivity activity) {
		return activity.handler;
	}

	public static void incrementBindRetryCount(ThemeMainActivity activity) {
		activity.bindRetryCount++;
	}

	public static int getBindRetryCount(ThemeMainActivity activity) {
		return activity.bindRetryCount;
	}

	public static boolean isDebug() {
		return DEBUG;
	}
}
