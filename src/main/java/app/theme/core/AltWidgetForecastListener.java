package app.theme.core;

import android.content.Context;

import app.theme.faded.green.leaves.butterflyonreed.AltWeatherWidgetProvider;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;

/**
 * Saves a forecast for the other widget and redraws it; errors mark it failed.
 */
public final class AltWidgetForecastListener implements WeatherClient.ForecastWeatherEventListener
{
    final Context context;
    
    public AltWidgetForecastListener(final Context context)
    {
        this.context = context;
    }
    
    public void onWeatherRetrieved(final WeatherForecast weatherForecast)
    {
        // Saved first so the redraw shows the new forecast.
        WeatherRepository.getInstance(this.context).saveForecast(weatherForecast);
        AltWeatherWidgetProvider.setLoadState(AltWeatherWidgetProvider.LoadState.SUCESSED);
        AltWeatherWidgetProvider.updateWidget(this.context, AltWeatherWidgetProvider.buildRemoteViews(this.context));
    }
    
    public void onWeatherError(final WeatherLibException ex)
    {
        // Both error kinds set FAILED before redrawing.
        AltWeatherWidgetProvider.setLoadState(AltWeatherWidgetProvider.LoadState.FAILED);
        AltWeatherWidgetProvider.updateWidget(this.context, AltWeatherWidgetProvider.buildRemoteViews(this.context));
    }
    
    public void onConnectionError(final Throwable t)
    {
        AltWeatherWidgetProvider.setLoadState(AltWeatherWidgetProvider.LoadState.FAILED);
        AltWeatherWidgetProvider.updateWidget(this.context, AltWeatherWidgetProvider.buildRemoteViews(this.context));
    }
}
