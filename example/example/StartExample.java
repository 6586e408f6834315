/*
 * Start example: plays the host's part under Robolectric and no more. It starts the stub server, gives the
 * device a GPS position, launches the main screen, places both widgets as a launcher would, opens the
 * widgets' settings, and saves a PNG of each screen and widget under target/start/.
 * Run: mvn -B -ntp test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import app.theme.faded.green.leaves.butterflyonreed.R;
import app.theme.faded.green.leaves.butterflyonreed.ThemeMainActivity;
import app.theme.faded.green.leaves.butterflyonreed.WeatherWidgetProvider;
import app.theme.faded.green.leaves.butterflyonreed.WidgetConfigActivity;
import app.theme.faded.green.leaves.butterflyonreed.WidgetProvider;
import app.theme.faded.green.leaves.butterflyonreed.WidgetUpdateService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;

import com.android.internal.appwidget.IAppWidgetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	/**
	 * Relative to the working directory, so a Maven run from the project root writes to its
	 * target/start.
	 */
	private final File outDir = new File("target/start");

	@Test
	public void start() throws Exception {
		// Started before the main screen and the update service run, so their requests find the
		// stub server.
		StubServer.start();
		outDir.mkdirs();
		Application app = RuntimeEnvironment.getApplication();

		// The device: a GPS position (Oslo).
		LocationManager locationManager = app.getSystemService(LocationManager.class);
		// The provider is enabled first, so the simulated fix belongs to a provider that is on.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(59.91);
		location.setLongitude(10.75);
		shadowOf(locationManager).simulateLocation(location);

		// The launcher starts the main screen.
		Activity main = Robolectric.buildActivity(ThemeMainActivity.class).setup().get();
		// The main screen's loads finish before it is drawn.
		settle();
		saveScreen(main, "main_screen.png");

		// The launcher places both widgets; the system enables each provider for its first widget and
		// hands each provider's updates on to its placed widgets.
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		// Replaces the manager's service with a proxy. A provider-wide update arrives as
		// updateAppWidgetProvider and is passed on per widget id, so the shadow records views for
		// every placed widget. Every other service call is dropped and answers null.
		ReflectionHelpers.setField(manager, "mService", Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {IAppWidgetService.class}, (proxy, method, args) -> {
					if (method.getName().equals("updateAppWidgetProvider")) {
						// The arguments are the provider's component and its views, in the order
						// of the service call.
						manager.updateAppWidget(manager.getAppWidgetIds((ComponentName) args[0]), (RemoteViews) args[1]);
					}
					return null;
				}));
		ShadowAppWidgetManager widgets = shadowOf(manager);
		// Placed after the proxy is installed, so provider-wide updates reach these ids.
		int clock = placeWidget(app, widgets, WidgetProvider.class, R.layout.widget_main);
		int forecast = placeWidget(app, widgets, WeatherWidgetProvider.class, R.layout.widget_main_2);
		// The system runs the started update service; the device reports its battery.
		Robolectric.buildService(WidgetUpdateService.class).create().startCommand(0, 1);
		// Level 80 of scale 100, that is 80 percent.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
		settle();
		saveWidget(widgets.getViewFor(clock), R.id.widget, "clock_widget.png");
		saveWidget(widgets.getViewFor(forecast), R.id.widget_2, "forecast_widget.png");

		// The launcher opens the widget's configure activity.
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, clock);
		Activity settings = Robolectric.buildActivity(WidgetConfigActivity.class, configure).setup().get();
		settle();
		saveScreen(settings, "weather_settings.png");
	}

	/**
	 * The enabled broadcast goes out before the widget exists, as the system sends it for a
	 * provider's first widget.
	 */
	private int placeWidget(Application app, ShadowAppWidgetManager widgets, Class<?> provider, int layout) {
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED)
				.setComponent(new ComponentName(app, provider)));
		// Raw cast because createWidget expects a provider class type that Class<?> does not
		// carry.
		return widgets.createWidget((Class) provider, layout);
	}

	/** Lets the stub server answer and the main looper deliver, a bounded number of times. */
	private void settle() throws InterruptedException {
		// At most 20 rounds of 100 ms, about two seconds. idle runs the main looper's queued work,
		// and the sleep gives the stub server's threads time to answer.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	/**
	 * The decor view must already be laid out. A width or height of 0 makes createBitmap throw.
	 */
	private void saveScreen(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		save(bitmap, name);
	}

	/**
	 * The view under imageId must be an ImageView holding a BitmapDrawable, or the casts throw.
	 */
	private void saveWidget(View widget, int imageId, String name) throws IOException {
		ImageView image = (ImageView) widget.findViewById(imageId);
		save(((BitmapDrawable) image.getDrawable()).getBitmap(), name);
	}

	private void save(Bitmap bitmap, String name) throws IOException {
		File file = new File(outDir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file.getAbsolutePath());
	}
}
