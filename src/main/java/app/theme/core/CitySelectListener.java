/*
 * Turns a city lookup into the chosen location. The first match's name is broadcast as
 * "set_automatic_value", limited to this app's package, which AutomaticValueReceiver hands to the
 * config activity, and it is saved with its id as the weather location. Empty results and errors
 * show a message instead.
 */
package app.theme.core;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.theme.faded.green.leaves.butterflyonreed.TimeDialog;
import app.theme.weather.R;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.City;

import java.util.List;

public class CitySelectListener implements WeatherClient.CityEventListener
{
    final TimeDialog.DialogHelper helper;
    final Toast toast;
    final Context context;
    
    public CitySelectListener(final TimeDialog.DialogHelper helper, final Toast toast, final Context context)
    {
        this.helper = helper;
        this.toast = toast;
        this.context = context;
    }
    
    public void onCityListRetrieved(final List list)
    {
        // A null or empty list counts as no data; the toast is not cancelled and nothing is saved.
        if (list == null || list.size() <= 0)
        {
            TimeDialog.DialogHelper.showMessage(context, R.string.weather_no_data);
            return;
        }
        
        toast.cancel();
        Intent intent = new Intent("set_automatic_value").putExtra("value", ((City) list.get(0)).getName());
        intent = intent.setPackage(context.getPackageName());
        helper.getContext().sendBroadcast(intent);
        // The location is stored as "name,id", so a city named Rome with id 123 becomes
        // "Rome,123".
        WeatherSettings.setLocation(context.getContentResolver(), ((City) list.get(0)).getName() + "," + ((City) list.get(0)).getId());
    }
    
    public void onWeatherError(final WeatherLibException ex)
    {
        TimeDialog.DialogHelper.showMessage(context, R.string.weather_no_data);
    }
    
    public void onConnectionError(final Throwable t)
    {
        TimeDialog.DialogHelper.showMessage(context, R.string.weather_no_network);
    }
}
