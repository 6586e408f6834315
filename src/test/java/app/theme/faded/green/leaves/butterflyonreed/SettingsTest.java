/*
 * Tests WidgetConfigActivity's preference screen for widget id 7 and the TimeDialog city search,
 * reading stored values back through WeatherSettings on the content resolver. Each test starts
 * from a freshly set-up activity, and the helpers click preferences by key through the list
 * adapter and drain the main looper so that dialogs, toasts and stored settings are in place
 * before the asserts. City search results appear only after the typed text has stayed unchanged
 * for 500 ms of looper time. Location answers depend on StubServer and on the location providers
 * the test enables.
 */
package app.theme.faded.green.leaves.butterflyonreed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.theme.core.WeatherSettings;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private Application app;
	private WidgetConfigActivity activity;

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	@Before
	public void openSettings() {
		app = RuntimeEnvironment.getApplication();
		// Widget id 7 is passed in so that confirming can be checked for returning it.
		Intent intent = new Intent(app, WidgetConfigActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
		activity = Robolectric.buildActivity(WidgetConfigActivity.class, intent).setup().get();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(String key) {
		ListView list = activity.getListView();
		// Scans every row and clicks each one whose preference key matches, passing the position
		// as both position and id; an unknown key clicks nothing and fails nowhere here.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
				list.performItemClick(null, i, i);
			}
		}
		idle();
	}

	private CharSequence summary(String key) {
		return activity.findPreference(key).getSummary();
	}

	/** Opens the city search from the location preference and types text into it. */
	private TimeDialog search(String text) {
		click("location");
		// The location click starts TimeDialog; building it from the recorded intent gives it the
		// same extras.
		TimeDialog dialog = Robolectric.buildActivity(TimeDialog.class, shadowOf(app).getNextStartedActivity()).setup().get();
		type(dialog, text);
		return dialog;
	}

	private static ListView type(TimeDialog dialog, String text) {
		((EditText) dialog.findViewById(R.id.time_dialog_input)).setText(text);
		// 500 ms is the shortest wait after which results are listed: at 499 ms the list is still
		// empty.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return (ListView) dialog.findViewById(R.id.time_dialog_list);
	}

	private void deviceAt(double lat, double lon) {
		ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lon);
		// The fix is enabled on GPS and stamped with SystemClock.elapsedRealtime before being set
		// as last known.
		here.setTime(SystemClock.elapsedRealtime());
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	@Test
	public void settingsStoreUnitAndFrequencyRefreshAndConfirm() {
		Preference unit = activity.findPreference("temp_unit");
		// The unit starts as F; each click toggles between C and F, and the icon follows.
		assertEquals(R.drawable.temp_unit_f, shadowOf(unit.getIcon()).getCreatedFromResId());
		click("temp_unit");
		assertEquals("C", WeatherSettings.getTempUnit(app.getContentResolver()));
		assertEquals(R.drawable.temp_unit_c, shadowOf(unit.getIcon()).getCreatedFromResId());
		click("temp_unit");
		assertEquals("F", WeatherSettings.getTempUnit(app.getContentResolver()));
		assertEquals(R.drawable.temp_unit_f, shadowOf(unit.getIcon()).getCreatedFromResId());

		click("sync_frequency");
		// Item 2 stores "60", shows "Every hour" and reschedules the repeating alarm at 60 × 60
		// 000 = 3 600 000 ms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		idle();
		assertEquals("60", WeatherSettings.getSyncFrequency(app.getContentResolver()));
		assertEquals("Every hour", summary("sync_frequency"));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertEquals(3600000L, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());

		click("refresh");
		// Refresh only shows a toast here.
		assertEquals("Refresh weather", ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.config_confirm).performClick();
		// Confirm returns RESULT_OK with widget id 7 and finishes.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void citySearchListsMatchesAfterDelayAndStoresPick() {
		click("location");
		TimeDialog dialog = Robolectric.buildActivity(TimeDialog.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// typing on within the 500 ms searches the final text
		((EditText) dialog.findViewById(R.id.time_dialog_input)).setText("x");
		// The second edit comes 100 ms after the first, so the first text never reaches the 500 ms
		// mark.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		((EditText) dialog.findViewById(R.id.time_dialog_input)).setText("lon");
		ListView list = (ListView) dialog.findViewById(R.id.time_dialog_list);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
		assertEquals(0, list.getCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(1, list.getCount());
		// A row reads "name, country"; the pick stores "name,id" and the summary shows the name
		// only.
		assertEquals("London, GB", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

		shadowOf(list).performItemClick(0);
		idle();
		assertEquals("London,2643743", WeatherSettings.getLocation(app.getContentResolver()));
		assertEquals("London", summary("location"));
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void automaticLocationStoresNearestCity() {
		// A fix at 48.80, 2.30 resolves to Paris,2988507, and the last toast is cancelled once the
		// city is stored.
		deviceAt(48.80, 2.30);
		click("automatic_location");
		assertEquals("Paris,2988507", WeatherSettings.getLocation(app.getContentResolver()));
		assertEquals("Paris", summary("location"));
		assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
	}

	@Test
	public void citySearchWithNoMatchOrEmptyTextListsNothing() {
		TimeDialog dialog = search("Lon");
		assertEquals(1, ((ListView) dialog.findViewById(R.id.time_dialog_list)).getCount());
		// "Xyz" matches nothing and empty text lists nothing rather than every city.
		assertEquals(0, type(dialog, "Xyz").getCount());
		assertEquals(1, type(dialog, "Lon").getCount());
		assertEquals(0, type(dialog, "").getCount());
	}

	@Test
	public void failuresLeaveTheLocationAndSayWhy() throws Exception {
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With every provider disabled, automatic location only shows "No location".
		for (String provider : manager.getAllProviders()) {
			shadowOf(manager).setProviderEnabled(provider, false);
		}
		click("automatic_location");
		assertEquals("No location", ShadowToast.getTextOfLatestToast());

		deviceAt(48.80, 2.30);
		TimeDialog dialog = search("Lon");
		// With the server stopped, typing "Par" still lists one row, while automatic location
		// reports "No network".
		StubServer.stop();
		try {
			assertEquals(1, type(dialog, "Par").getCount());
			click("automatic_location");
			assertEquals("No network", ShadowToast.getTextOfLatestToast());
		} finally {
			// The server is restarted even if an assert fails, so later tests can still reach it.
			StubServer.start();
		}
		// After both failures the stored location is still empty.
		assertEquals("", WeatherSettings.getLocation(app.getContentResolver()));
	}
}
