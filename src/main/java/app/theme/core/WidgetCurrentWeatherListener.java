/*
 * Receives current weather for the WeatherWidgetProvider widget. A result sets the status to
 * succeeded, is stored in the WeatherRepository singleton and then drawn, while errors also redraw
 * so the widget shows the current status.
 */
package app.theme.core;

import android.content.Context;
import android.widget.RemoteViews;

import app.theme.faded.green.leaves.butterflyonreed.WeatherWidgetProvider;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;

public final class WidgetCurrentWeatherListener implements WeatherClient.WeatherEventListener
{
    final Context context;
    
    public WidgetCurrentWeatherListener(final Context context)
    {
        this.context = context;
    }
    
    public void onWeatherRetrieved(final CurrentWeather currentWeather)
    {
        WeatherWidgetProvider.setState(WeatherWidgetProvider.WeatherStatus.SUCESSED);
        // Stored before createViews, so a build that reads the repository sees this weather.
        WeatherRepository.getInstance(this.context).saveCurrentWeather(currentWeather);
        final RemoteViews remoteViews = WeatherWidgetProvider.createViews(this.context);
        // A null view set is skipped here, while the error paths pass the build result on
        // unchecked.
        if (remoteViews != null)
        {
            WeatherWidgetProvider.updateWidget(this.context, remoteViews);
        }
    }
    
    public void onWeatherError(final WeatherLibException ex)
    {
        WeatherWidgetProvider.setState(WeatherWidgetProvider.WeatherStatus.FAILED);
        WeatherWidgetProvider.updateWidget(this.context, WeatherWidgetProvider.createViews(this.context));
    }
    
    public void onConnectionError(final Throwable t)
    {
        // The status is left as it was; only a redraw happens.
        WeatherWidgetProvider.updateWidget(this.context, WeatherWidgetProvider.createViews(this.context));
    }
}
