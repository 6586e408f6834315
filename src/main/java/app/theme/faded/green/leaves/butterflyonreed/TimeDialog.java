/*
 * Lets the user pick a weather city. Text changes go to TimeInputWatcher, and handleText sends
 * non-empty text to the shared client's searchCity with a CityListUpdater. A list click goes to
 * TimeSelectListener, and getValue gives the picked entry as "name,id". DialogHelper takes the
 * other route: it searches for the city at the device position and hands it to CitySelectListener.
 */
package app.theme.faded.green.leaves.butterflyonreed;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.theme.core.CityListUpdater;
import app.theme.core.CitySelectListener;
import app.theme.core.TextMessageHandler;
import app.theme.core.TimeInputWatcher;
import app.theme.core.TimeSelectListener;
import app.theme.core.WeatherRepository;
import app.theme.core.WeatherSettings;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.LocationProviderNotFoundException;
import com.survivingwithandroid.weather.lib.model.City;

/**
 * City search: the typed text is searched 500 ms later, a picked city goes out as "name,id".
 */
public class TimeDialog extends Activity {

	private TextMessageHandler searchHandler;
	private CityAdapter adapter;
	/**
	 * Set only through setSelected; nothing in this class reads it.
	 */
	private boolean selected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_dialog);
		searchHandler = new TextMessageHandler(this);
		adapter = new CityAdapter(this);
		((EditText) findViewById(R.id.time_dialog_input)).addTextChangedListener(new TimeInputWatcher(this));
		ListView list = (ListView) findViewById(R.id.time_dialog_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new TimeSelectListener(this));
	}

	@Override
	protected void onDestroy() {
		// Removes pending what-0 messages from the search handler so none is handled after the
		// activity is destroyed.
		searchHandler.removeMessages(0);
		super.onDestroy();
	}

	public static TextMessageHandler getSearchHandler(TimeDialog dialog) {
		return dialog.searchHandler;
	}

	public static CityAdapter getAdapter(TimeDialog dialog) {
		return dialog.adapter;
	}

	public static void setSelected(TimeDialog dialog, boolean selected) {
		dialog.selected = selected;
	}

	public static void handleText(TimeDialog dialog, String text) {
		// Null or empty text starts no search and leaves the previous results in the list.
		if (TextUtils.isEmpty(text)) {
			return;
		}
		WeatherClient client = WeatherRepository.getInstance(dialog).getClient();
		// With no client, because the builder failed, the text is ignored without any message and
		// the list stays as it was.
		if (client != null) {
			client.searchCity(text, new CityListUpdater(dialog));
		}
	}

	/** Cities shown as "name, country". */
	public static class CityAdapter extends ArrayAdapter<City> {

		CityAdapter(Context context) {
			super(context, android.R.layout.simple_list_item_1);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the simple_list_item_1 TextView that ArrayAdapter inflates and only replaces
			// its text.
			TextView view = (TextView) super.getView(position, convertView, parent);
			City city = getItem(position);
			view.setText(city.getName() + ", " + city.getCountry());
			return view;
		}

		public String getValue(int position) {
			City city = getItem(position);
			// The id follows the last comma, so WeatherLocationPreference.getCityId reads it back
			// even when the name contains commas. Example: Paris with id 2988507 gives
			// "Paris,2988507".
			return city.getName() + "," + city.getId();
		}
	}

	/** The city of the device location, answered by CitySelectListener. */
	public static class DialogHelper {

		private final Context context;

		public DialogHelper(Context context) {
			this.context = context;
		}

		public Context getContext() {
			return context;
		}

		public static void showMessage(Context context, int resId) {
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
		}

		public void searchLocation() {
			// The repository is keyed by the application context, so this lookup gets the same
			// instance as the other callers.
			Context appContext = context.getApplicationContext();
			Criteria criteria = WeatherSettings.getLocationProvider(appContext);
			// Null means no location provider is enabled, so the search is never started.
			if (criteria == null) {
				showMessage(appContext, R.string.weather_no_location);
				return;
			}
			WeatherClient client = WeatherRepository.getInstance(appContext).getClient();
			if (client == null) {
				showMessage(appContext, R.string.weather_no_data);
				return;
			}
			// This long toast is handed to CitySelectListener together with this helper and the
			// application context.
			Toast toast = Toast.makeText(appContext, R.string.config_searching, Toast.LENGTH_LONG);
			toast.show();
			try {
				client.searchCityByLocation(criteria, new CitySelectListener(this, toast, appContext));
			} catch (LocationProviderNotFoundException e) {
				// The failure is thrown during the call itself, so the searching toast is hidden
				// before the no-location message appears.
				toast.cancel();
				showMessage(appContext, R.string.weather_no_location);
			}
		}
	}
}
