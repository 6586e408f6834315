/*
 * Counts enabled widgets in a static field shared across the process; each enable adds one and
 * logs, each disable subtracts one and logs. When the count drops to zero or below, it is reset to
 * 0 and WidgetUpdateService is stopped.
 */
package app.theme.core;

import android.content.Context;
import android.util.Log;

import app.theme.faded.green.leaves.butterflyonreed.WidgetUpdateService;

public class WidgetCounter
{
    private static int enabledCount;
    
    static
    {
        enabledCount = 0;
    }
    
    public static void onWidgetEnabled(final Context context)
    {
        ++enabledCount;
        Log.i("WhXHIvWzService", "onWidgetEnabled count: " + enabledCount);
    }
    
    public static void onWidgetDisabled(final Context context)
    {
        --enabledCount;
        Log.i("WhXHIvWzService", "onWidgetDisabled count: " + enabledCount);
        if (enabledCount <= 0)
        {
            WidgetCounter.enabledCount = 0;
            WidgetUpdateService.stop(context);
        }
    }
}
