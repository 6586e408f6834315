/*
 * Applies a changed weather setting: it updates the preference's summary and writes the value to
 * WeatherSettings through the activity's content resolver. List preferences show the chosen
 * entry's label, store the sync frequency and reschedule syncing; a location preference shows the
 * location's name; any other shows the raw value. Returning true lets the new value be kept.
 */
package app.theme.core;

import android.preference.ListPreference;
import android.preference.Preference;

import app.theme.faded.green.leaves.butterflyonreed.WidgetConfigActivity;
import app.theme.weather.pref.WeatherLocationPreference;

public class PreferenceChangeListener implements Preference.OnPreferenceChangeListener
{
    final WidgetConfigActivity activity;
    
    public PreferenceChangeListener(final WidgetConfigActivity activity)
    {
        this.activity = activity;
    }
    
    public boolean onPreferenceChange(final Preference preference, final Object newValue)
    {
        if (preference.getKey().equals("sync_frequency"))
        {
            final String value = newValue.toString();
            if (!preference.getSharedPreferences().getString("sync_frequency", "-1").equals(value))
            {}
        }
        if (preference instanceof ListPreference)
        {
            final ListPreference listPreference = (ListPreference)preference;
            final String value = newValue.toString();
            // findIndexOfValue gives -1 for a value not in the list, which selects the "null"
            // summary below.
            int index = listPreference.findIndexOfValue(value);
            CharSequence summary;
            if (index >= 0)
            {
                summary = listPreference.getEntries()[index];
            }
            else
            {
                summary = "null";
            }
            preference.setSummary(summary);
            listPreference.setValueIndex(index);
            WeatherSettings.setSyncFrequency(this.activity.getContentResolver(), value);
            // Every ListPreference reaches this branch, so any list change is written as the sync
            // frequency and triggers a reschedule.
            SyncScheduler.reschedule(this.activity);
        }
        else if (preference instanceof WeatherLocationPreference)
        {
            final String value = newValue.toString();
            preference.setSummary(WeatherLocationPreference.getLocationName(this.activity.getApplicationContext(), value));
            WeatherSettings.setLocation(this.activity.getContentResolver(), value);
        }
        else
        {
            preference.setSummary(newValue.toString());
        }
        return true;
    }
}
