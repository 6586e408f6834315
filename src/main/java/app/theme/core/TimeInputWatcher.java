package app.theme.core;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import app.theme.faded.green.leaves.butterflyonreed.TimeDialog;

public class TimeInputWatcher implements TextWatcher {
	final TimeDialog dialog;

	public TimeInputWatcher(TimeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Further typing replaces the pending search, so the search sends the text as it stands
		// 500 ms after the last change.
		TimeDialog.getSearchHandler(dialog).removeMessages(0);
		if (TextUtils.isEmpty(s)) {
			// Empty text clears results immediately, but a search message is still queued.
			TimeDialog.getAdapter(dialog).clear();
		}
		TimeDialog.getSearchHandler(dialog).sendMessageDelayed(TimeDialog.getSearchHandler(dialog)
				.obtainMessage(0, s.toString()), 500);
	}
}
