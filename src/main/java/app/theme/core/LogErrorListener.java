/*
 * Volley error listener for the activity's requests; every failure only writes one fixed log line,
 * without the error's details.
 */
package app.theme.core;

import app.theme.faded.green.leaves.butterflyonreed.ThemeMainActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class LogErrorListener implements Response.ErrorListener {
	
	final ThemeMainActivity activity;

	public LogErrorListener(ThemeMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		LogUtil.log("xlb", "onErrorResponse:");
	}
}
