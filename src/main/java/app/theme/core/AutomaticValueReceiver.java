/*
 * Listens for the "set_automatic_value" broadcast and passes its "value" string extra to
 * WidgetConfigActivity.setAutomaticValue; any other action is ignored. CitySelectListener sends
 * this broadcast with the chosen city name.
 */
package app.theme.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.theme.faded.green.leaves.butterflyonreed.WidgetConfigActivity;

public class AutomaticValueReceiver extends BroadcastReceiver
{
    final WidgetConfigActivity activity;
    
    public AutomaticValueReceiver(final WidgetConfigActivity activity)
    {
        this.activity = activity;
    }
    
    public void onReceive(final Context context, final Intent intent)
    {
        if ("set_automatic_value".equals(intent.getAction()))
        {
            WidgetConfigActivity.setAutomaticValue(activity, intent.getStringExtra("value"));
        }
    }
}
