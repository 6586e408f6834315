/*
 * Fills the TimeDialog's adapter with the cities a lookup returns, replacing the previous entries
 * and then notifying the list. Weather and connection errors are ignored, so the list keeps its
 * old contents.
 */
package app.theme.core;

import app.theme.faded.green.leaves.butterflyonreed.TimeDialog;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;

import java.util.List;

public class CityListUpdater implements WeatherClient.CityEventListener
{
    final TimeDialog dialog;
    
    public CityListUpdater(TimeDialog dialog)
    {
        this.dialog = dialog;
    }
    
    public void onCityListRetrieved(final List list)
    {
        TimeDialog.getAdapter(dialog).clear();
        TimeDialog.getAdapter(dialog).addAll(list);
        TimeDialog.getAdapter(dialog).notifyDataSetChanged();
    }
    
    public void onWeatherError(final WeatherLibException ex)
    {
    }
    
    public void onConnectionError(final Throwable t)
    {
    }
}
