package app.theme.core;

import app.theme.R;

/**
 * Picks the condition text for an openweathermap condition by its weather id group.
 */
public class WeatherTextMapper {

	/**
	 * The order must match the group indices: seven entries, indexed 0 to 6.
	 */
	private static final int[] TEXTS = {R.string.weather_cond_thunder, R.string.weather_cond_drizzle,
			R.string.weather_cond_rain, R.string.weather_cond_snow, R.string.weather_cond_mist,
			R.string.weather_cond_clear, R.string.weather_cond_clouds};

	/**
	 * Only the weather id decides the text.
	 */
	public static int getTextResId(String condition, int weatherId) {
		return TEXTS[WeatherIconMapper.group(weatherId)];
	}
}
