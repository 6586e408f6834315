/*
 * Receives current weather for the WidgetProvider widget. On success it stores the weather in the
 * WeatherRepository singleton, then rebuilds and pushes the widget views; errors also redraw the
 * widget, so it shows whatever state and stored data exist.
 */
package app.theme.core;

import android.content.Context;
import android.widget.RemoteViews;

import app.theme.faded.green.leaves.butterflyonreed.WidgetProvider;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;

public final class AltWidgetCurrentWeatherListener implements WeatherClient.WeatherEventListener
{
    final Context context;
    
    public AltWidgetCurrentWeatherListener(final Context context)
    {
        this.context = context;
    }
    
    public void onWeatherRetrieved(final CurrentWeather currentWeather)
    {
        WidgetProvider.setLoadState(WidgetProvider.LoadState.SUCESSED);
        // Saving comes before building the views, so a build that reads the repository sees this
        // weather.
        WeatherRepository.getInstance(this.context).saveCurrentWeather(currentWeather);
        final RemoteViews remoteViews = WidgetProvider.buildRemoteViews(this.context);
        // A null RemoteViews is skipped here, while the error paths pass the build result straight
        // to updateWidget.
        if (remoteViews != null)
        {
            WidgetProvider.updateWidget(this.context, remoteViews);
        }
    }
    
    public void onWeatherError(final WeatherLibException ex)
    {
        WidgetProvider.setLoadState(WidgetProvider.LoadState.FAILED);
        WidgetProvider.updateWidget(this.context, WidgetProvider.buildRemoteViews(this.context));
    }
    
    public void onConnectionError(final Throwable t)
    {
        // Unlike onWeatherError, the load state is left as it was; only a redraw happens.
        WidgetProvider.updateWidget(this.context, WidgetProvider.buildRemoteViews(this.context));
    }
}
