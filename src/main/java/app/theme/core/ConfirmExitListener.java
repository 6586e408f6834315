/*
 * Confirm-button handler for a PopupDialog: it dismisses the dialog, lets the activity run
 * confirm, then finishes the activity, in that order.
 */
package app.theme.core;

import android.view.View;

import app.theme.faded.green.leaves.butterflyonreed.PromptActivity;

public class ConfirmExitListener implements View.OnClickListener {

	final PromptActivity activity;
	final PopupDialog dialog;

	public ConfirmExitListener(PromptActivity activity, PopupDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.confirm();
		activity.finish();
	}
}
