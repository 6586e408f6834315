/*
 * Click listener that forwards every tap on its view to the prompt activity's performAction.
 */
package app.theme.core;

import android.view.View;

import app.theme.faded.green.leaves.butterflyonreed.PromptActivity;

public class ActionClickListener implements View.OnClickListener {

	final PromptActivity activity;

	public ActionClickListener(PromptActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.performAction();
	}
}
