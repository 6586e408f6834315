/*
 * Builds one weatherlib client for the process, using the standard HTTP client and the
 * openweathermap provider, and keeps the last current weather and forecast handed to it in memory
 * only. Callers get the shared instance through getInstance, send requests through getClient and
 * store results with the save methods. The getters return null until something is saved.
 */
package app.theme.core;

import android.content.Context;
import android.util.Log;

import com.survivingwithandroid.weather.lib.StandardHttpClient;
import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.exception.WeatherProviderInstantiationException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;
import com.survivingwithandroid.weather.lib.provider.openweathermap.OpenweathermapProviderType;

/**
 * One weatherlib client for the application, and the last weather it returned, kept in memory.
 */
public class WeatherRepository {

	/**
	 * Replaced whenever getInstance is given a different application context, which also drops any
	 * saved weather.
	 */
	private static WeatherRepository instance;

	private final Context appContext;
	private final WeatherConfig config = new WeatherConfig();
	/**
	 * Stays null when the builder throws WeatherProviderInstantiationException, so every caller
	 * has to check it before making a request.
	 */
	private WeatherClient client;
	private CurrentWeather currentWeather;
	private WeatherForecast forecast;

	private WeatherRepository(Context appContext) {
		this.appContext = appContext;
		try {
			client = new WeatherClient.ClientBuilder().attach(appContext)
					.httpClient(StandardHttpClient.class)
					.provider(new OpenweathermapProviderType())
					.config(config)
					.build();
		} catch (WeatherProviderInstantiationException e) {
			Log.w("WeatherRepository", "weather client not available", e);
		}
	}

	/** One instance per application object, that is per process. */
	public static synchronized WeatherRepository getInstance(Context context) {
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.appContext != appContext) {
			instance = new WeatherRepository(appContext);
		}
		return instance;
	}

	/** Null when the client could not be built. */
	public WeatherClient getClient() {
		return client;
	}

	public WeatherConfig getConfig() {
		return config;
	}

	public CurrentWeather getCurrentWeather() {
		return currentWeather;
	}

	public void saveCurrentWeather(CurrentWeather currentWeather) {
		this.currentWeather = currentWeather;
	}

	public WeatherForecast getForecast() {
		return forecast;
	}

	public void saveForecast(WeatherForecast forecast) {
		this.forecast = forecast;
	}
}
