/*
 * List-click handler for the time dialog: it broadcasts the chosen entry's value, marks the dialog
 * as having a selection, then closes it.
 */
package app.theme.core;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.theme.faded.green.leaves.butterflyonreed.TimeDialog;

public class TimeSelectListener implements AdapterView.OnItemClickListener {
	
	final TimeDialog dialog;

	public TimeSelectListener(TimeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String value = TimeDialog.getAdapter(dialog).getValue(position);
		// setPackage limits delivery to receivers in this app's own package.
		dialog.sendBroadcast(new Intent("set_value").putExtra("value", value).setPackage(dialog.getPackageName()));
		TimeDialog.setSelected(dialog, true);
		dialog.finish();
	}
}
