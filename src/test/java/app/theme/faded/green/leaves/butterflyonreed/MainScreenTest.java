/*
 * Robolectric tests that check the theme's main screen by what it visibly does: button labels,
 * started activities and services, broadcasts, notifications, pager contents and the source JSON
 * file, plus how ThemeUrls picks URLs. Whether the launcher is present is set per test by
 * installing its package in the shadow package manager, and the outcome of binding is set by
 * mapping or refusing the theme service action. Tests that wait on the server poll with await
 * until the screen reflects its answer. They rely on StubServer, started once for the whole class.
 */
package app.theme.faded.green.leaves.butterflyonreed;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import app.theme.R;
import app.theme.core.AppUtils;
import app.theme.core.LauncherHelper;
import app.theme.core.PackageInfoResponseListener;
import app.theme.core.RequestQueueHolder;
import app.theme.core.ThemeJsonRequest;
import app.theme.core.ThemeUrls;
import app.theme.fragment.ThemeObj;

import com.android.volley.ParseError;
import com.android.volley.toolbox.NetworkImageView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Launcher package that tests install, bind to and expect as the target of market, apply and
	 * open intents.
	 */
	private static final String LAUNCHER = "app.cobo.launcher";
	/**
	 * The theme's own package, expected as the market referrer, as the apply extra and as "source"
	 * in the written JSON file.
	 */
	private static final String PKG = "app.theme.faded.green.leaves.butterflyonreed";

	@BeforeClass
	public static void startServer() throws Exception {
		// Runs once before any test here; the label, list and recommendation tests wait on its
		// answers.
		stub.StubServer.start();
	}

	private final Application app = RuntimeEnvironment.getApplication();

	/** Runs the main looper until the condition holds (Volley answers on its own threads). */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// The wait is capped at 100 rounds of 30 ms real sleep plus 100 ms of looper time, so
		// about 3 s real and 10 s simulated, before the final assert fails.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(30);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(done.getAsBoolean());
	}

	private void installLauncher() {
		// Only packageName is set, which is all the package manager needs to report the launcher
		// as installed here.
		PackageInfo info = new PackageInfo();
		info.packageName = LAUNCHER;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private static Intent serviceIntent() {
		// The same explicit-package intent is the key for the bind mapping, so a bind with this
		// action and package gets the mapped component.
		return new Intent(LauncherHelper.ACTION_THEME_SERVICE).setPackage(LAUNCHER);
	}

	@Test
	public void launcherMissingShowsServerLabelsPostsReminderAndOffersDownload() throws Exception {
		// External storage is reported as mounted before the activity starts; the test later reads
		// the file at AppUtils.getSourceJsonPath.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ThemeMainActivity activity = Robolectric.setupActivity(ThemeMainActivity.class);
		TextView button = (TextView) activity.findViewById(R.id.apply_setter_theme);
		// The label only switches to the download text once the server answer has been handled, so
		// the asserts below wait on it.
		await(() -> "Get Cobo Launcher".equals(button.getText().toString()));

		assertEquals(3, ((ViewPager) activity.findViewById(R.id.apply_viewpager)).getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.apply_indicator).getVisibility());
		assertEquals("This theme runs in Cobo Launcher",
				((TextView) activity.findViewById(R.id.apply_title)).getText().toString());
		// Launching the screen must also have started ThemeService in this package.
		assertEquals(ThemeService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		// A shortcut install broadcast and a reminder notification are both sent on launch when
		// the launcher is missing.
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())));
		Notification reminder = shadowOf((NotificationManager) app.getSystemService(
				NotificationManager.class)).getAllNotifications().get(0);
		// Tapping the reminder opens PromptActivity, checked through the PendingIntent's saved
		// intent.
		assertEquals(PromptActivity.class.getName(), shadowOf(reminder.contentIntent)
				.getSavedIntent().getComponent().getClassName());

		button.performClick();
		Intent market = shadowOf(app).getNextStartedActivity();
		// The referrer is "utm_source=" plus the package, with "=" encoded as %3D, and the intent
		// is pinned to the market app package.
		assertEquals("market://details?id=" + LAUNCHER + "&referrer=utm_source%3D" + PKG,
				market.getDataString());
		assertEquals("com.android.vending", market.getPackage());
		String json = new String(Files.readAllBytes(Paths.get(AppUtils.getSourceJsonPath())));
		// The download click leaves a JSON file whose "source" field names this theme.
		assertEquals(PKG, new JSONObject(json).getString("source"));
	}

	@Test
	public void launcherInstalledAppliesThemeThroughItAndBindsItsService() throws Exception {
		installLauncher();
		// Binding to the service action now succeeds with a plain Binder under the launcher's
		// ThemeService component.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(serviceIntent(),
				new ComponentName(LAUNCHER, LAUNCHER + ".ThemeService"), new Binder());
		ThemeMainActivity activity = Robolectric.setupActivity(ThemeMainActivity.class);
		await(() -> activity.remoteService != null);
		// A bind that connects on the first try leaves the retry count at 1.
		assertEquals(1, ThemeMainActivity.getBindRetryCount(activity));

		TextView button = (TextView) activity.findViewById(R.id.apply_setter_theme);
		assertEquals("Apply theme", button.getText().toString());
		// The hint asking to go home stays hidden when the launcher is installed.
		assertEquals(View.GONE, activity.findViewById(R.id.apply_need_home).getVisibility());
		button.performClick();
		// Applying sends ACTION_APPLY_THEME only to the launcher package, carrying this theme's
		// package, and then opens the launcher's main action.
		Intent apply = shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> LauncherHelper.ACTION_APPLY_THEME.equals(i.getAction())).findFirst().get();
		assertEquals(LAUNCHER, apply.getPackage());
		assertEquals(PKG, apply.getStringExtra(LauncherHelper.EXTRA_THEME_PACKAGE));
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals("app.cobo.launcher.action.MAIN", open.getAction());
		assertEquals(LAUNCHER, open.getPackage());
	}

	@Test
	public void listPagesLoadGridsWithImagesAndItemOpensMarket() throws Exception {
		ThemeMainActivity activity = Robolectric.setupActivity(ThemeMainActivity.class);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.main_viewpager);
		String[] images = {"hitheme/preview/3x3_w1080/theme_moss.png", "iconpack/cover/w1080/icon_leaf.png"};
		GridView themes = null;
		// Pages 1 and 2 of the main pager are the two list pages; images[page - 1] holds the
		// preview path expected on each.
		for (int page = 1; page <= 2; page++) {
			pager.setCurrentItem(page);
			// The fragment is found by the "android:switcher:<pager id>:<position>" tag that
			// FragmentPagerAdapter gives its fragments.
			GridView grid = (GridView) activity.getSupportFragmentManager().findFragmentByTag(
					"android:switcher:" + R.id.main_viewpager + ":" + page).getView().findViewById(R.id.theme_grid);
			// Waits until the grid has its three items and the first item's image has actually
			// loaded, not just its URL.
			await(() -> grid.getChildCount() == 3
					&& ((NetworkImageView) grid.getChildAt(0).findViewById(R.id.theme_item_image)).getDrawable() != null);
			NetworkImageView image = (NetworkImageView) grid.getChildAt(0).findViewById(R.id.theme_item_image);
			assertTrue(image.getImageURL().endsWith(images[page - 1]));
			// Keeps the page 1 grid, the theme list, for the click below.
			themes = themes == null ? grid : themes;
		}

		// The first theme item opens the market for app.theme.moss, with the app name as referrer.
		themes.getChildAt(0).performClick();
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals("market://details?id=app.theme.moss&referrer=utm_source%3D"
				+ app.getString(R.string.app_name), market.getDataString());
	}

	@Test
	public void firstRecommendationWins() throws Exception {
		ThemeMainActivity activity = Robolectric.setupActivity(ThemeMainActivity.class);
		// The screen's own recommendation must be in place before a second one arrives.
		await(() -> ThemeMainActivity.getTargetPackage(activity) != null);
		new PackageInfoResponseListener(activity).handlePackageInfo(
				new JSONObject("{\"pkg\":\"other.launcher\",\"btn\":\"B\",\"txt\":\"T\"}"));
		shadowOf(getMainLooper()).idle();

		// A later recommendation for another package changes neither the stored launcher package
		// nor the button label.
		assertEquals(LAUNCHER, LauncherHelper.getLauncherPackage(app));
		assertEquals("Get Cobo Launcher",
				((TextView) activity.findViewById(R.id.apply_setter_theme)).getText().toString());
	}

	@Test
	public void bindRetriesStopAtThreeWhileUnbound() throws Exception {
		installLauncher();
		// bindService for this action now fails, so every attempt is refused.
		shadowOf(app).declareActionUnbindable(LauncherHelper.ACTION_THEME_SERVICE);
		ThemeMainActivity activity = Robolectric.setupActivity(ThemeMainActivity.class);
		// Ten seconds of looper time lets every scheduled retry run; the count stops at 3 and no
		// service is ever connected.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));

		assertNull(activity.remoteService);
		assertEquals(3, ThemeMainActivity.getBindRetryCount(activity));
	}

	@Test
	public void unparsableListGoesToErrorListener() throws Exception {
		// AtomicReference gives the listener lambdas a holder they can write into; the same setter
		// serves as success and error listener.
		AtomicReference<Object> answer = new AtomicReference<>();
		RequestQueueHolder.getInstance(app).getThemeQueue().add(new ThemeJsonRequest(
				"http://op.themes-host.example/hitheme/preview/3x3_w1080/theme_moss.png", ThemeObj.class,
				null, answer::set, answer::set));
		await(() -> answer.get() != null);
		assertTrue(answer.get() instanceof ParseError);
	}

	@Test
	public void recommendAndPreviewUrlsFollowModeAndScreenWidth() {
		LauncherHelper.getInstance(app);
		// Mode 101 selects the theme URL; 102 and 0 both select the icon URL.
		assertEquals(ThemeUrls.themeRecommendUrl, ThemeUrls.getRecommendUrl(101));
		assertEquals(ThemeUrls.iconRecommendUrl, ThemeUrls.getRecommendUrl(102));
		assertEquals(ThemeUrls.iconRecommendUrl, ThemeUrls.getRecommendUrl(0));

		String base = "http://op.themes-host.example/";
		assertEquals(base + "hitheme/preview/3x3_w1080/", ThemeUrls.getPreviewUrl(101));
		assertEquals(base + "iconpack/cover/w1080/", ThemeUrls.getPreviewUrl(102));
		// With default qualifiers, mode 0 gets the theme path at w540 while 101 and 102 get w1080.
		assertEquals(base + "hitheme/preview/3x3_w540/", ThemeUrls.getPreviewUrl(0));
		// 360 dp at hdpi (1.5) is 540 px wide, so both modes switch to their w540 paths.
		RuntimeEnvironment.setQualifiers("w360dp-h640dp-hdpi");
		assertEquals(base + "hitheme/preview/3x3_w540/", ThemeUrls.getPreviewUrl(101));
		assertEquals(base + "iconpack/cover/w540/", ThemeUrls.getPreviewUrl(102));
	}
}
