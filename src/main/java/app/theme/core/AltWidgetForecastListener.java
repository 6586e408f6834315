/*
 * Receives the forecast for the WidgetProvider widget. A result is saved to the WeatherRepository
 * singleton, then the load state is set to succeeded and the widget is redrawn; a weather or
 * connection error sets the state to failed and redraws.
 */
package app.theme.core;

import android.content.Context;

import app.theme.faded.green.leaves.butterflyonreed.WidgetProvider;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;

public final class AltWidgetForecastListener implements WeatherClient.ForecastWeatherEventListener
{
    final Context context;
    
    public AltWidgetForecastListener(final Context context)
    {
        this.context = context;
    }
    
    public void onWeatherRetrieved(final WeatherForecast weatherForecast)
    {
        // The forecast is stored before the state changes and the views are built, so the redraw
        // follows the saved data.
        WeatherRepository.getInstance(this.context).saveForecast(weatherForecast);
        WidgetProvider.setLoadState(WidgetProvider.LoadState.SUCESSED);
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
