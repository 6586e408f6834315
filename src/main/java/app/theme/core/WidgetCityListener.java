/*
 * Handles a city lookup for the WeatherWidgetProvider widget. A found city starts a weather
 * refresh by its id, while an empty result or a weather or connection error sets the shared status
 * and redraws the widget from createViews.
 */
package app.theme.core;

import android.content.Context;

import app.theme.faded.green.leaves.butterflyonreed.WeatherWidgetProvider;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.City;

import java.util.List;

public final class WidgetCityListener implements WeatherClient.CityEventListener
{
    final Context context;
    
    public WidgetCityListener(final Context context)
    {
        this.context = context;
    }
    
    public void onCityListRetrieved(final List list)
    {
        // The status is marked succeeded before the list is checked, so an empty result still
        // redraws as succeeded.
        WeatherWidgetProvider.setState(WeatherWidgetProvider.WeatherStatus.SUCESSED);
        if (list != null && list.size() > 0)
        {
            // Only the first city is used, and no redraw happens here in that case.
            WeatherWidgetProvider.refreshWeather(this.context, ((City) list.get(0)).getId());
            return;
        }
        WeatherWidgetProvider.updateWidget(this.context, WeatherWidgetProvider.createViews(this.context));
    }
    
    public void onWeatherError(final WeatherLibException ex)
    {
        WeatherWidgetProvider.setState(WeatherWidgetProvider.WeatherStatus.FAILED);
        WeatherWidgetProvider.updateWidget(this.context, WeatherWidgetProvider.createViews(this.context));
    }
    
    public void onConnectionError(final Throwable t)
    {
        WeatherWidgetProvider.setState(WeatherWidgetProvider.WeatherStatus.FAILED);
        WeatherWidgetProvider.updateWidget(this.context, WeatherWidgetProvider.createViews(this.context));
    }
}
