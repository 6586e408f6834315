/*
 * Button handler that dismisses the given PopupDialog and then finishes the prompt activity,
 * without running confirm as ConfirmExitListener does.
 */
package app.theme.core;

import android.view.View;

import app.theme.faded.green.leaves.butterflyonreed.PromptActivity;

public class DialogDismissListener implements View.OnClickListener {

	final PromptActivity activity;
	final PopupDialog dialog;

	public DialogDismissListener(PromptActivity activity, PopupDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.finish();
	}
}
