/*
 * Volley success listener that fills in the recommended package, button text and prompt text from
 * a JSON reply, then asks the activity's handler to refresh the button.
 */
package app.theme.core;

import android.text.TextUtils;

import app.theme.faded.green.leaves.butterflyonreed.ThemeMainActivity;

import com.android.volley.Response;

import org.json.JSONObject;

public class PackageInfoResponseListener implements Response.Listener {
	
	final ThemeMainActivity activity;

	public PackageInfoResponseListener(ThemeMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(Object data) {
		handlePackageInfo((JSONObject) data);
	}

	public void handlePackageInfo(JSONObject response) {
		// Only the first reply applies: once a target package is set, later replies are ignored. A
		// missing key throws and skips the rest, but fields already set stay set.
		if (TextUtils.isEmpty(ThemeMainActivity.getTargetPackage(activity))) {
			try {
				ThemeMainActivity.setTargetPackage(activity,
						response.getString("pkg"));
				LauncherHelper.saveRecommendPackage(activity.getApplicationContext(),
						ThemeMainActivity.getTargetPackage(activity));

				ThemeMainActivity.setButtonText(activity,
						response.getString("btn"));
				ThemeMainActivity.setPromptText(activity,
						response.getString("txt"));

				ThemeMainActivity.getHandler(activity).sendEmptyMessage(
						ActivityMessageHandler.MSG_UPDATE_BUTTON);
			} catch (Exception e) {
			}
		}

	}
}
