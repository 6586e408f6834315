/*
 * On a click, shows the preference's title as a long toast and asks WidgetUpdater to refresh all
 * widgets through the application; returns true to mark the click handled.
 */
package app.theme.core;

import android.preference.Preference;
import android.widget.Toast;

import app.theme.faded.green.leaves.butterflyonreed.WidgetConfigActivity;

public class TitleToastClickListener implements Preference.OnPreferenceClickListener
{
    final WidgetConfigActivity activity;
    
    public TitleToastClickListener(final WidgetConfigActivity activity)
    {
        this.activity = activity;
    }
    
    public boolean onPreferenceClick(final Preference preference)
    {
        Toast.makeText(this.activity.getApplicationContext(), preference.getTitle(), Toast.LENGTH_LONG).show();
        WidgetUpdater.updateWidgets(this.activity.getApplication());
        return true;
    }
}
