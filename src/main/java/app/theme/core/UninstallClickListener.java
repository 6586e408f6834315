/*
 * Click handler that reads a package name from a string resource and asks the prompt activity to
 * uninstall that package.
 */
package app.theme.core;

import android.view.View;

import app.theme.R;
import app.theme.faded.green.leaves.butterflyonreed.PromptActivity;

public class UninstallClickListener implements View.OnClickListener {

	final PromptActivity activity;

	public UninstallClickListener(PromptActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		final String pkgName = activity.getResources().getString(
				R.string.intrnal_uninstall_QQ_q_key);
		activity.uninstallPackage(pkgName);
	}
}
