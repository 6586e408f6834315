package app.theme.core;

import android.app.Dialog;
import android.view.Window;

import app.theme.R;
import app.theme.faded.green.leaves.butterflyonreed.PromptActivity;

/**
 * Asked when leaving the prompt: stop the reminder (confirm) or just leave (cancel).
 */
public class PopupDialog extends Dialog {

	public PopupDialog(PromptActivity activity) {
		super(activity);
		// Must come before setContentView, which would otherwise make the request throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_dialog);

		findViewById(R.id.popup_confirm).setOnClickListener(
				new ConfirmExitListener(activity, this));
		findViewById(R.id.popup_cancel).setOnClickListener(
				new DialogDismissListener(activity, this));
	}
}
