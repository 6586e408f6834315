/*
 * Builds the weather preference screen and fills each entry from WeatherSettings: the unit icon,
 * the sync frequency value and summary, and the name of the stored location. Clicks and changes go
 * to separate listener classes, which reach back through the static accessors. The
 * automatic-location item runs the device position search through TimeDialog.DialogHelper. While
 * the screen is resumed, an AutomaticValueReceiver listens for "set_automatic_value", and
 * setAutomaticValue writes the found name into the location summary.
 */
package app.theme.faded.green.leaves.butterflyonreed;

import android.appwidget.AppWidgetManager;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import app.theme.core.ActionPreferenceClickListener;
import app.theme.core.AutomaticValueReceiver;
import app.theme.core.PreferenceChangeListener;
import app.theme.core.TempUnitClickListener;
import app.theme.core.TitleToastClickListener;
import app.theme.core.WeatherSettings;
import app.theme.core.WidgetConfirmClickListener;
import app.theme.weather.pref.WeatherLocationPreference;

/**
 * Weather settings, also the widgets' configure activity: unit, sync frequency, location,
 * automatic location, refresh and a confirm button that returns the widget id.
 */
public class WidgetConfigActivity extends PreferenceActivity {

	private int appWidgetId;
	private String tempUnit;
	private Preference locationPreference;
	private AutomaticValueReceiver automaticValueReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_activity);
		addPreferencesFromResource(R.xml.weather_preferences);
		// INVALID_APPWIDGET_ID when no widget id came with the intent; getAppWidgetId returns it
		// unchanged.
		appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		automaticValueReceiver = new AutomaticValueReceiver(this);

		// Cached copy of the stored unit. Any value other than "C", including the "F" default,
		// gives the F icon, and the static accessors let listeners read or replace it.
		tempUnit = WeatherSettings.getTempUnit(getContentResolver());
		Preference unit = findPreference(getString(R.string.pref_key_temp_unit));
		unit.setIcon("C".equals(tempUnit) ? R.drawable.temp_unit_c : R.drawable.temp_unit_f);
		unit.setOnPreferenceClickListener(new TempUnitClickListener(this));

		ListPreference sync = (ListPreference) findPreference("sync_frequency");
		sync.setValue(WeatherSettings.getSyncFrequency(getContentResolver()));
		// The summary shows the entry label that matches the stored minutes. A stored value
		// missing from the list makes getEntry null and leaves the summary empty.
		sync.setSummary(sync.getEntry());
		sync.setOnPreferenceChangeListener(new PreferenceChangeListener(this));

		locationPreference = findPreference("location");
		// An empty stored location shows the not-set text, while "Paris,2988507" shows "Paris".
		locationPreference.setSummary(WeatherLocationPreference.getLocationName(getApplicationContext(), WeatherSettings.getLocation(getContentResolver())));
		locationPreference.setOnPreferenceChangeListener(new PreferenceChangeListener(this));

		findPreference("automatic_location").setOnPreferenceClickListener(new ActionPreferenceClickListener(this));
		findPreference("refresh").setOnPreferenceClickListener(new TitleToastClickListener(this));
		findViewById(R.id.config_confirm).setOnClickListener(new WidgetConfirmClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume and unregistered in onPause so the two calls stay balanced; a
		// broadcast sent while the screen is paused is not received.
		registerReceiver(automaticValueReceiver, new IntentFilter("set_automatic_value"));
	}

	@Override
	protected void onPause() {
		unregisterReceiver(automaticValueReceiver);
		super.onPause();
	}

	public static void performAction(WidgetConfigActivity activity) {
		new TimeDialog.DialogHelper(activity).searchLocation();
	}

	public static int getAppWidgetId(WidgetConfigActivity activity) {
		return activity.appWidgetId;
	}

	public static String getTempUnit(WidgetConfigActivity activity) {
		return activity.tempUnit;
	}

	public static void setTempUnit(WidgetConfigActivity activity, String unit) {
		activity.tempUnit = unit;
	}

	public static void setAutomaticValue(WidgetConfigActivity activity, String name) {
		// Changes only the displayed summary; nothing here stores the value.
		activity.locationPreference.setSummary(name);
	}
}
