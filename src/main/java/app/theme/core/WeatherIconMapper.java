package app.theme.core;

import app.theme.R;

/**
 * Picks the icon for an openweathermap condition by its weather id group.
 */
public class WeatherIconMapper {

	static final int THUNDER = 0;
	static final int DRIZZLE = 1;
	static final int RAIN = 2;
	static final int SNOW = 3;
	static final int MIST = 4;
	static final int CLEAR = 5;
	static final int CLOUDS = 6;

	/**
	 * The order must match the constants 0 to 6 above.
	 */
	private static final int[] ICONS = {R.drawable.weather_icon_thunder, R.drawable.weather_icon_drizzle,
			R.drawable.weather_icon_rain, R.drawable.weather_icon_snow, R.drawable.weather_icon_mist,
			R.drawable.weather_icon_clear, R.drawable.weather_icon_clouds};

	/**
	 * Every id yields an icon, since group never leaves the range 0 to 6.
	 */
	public static int getIconResId(String condition, int weatherId) {
		return ICONS[group(weatherId)];
	}

	/** The id group: 2xx, 3xx, 5xx, 6xx, 7xx, 800; 80x and any other id count as clouds. */
	static int group(int weatherId) {
		if (weatherId >= 200 && weatherId < 300) return THUNDER;
		if (weatherId >= 300 && weatherId < 400) return DRIZZLE;
		if (weatherId >= 500 && weatherId < 600) return RAIN;
		if (weatherId >= 600 && weatherId < 700) return SNOW;
		if (weatherId >= 700 && weatherId < 800) return MIST;
		if (weatherId == 800) return CLEAR;
		return CLOUDS;
	}
}
