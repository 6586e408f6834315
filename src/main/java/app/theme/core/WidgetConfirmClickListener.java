/*
 * Finishes widget configuration: the confirm click sets the activity result, asks WidgetUpdater to
 * refresh the widgets, then closes the activity. The result is set before finish so the host
 * receives it along with the widget id.
 */
package app.theme.core;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.theme.faded.green.leaves.butterflyonreed.WidgetConfigActivity;

public class WidgetConfirmClickListener implements View.OnClickListener
{
    final WidgetConfigActivity activity;
    
    public WidgetConfirmClickListener(final WidgetConfigActivity activity)
    {
        this.activity = activity;
    }
    
    public void onClick(final View view)
    {
        if (WidgetConfigActivity.getAppWidgetId(activity) == 0);
        // The widget id goes back with the OK result.
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("appWidgetId", WidgetConfigActivity.getAppWidgetId(activity)));
        WidgetUpdater.updateWidgets(activity.getApplication());
        activity.finish();
    }
}
