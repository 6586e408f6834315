/*
 * Receives the forecast for the WeatherWidgetProvider widget. A result is saved to the
 * WeatherRepository singleton, then the status is set to succeeded and the widget is redrawn from
 * createViews; a weather or connection error sets the status to failed and redraws.
 */
package app.theme.core;

import android.content.Context;

import app.theme.faded.green.leaves.butterflyonreed.WeatherWidgetProvider;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;

public final class WidgetForecastListener implements WeatherClient.ForecastWeatherEventListener
{
    final Context context;
    
    public WidgetForecastListener(final Context context)
    {
        this.context = context;
    }
    
    public void onWeatherRetrieved(final WeatherForecast weatherForecast)
    {
        // The forecast is stored before the status changes and the views are built, so the redraw
        // follows the saved data.
        WeatherRepository.getInstance(this.context).saveForecast(weatherForecast);
        WeatherWidgetProvider.setState(WeatherWidgetProvider.WeatherStatus.SUCESSED);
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
