package app.theme.core;

import android.preference.ListPreference;
import android.preference.Preference;

import app.theme.faded.green.leaves.butterflyonreed.WidgetConfigActivity;
import app.theme.weather.pref.WeatherLocationPreference;

/**
 * Keeps summaries in step with new preference values and stores the weather settings.
 */
public class PreferenceChangeListener implements Preference.OnPreferenceChangeListener
{
    final WidgetConfigActivity activity;
    
    public PreferenceChangeListener(final WidgetConfigActivity activity)
    {
        this.activity = activity;
    }
    
    public boolean onPreferenceChange(final Preference preference, final Object o)
    {
        if (preference.getKey().equals("sync_frequency"))
        {
            final String string = o.toString();
            if (!preference.getSharedPreferences().getString("sync_frequency", "-1").equals(string))
            {}
        }
        if (preference instanceof ListPreference)
        {
            final ListPreference listPreference = (ListPreference)preference;
            final String string2 = o.toString();
            int index = listPreference.findIndexOfValue(string2);
            CharSequence s;
            // A value missing from the list's values gets the text "null" as summary.
            if (index >= 0)
            {
                s = listPreference.getEntries()[index];
            }
            else
            {
                s = "null";
            }
            preference.setSummary(s);
            // With index -1 this passes an index outside the entries array.
            listPreference.setValueIndex(index);
            // The raw value string is stored, not the label shown, and sync is then rescheduled.
            WeatherSettings.setSyncFrequency(this.activity.getContentResolver(), string2);
            SyncScheduler.reschedule(this.activity);
        }
        else if (preference instanceof WeatherLocationPreference)
        {
            final String string3 = o.toString();
            // The summary shows a readable name, while the raw value string is stored.
            preference.setSummary(WeatherLocationPreference.getLocationName(this.activity.getApplicationContext(), string3));
            WeatherSettings.setLocation(this.activity.getContentResolver(), string3);
        }
        else
        {
            preference.setSummary(o.toString());
        }
        // Always accepts the change, so the preference saves the new value.
        return true;
    }
}
