package app.theme.faded.green.leaves.butterflyonreed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.theme.core.ActionClickListener;
import app.theme.core.AlertDismissListener;
import app.theme.core.AppUtils;
import app.theme.core.LauncherHelper;
import app.theme.core.PopupDialog;
import app.theme.core.ShortcutHelper;
import app.theme.core.UninstallClickListener;

/**
 * Opened by the shortcut and the reminder while the launcher is missing: download it or uninstall
 * the theme.
 */
public class PromptActivity extends Activity {

	/**
	 * Set once; the null check in onResume keeps later resumes from stacking another dialog.
	 */
	private AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prompt_activity);

		findViewById(R.id.prompt_action).setOnClickListener(
				new ActionClickListener(this));
		findViewById(R.id.prompt_uninstall).setOnClickListener(
				new UninstallClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Back from the download with the launcher installed: nothing is left to prompt for.
		if (alertDialog == null
				&& AppUtils.isPackageInstalled(this,
						LauncherHelper.getLauncherPackage(this))) {
			// Not cancelable, so back or an outside touch cannot dismiss it; only the close button
			// can.
			alertDialog = new AlertDialog.Builder(this)
					.setMessage(R.string.prompt_installed)
					.setNeutralButton(R.string.prompt_close, null)
					.setCancelable(false).create();
			alertDialog.show();
			// getButton returns the button only after show() has created it. The listener replaces
			// the default dismiss, so AlertDismissListener decides what closing does.
			alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(
					new AlertDismissListener(this, alertDialog));
		}
	}

	@Override
	public void onBackPressed() {
		// Back opens the popup instead of finishing the activity.
		new PopupDialog(this).show();
	}

	public void performAction() {
		LauncherHelper.getInstance(this).openLauncherDownload();
	}

	public void uninstallPackage(String pkg) {
		// The system shows its own uninstall confirmation for the package.
		startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkg)));
	}

	/**
	 * Leaving for good: the install reminder is taken down so it does not bring the prompt back.
	 */
	public void confirm() {
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(ShortcutHelper.REMINDER_ID);
	}
}
