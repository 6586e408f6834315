/*
 * Forwards a preference click to the static WidgetConfigActivity.performAction for the stored
 * activity, and returns true so the click counts as handled.
 */
package app.theme.core;

import android.preference.Preference;

import app.theme.faded.green.leaves.butterflyonreed.WidgetConfigActivity;

public class ActionPreferenceClickListener implements
		Preference.OnPreferenceClickListener {
	final WidgetConfigActivity activity;

	public ActionPreferenceClickListener(WidgetConfigActivity activity) {
		this.activity = activity;
	}

	public boolean onPreferenceClick(final Preference preference) {
		WidgetConfigActivity.performAction(activity);
		return true;
	}
}
