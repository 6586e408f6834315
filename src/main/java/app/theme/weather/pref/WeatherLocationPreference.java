package app.theme.weather.pref;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;

import app.theme.faded.green.leaves.butterflyonreed.TimeDialog;
import app.theme.weather.R;

/**
 * The weather location, held as "name,id". A click opens the city search; the city picked
 * there comes back as the "set_value" broadcast.
 */
public class WeatherLocationPreference extends Preference {

	private final BroadcastReceiver valueReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String value = intent.getStringExtra("value");
			// When the change listener refuses the value, nothing is persisted and the summary
			// stays.
			if (value != null && callChangeListener(value)) {
				persistString(value);
				setSummary(getLocationName(getContext(), value));
			}
		}
	};
	private boolean registered = false;

	public WeatherLocationPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** "Oslo,42" gives "42"; an empty value or one without an id gives "". */
	public static String getCityId(String value) {
		// "Paris" has no comma and gives "".
		if (TextUtils.isEmpty(value) || value.lastIndexOf(',') < 0) {
			return "";
		}
		// Splits at the last comma and trims, so "Oslo, 42" also gives "42".
		return value.substring(value.lastIndexOf(',') + 1).trim();
	}

	/** The city name of "name,id", or the not-set text when empty. */
	public static String getLocationName(Context context, String value) {
		if (TextUtils.isEmpty(value)) {
			return context.getString(R.string.weather_location_not_set);
		}
		int comma = value.lastIndexOf(',');
		// Without a comma the whole value is the name.
		return comma < 0 ? value : value.substring(0, comma);
	}

	@Override
	protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
		super.onAttachedToHierarchy(preferenceManager);
		// The flag keeps a repeated attach from registering twice, and removal from unregistering
		// a receiver that was never registered.
		if (!registered) {
			getContext().registerReceiver(valueReceiver, new IntentFilter("set_value"));
			registered = true;
		}
	}

	@Override
	protected void onPrepareForRemoval() {
		if (registered) {
			getContext().unregisterReceiver(valueReceiver);
			registered = false;
		}
		super.onPrepareForRemoval();
	}

	@Override
	protected void onClick() {
		getContext().startActivity(new Intent(getContext(), TimeDialog.class));
	}
}
