/*
 * Click handler for a button inside an AlertDialog: it dismisses the dialog first, then finishes
 * the prompt activity that owns it.
 */
package app.theme.core;

import android.app.AlertDialog;
import android.view.View;

import app.theme.faded.green.leaves.butterflyonreed.PromptActivity;

public class AlertDismissListener implements View.OnClickListener {

	final PromptActivity activity;
	final AlertDialog dialog;

	public AlertDismissListener(PromptActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.finish();
	}
}
