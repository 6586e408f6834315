/*
 * Handles the result of a city lookup for the widget driven by WidgetProvider. A found city starts
 * a weather request by its id; an empty result, a weather error or a connection error each set the
 * shared load state and redraw the widget from WidgetProvider.buildRemoteViews.
 */
package app.theme.core;

import android.content.Context;

import app.theme.faded.green.leaves.butterflyonreed.WidgetProvider;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.City;

import java.util.List;

public final class AltWidgetCityListener implements WeatherClient.CityEventListener
{
    final Context context;
    
    public AltWidgetCityListener(final Context context)
    {
        this.context = context;
    }
    
    public void onCityListRetrieved(final List list)
    {
        // The state is marked as succeeded before the list is checked, so an empty result is still
        // drawn as succeeded.
        WidgetProvider.setLoadState(WidgetProvider.LoadState.SUCESSED);
        if (list != null && list.size() > 0)
        {
            // Only the first city of the list is used, and no redraw happens here in this case.
            WidgetProvider.requestWeather(this.context, ((City) list.get(0)).getId());
            return;
        }
        WidgetProvider.updateWidget(this.context, WidgetProvider.buildRemoteViews(this.context));
    }
    
    public void onWeatherError(final WeatherLibException ex)
    {
        WidgetProvider.setLoadState(WidgetProvider.LoadState.FAILED);
        WidgetProvider.updateWidget(this.context, WidgetProvider.buildRemoteViews(this.context));
    }
    
    public void onConnectionError(final Throwable t)
    {
        WidgetProvider.setLoadState(WidgetProvider.LoadState.FAILED);
        WidgetProvider.updateWidget(this.context, WidgetProvider.buildRemoteViews(this.context));
    }
}
