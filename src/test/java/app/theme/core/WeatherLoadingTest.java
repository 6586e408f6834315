/*
 * Robolectric tests of the weather path against StubServer, which is started once for the class.
 * Each test resets both providers' static load states and stores settings through WeatherSettings.
 * It then runs loadWeather and checks the repository's saved weather, the private static state
 * fields read by reflection, and the widget icons as drawn. shows renders RemoteViews into a
 * FrameLayout and looks for the exact pixel colour of a placeholder icon.
 */
package app.theme.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;

import app.theme.faded.green.leaves.butterflyonreed.R;
import app.theme.faded.green.leaves.butterflyonreed.WeatherWidgetProvider;
import app.theme.faded.green.leaves.butterflyonreed.WidgetProvider;
import app.theme.weather.pref.WeatherLocationPreference;

import com.survivingwithandroid.weather.lib.model.DayForecast;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;

import stub.StubServer;

/**
 * Native graphics mode gives the rendered bitmaps real pixels, which shows depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherLoadingTest {

	// placeholder icon colours: clouds (80x), clear (800)
	private static final int CLOUDS = 0xFF1ABC9C;
	private static final int CLEAR = 0xFFF1C40F;

	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = app.getContentResolver();
	/**
	 * Shadow of the system location manager, used to enable providers and to plant a last known
	 * position.
	 */
	private final ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));

	@BeforeClass
	public static void startStub() throws Exception {
		StubServer.start();
	}

	@Before
	public void resetLoadStates() {
		// The states are static, so they are reset before each test to keep the previous test's
		// result from carrying over.
		WidgetProvider.setLoadState(WidgetProvider.LoadState.UNKOWN);
		WeatherWidgetProvider.setState(WeatherWidgetProvider.WeatherStatus.UNKOWN);
	}

	@Test
	public void storedCityThenDevicePositionLoadWeatherIntoTheWidgets() {
		WeatherSettings.setLocation(resolver, "Paris,2988507");
		WeatherSettings.setTempUnit(resolver, "C");
		WidgetProvider.loadWeather(app);
		WeatherWidgetProvider.loadWeather(app);

		WeatherRepository repository = WeatherRepository.getInstance(app);
		assertEquals("Paris", repository.getCurrentWeather().weather.location.getCity());
		// The stub reports 61 in imperial units, and the stored unit C leaves this value
		// unchanged; converting it gives convertTemperature(61, true) = 16.
		assertEquals(61f, repository.getCurrentWeather().weather.temperature.getTemp(), 0);
		// getForecast(1) is the second entry of the six-day list checked below.
		DayForecast tomorrow = repository.getForecast().getForecast(1);
		assertEquals(52f, tomorrow.forecastTemp.min, 0);
		assertEquals(68f, tomorrow.forecastTemp.max, 0);
		assertEquals(6, repository.getForecast().getForecast().size());
		// For the same load, the plain widget draws the clouds icon and the weather widget draws
		// the clear icon.
		assertTrue(shows(WidgetProvider.buildRemoteViews(app), R.id.widget, CLOUDS));
		assertTrue(shows(WeatherWidgetProvider.createViews(app), R.id.widget_2, CLEAR));

		// no city stored: the device position (near Madrid) picks the nearest stub city
		WeatherSettings.setLocation(resolver, "");
		// GPS and network both get the same fresh fix, so whichever provider the search criteria
		// choose finds it.
		for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			Location here = new Location(provider);
			here.setLatitude(40.3);
			here.setLongitude(-3.9);
			here.setTime(System.currentTimeMillis());
			location.setProviderEnabled(provider, true);
			location.setLastKnownLocation(provider, here);
		}
		WidgetProvider.loadWeather(app);
		// The same repository instance is read again, and the position-based load has replaced the
		// Paris weather.
		assertEquals("Madrid", repository.getCurrentWeather().weather.location.getCity());
		assertTrue(shows(WidgetProvider.buildRemoteViews(app), R.id.widget, CLEAR));
	}

	@Test
	public void noLocationProviderOrUnknownCityLeavesAStatusInsteadOfWeather() throws Exception {
		WeatherSettings.setLocation(resolver, "");
		// With no stored city and location turned off, no provider is found and the state becomes
		// NOPROVIDER.
		location.setLocationEnabled(false);
		WidgetProvider.loadWeather(app);
		assertEquals(WidgetProvider.LoadState.NOPROVIDER, state(WidgetProvider.class, "loadState"));

		// An id the stub does not know makes both loads end FAILED, and the current weather is
		// still null.
		WeatherSettings.setLocation(resolver, "Atlantis,404404");
		WidgetProvider.loadWeather(app);
		WeatherWidgetProvider.loadWeather(app);
		assertEquals(WidgetProvider.LoadState.FAILED, state(WidgetProvider.class, "loadState"));
		assertEquals(WeatherWidgetProvider.WeatherStatus.FAILED, state(WeatherWidgetProvider.class, "state"));
		assertNull(WeatherRepository.getInstance(app).getCurrentWeather());

		// a stored city with no weather client shows the failure
		Field client = WeatherRepository.class.getDeclaredField("client");
		client.setAccessible(true);
		// Clears the private client on the shared instance, the same one loadWeather reaches
		// through getInstance(app).
		client.set(WeatherRepository.getInstance(app), null);
		WeatherSettings.setLocation(resolver, "Paris,2988507");
		WidgetProvider.loadWeather(app);
		WeatherWidgetProvider.loadWeather(app);
		assertEquals(WidgetProvider.LoadState.FAILED, state(WidgetProvider.class, "loadState"));
		assertEquals(WeatherWidgetProvider.WeatherStatus.FAILED, state(WeatherWidgetProvider.class, "state"));
	}

	@Test
	public void convertsToCelsiusOnlyWhenAskedAndReadsTheCityId() {
		// (61-32)*5/9 = 16.11 rounds to 16; (0-32)*5/9 = -17.78 rounds to -18.
		assertEquals(16, WeatherSettings.convertTemperature(61, true));
		assertEquals(-18, WeatherSettings.convertTemperature(0, true));
		assertEquals(61, WeatherSettings.convertTemperature(61, false));
		assertEquals("42", WeatherLocationPreference.getCityId("Oslo,42"));
		// An empty value returns an empty id instead of throwing.
		assertEquals("", WeatherLocationPreference.getCityId(""));
	}

	private static Object state(Class<?> provider, String name) throws Exception {
		Field field = provider.getDeclaredField(name);
		field.setAccessible(true);
		// The target is null because both fields read here are static.
		return field.get(null);
	}

	private boolean shows(RemoteViews views, int imageId, int color) {
		// apply inflates the RemoteViews into a real view tree under a throwaway parent, so the
		// ImageView's drawable can be read.
		ImageView image = views.apply(app, new FrameLayout(app)).findViewById(imageId);
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// One pixel of the exact colour is enough, so anti-aliased edges do not affect the result
		// as long as one solid pixel remains.
		for (int pixel : pixels) {
			if (pixel == color) {
				return true;
			}
		}
		return false;
	}
}
