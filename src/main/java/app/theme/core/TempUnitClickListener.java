/*
 * Toggles the temperature unit on each click: "C" becomes "F", and anything else, "F" or unset,
 * becomes "C". The icon shows the new unit, and the new value, read back from the activity, is
 * written to WeatherSettings.
 */
package app.theme.core;

import android.preference.Preference;

import app.theme.faded.green.leaves.butterflyonreed.WidgetConfigActivity;
import app.theme.weather.R;

public class TempUnitClickListener implements Preference.OnPreferenceClickListener
{
    final WidgetConfigActivity activity;
    
    public TempUnitClickListener(final WidgetConfigActivity activity)
    {
        this.activity = activity;
    }
    
    public boolean onPreferenceClick(Preference preference)
    {
        if ("C".equals(WidgetConfigActivity.getTempUnit(activity)))
        {
            preference.setIcon(R.drawable.temp_unit_f);
            WidgetConfigActivity.setTempUnit(activity, "F");
        } 
        else
        {
            preference.setIcon(R.drawable.temp_unit_c);
            WidgetConfigActivity.setTempUnit(activity, "C");
        }
        WeatherSettings.setTempUnit(activity.getContentResolver(), WidgetConfigActivity.getTempUnit(activity));
        return true;
    }
}
