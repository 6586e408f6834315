package app.theme.core;

import android.content.ContentResolver;
import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;
import android.provider.Settings;

import com.survivingwithandroid.weather.lib.WeatherClient;

/**
 * Weather settings kept in Settings.System under the app's own keys.
 */
public class WeatherSettings {

	/**
	 * Values are stored as strings; a key that was never written reads as the default passed to
	 * get.
	 */
	private static final String KEY_LOCATION = "butterflyonreed_weather_location";
	private static final String KEY_TEMP_UNIT = "butterflyonreed_weather_temp_unit";
	private static final String KEY_SYNC_FREQUENCY = "butterflyonreed_weather_sync_frequency";

	/** The chosen city as "name,id", or "" when none is stored. */
	public static String getLocation(ContentResolver resolver) {
		return get(resolver, KEY_LOCATION, "");
	}

	public static void setLocation(ContentResolver resolver, String value) {
		Settings.System.putString(resolver, KEY_LOCATION, value);
	}

	public static String getTempUnit(ContentResolver resolver) {
		// Fahrenheit unless "C" or another unit was stored.
		return get(resolver, KEY_TEMP_UNIT, "F");
	}

	public static void setTempUnit(ContentResolver resolver, String unit) {
		Settings.System.putString(resolver, KEY_TEMP_UNIT, unit);
	}

	/** Minutes between weather syncs; "-1" means never. */
	public static String getSyncFrequency(ContentResolver resolver) {
		return get(resolver, KEY_SYNC_FREQUENCY, "-1");
	}

	public static void setSyncFrequency(ContentResolver resolver, String minutes) {
		Settings.System.putString(resolver, KEY_SYNC_FREQUENCY, minutes);
	}

	/** Requests are made in imperial units, so a Celsius display converts from Fahrenheit. */
	public static int convertTemperature(int tempF, boolean celsius) {
		// (tempF - 32) * 5 stays an int and is then divided as a float. For example, 61 gives 145
		// / 9f = 16.1, which rounds to 16, and 0 gives -160 / 9f = -17.8, which rounds to -18.
		return celsius ? Math.round((tempF - 32) * 5 / 9f) : tempF;
	}

	/** The criteria for the device location search, or null when no location provider is enabled. */
	public static Criteria getLocationProvider(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = WeatherClient.createDefaultCriteria();
		// Null is also returned when the service is missing; with enabledOnly true,
		// getBestProvider returns null if no matching provider is enabled.
		if (manager == null || manager.getBestProvider(criteria, true) == null) {
			return null;
		}
		return criteria;
	}

	private static String get(ContentResolver resolver, String key, String def) {
		String value = Settings.System.getString(resolver, key);
		// Null means the key is absent.
		return value == null ? def : value;
	}
}
