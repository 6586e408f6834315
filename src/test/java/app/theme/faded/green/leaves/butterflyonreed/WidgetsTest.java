/*
 * Renders the two home-screen widgets to bitmaps in native graphics mode and checks them by pixel
 * colour. Text is located by scanning the columns of a box for its colour and is compared in width
 * with the same string measured in the widget font. Before each test, host swaps the widget
 * manager's service for a proxy that forwards provider-wide updates to the placed widgets and logs
 * them in updates. Other tests drive WidgetUpdateService through battery, time tick and sync alarm
 * events, and check that the service stops only when the last enabled widget goes away.
 */
package app.theme.faded.green.leaves.butterflyonreed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.widget.ImageView;
import android.widget.RemoteViews;

import app.theme.core.WeatherRepository;
import app.theme.core.TimeFormatter;
import app.theme.core.WeatherSettings;
import app.theme.core.WidgetCounter;

import com.android.internal.appwidget.IAppWidgetService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

	/**
	 * Exact opaque white, the ink of the time, date and weekday text.
	 */
	private static final int WHITE = 0xFFFFFFFF;
	// battery icons 0-25, 26-50, 51-75, 76-100
	private static final int[] ICONS = {0xFFD64541, 0xFFE69A3C, 0xFFE8D34A, 0xFF5DBB63};

	private final Application app = RuntimeEnvironment.getApplication();
	private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
	/**
	 * Short class names of providers updated through the proxy, cleared by tests that check a
	 * single event.
	 */
	private final List<String> updates = new ArrayList<>();

	@BeforeClass
	public static void server() throws Exception {
		stub.StubServer.start();
	}

	// Stands in for the launcher's widget host (updates by provider reach the placed widgets);
	// no location provider; the process-wide widget count starts at zero.
	@Before
	public void host() {
		// Only updateAppWidgetProvider is handled: it logs the provider and applies the
		// RemoteViews to every widget id of that provider; every other call returns null.
		ReflectionHelpers.setField(manager, "mService", Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {IAppWidgetService.class}, (proxy, method, args) -> {
					if (method.getName().equals("updateAppWidgetProvider")) {
						updates.add(((ComponentName) args[0]).getShortClassName());
						manager.updateAppWidget(manager.getAppWidgetIds((ComponentName) args[0]), (RemoteViews) args[1]);
					}
					return null;
				}));
		shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(false);
		// enabledCount is static, so it is zeroed to keep one test's onEnabled calls from carrying
		// into the next.
		ReflectionHelpers.setStaticField(WidgetCounter.class, "enabledCount", 0);
	}

	@Test
	public void clockWidgetShowsTimeAndDate() {
		Bitmap widget = place(WidgetProvider.class, R.layout.widget_main, R.id.widget);
		// Placing a widget must start WidgetUpdateService.
		assertStarted();
		long now = System.currentTimeMillis();
		// The time is searched in x 0 to 760, y 60 to 200, using the pattern that matches the
		// 24-hour setting.
		assertInk(widget, WHITE, format(now, DateFormat.is24HourFormat(app) ? "HH:mm" : "hh:mm"), R.dimen.time_font_size, 0, 760, 60, 200);
		// The date uses full weekday, two-digit day and short month, in upper case.
		assertInk(widget, WHITE, format(now, "EEEE dd MMM").toUpperCase(), R.dimen.date_font_size, 0, 760, 235, 290);
	}

	@Test
	public void forecastWidgetNamesNextFourDays() {
		Bitmap widget = place(WeatherWidgetProvider.class, R.layout.widget_main_2, R.id.widget_2);
		assertStarted();
		// Centres of the four forecast columns; each day name is searched within 70 px either side
		// of its centre.
		int[] centers = {120, 272, 500, 690};
		Calendar day = Calendar.getInstance();
		for (int center : centers) {
			// The date is advanced before formatting, so the first column is tomorrow.
			day.add(Calendar.DATE, 1);
			String name = new SimpleDateFormat("EE", Locale.ENGLISH).format(day.getTime());
			assertInk(widget, WHITE, name, R.dimen.week2_font_size, center - 70, center + 70, 370, 425);
		}
	}

	@Test
	public void updateServiceKeepsWidgetsCurrent() {
		int id = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.widget_main);
		WeatherSettings.setSyncFrequency(app.getContentResolver(), "30");
		ServiceController<WidgetUpdateService> service = Robolectric.buildService(WidgetUpdateService.class).create();

		// Level 30 of scale 50 gives 30 × 100 / 50 = 60 percent, which falls in 51 to 75 and so
		// uses ICONS[2].
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 50));
		idle();
		assertEquals(60, WidgetProvider.batteryLevel);
		assertTrue(count(bitmap(id, R.id.widget), ICONS[2]) > 1000);
		assertInk(bitmap(id, R.id.widget), 0xFFFFF3B0, "60%", R.dimen.battery_size_1, 700, 898, 150, 200);

		updates.clear();
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle();
		// A time tick must update both the clock and the forecast provider.
		assertTrue(updates.contains(".WidgetProvider") && updates.contains(".WeatherWidgetProvider"));

		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm sync = alarms.peekNextScheduledAlarm();
		// A stored frequency of "30" gives a repeat of 30 × 60 × 1000 = 1 800 000 ms.
		assertEquals(30 * 60 * 1000L, sync.interval);
		// A city is stored before the alarm fires so that the sync has a location to fetch.
		WeatherSettings.setLocation(app.getContentResolver(), "London,2643743");
		alarms.fireAlarm(sync);
		List<Intent> started = shadowOf(app).getAllStartedServices();
		// The intent recorded by the alarm is handed to the built service by hand, which is what
		// runs the sync.
		service.withIntent(started.get(started.size() - 1)).startCommand(0, 1);
		idle();
		assertNotNull(WeatherRepository.getInstance(app).getCurrentWeather());
		assertNotNull(WeatherRepository.getInstance(app).getForecast());

		shadowOf(manager).getAppWidgetProviderFor(id).onDisabled(app);
		assertEquals(WidgetUpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		// Destroying the service also cancels the sync alarm.
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void batteryQuartersPickTheIcon() {
		int id = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.widget_main);
		// Levels go in pairs that map to icon i / 2: 0 and 25 to icon 0, up to 76 and 100 to icon
		// 3; 101 gives i / 2 = 4, so none of the four colours may appear.
		int[] levels = {0, 25, 26, 50, 51, 75, 76, 100, 101};
		for (int i = 0; i < levels.length; i++) {
			WidgetProvider.setBatteryLevel(app, levels[i]);
			for (int icon = 0; icon < 4; icon++) {
				assertEquals("level " + levels[i], icon == i / 2, count(bitmap(id, R.id.widget), ICONS[icon]) > 0);
			}
		}
	}

	@Test
	public void systemSettingChoosesTwelveOr24Hours() {
		int id = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.widget_main);
		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
		WidgetProvider.refreshWidget(app);
		assertEquals(format(System.currentTimeMillis(), "HH"), TimeFormatter.getInstance().getHour());
		// In 24-hour mode the box to the right of the time holds no white ink; in 12-hour mode it
		// holds more than 50 white pixels.
		assertEquals(0, count(bitmap(id, R.id.widget), WHITE, 780, 898, 170, 230));
		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
		WidgetProvider.refreshWidget(app);
		assertEquals(format(System.currentTimeMillis(), "hh"), TimeFormatter.getInstance().getHour());
		assertTrue(count(bitmap(id, R.id.widget), WHITE, 780, 898, 170, 230) > 50);
	}

	@Test
	public void lastDisabledWidgetStopsTheService() {
		WidgetProvider clock = new WidgetProvider();
		WeatherWidgetProvider forecast = new WeatherWidgetProvider();
		clock.onEnabled(app);
		forecast.onEnabled(app);
		// With two widgets enabled, disabling one leaves the service running; only the second
		// stops it.
		clock.onDisabled(app);
		assertNull(shadowOf(app).getNextStoppedService());
		forecast.onDisabled(app);
		assertNotNull(shadowOf(app).getNextStoppedService());
	}

	private Bitmap place(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout, int view) {
		return bitmap(shadowOf(manager).createWidget(provider, layout), view);
	}

	private Bitmap bitmap(int id, int view) {
		// The widget's view is expected to be an ImageView holding a BitmapDrawable; any other
		// drawable fails the cast.
		ImageView image = shadowOf(manager).getViewFor(id).findViewById(view);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	private void assertStarted() {
		assertEquals(WidgetUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String format(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(time);
	}

	private static int count(Bitmap bitmap, int color) {
		return count(bitmap, color, 0, bitmap.getWidth(), 0, bitmap.getHeight());
	}

	/**
	 * Counts pixels in the half-open box [x0, x1) × [y0, y1) that equal the colour exactly, so
	 * blended edge pixels are left out.
	 */
	private static int count(Bitmap bitmap, int color, int x0, int x1, int y0, int y1) {
		int n = 0;
		for (int x = x0; x < x1; x++) {
			for (int y = y0; y < y1; y++) {
				n += bitmap.getPixel(x, y) == color ? 1 : 0;
			}
		}
		return n;
	}

	// The text drawn in the box is as wide as the expected text in the widget font.
	private void assertInk(Bitmap bitmap, int color, String text, int size, int x0, int x1, int y0, int y1) {
		// left starts at x1 and right at x0, so a box with no ink gives a width of x0 - x1 + 1 and
		// the assert fails.
		int left = x1, right = x0;
		for (int x = x0; x < x1; x++) {
			if (count(bitmap, color, x, x + 1, y0, y1) > 0) {
				left = Math.min(left, x);
				right = x;
			}
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(Typeface.createFromAsset(app.getAssets(), "fonts/widget_font.ttf"));
		paint.setTextSize(app.getResources().getDimension(size));
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		// The width must match within 4 px, and the text itself is the failure message.
		assertEquals(text, bounds.width(), right - left + 1, 4);
	}
}
