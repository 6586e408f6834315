/*
 * Tests PromptActivity, the screen that asks for the launcher: its prompt, download and uninstall
 * buttons when the launcher is absent, the alert it shows when the launcher is installed, and the
 * popup raised by the back key. Each test builds a fresh activity and then checks the started
 * intents, dialog state and whether the activity is finishing.
 */
package app.theme.faded.green.leaves.butterflyonreed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import app.theme.core.PopupDialog;
import app.theme.core.ShortcutHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PromptActivityTest {

	@Test
	public void promptDownloadsLauncherAndUninstallsTheme() {
		PromptActivity activity = Robolectric.setupActivity(PromptActivity.class);
		TextView prompt = activity.findViewById(R.id.prompt_text);
		assertTrue(prompt.isShown());
		assertEquals(activity.getString(R.string.prompt_text), prompt.getText().toString());
		// With no launcher installed, the prompt shows and no alert is raised.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		activity.findViewById(R.id.prompt_action).performClick();
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// The download button fires ACTION_VIEW whose data names the launcher package.
		assertTrue(download.getDataString().contains("id=app.cobo.launcher"));

		activity.findViewById(R.id.prompt_uninstall).performClick();
		Intent delete = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		// Uninstall fires ACTION_DELETE on "package:" plus the string resource
		// intrnal_uninstall_QQ_q_key.
		assertEquals("package:" + activity.getString(R.string.intrnal_uninstall_QQ_q_key),
				delete.getDataString());
	}

	@Test
	public void installedLauncherAlertCloseFinishes() {
		PackageInfo launcher = new PackageInfo();
		launcher.packageName = "app.cobo.launcher";
		// Both packageName and applicationInfo are filled in before the package is installed.
		launcher.applicationInfo = new ApplicationInfo();
		launcher.applicationInfo.packageName = launcher.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(launcher);
		PromptActivity activity = Robolectric.setupActivity(PromptActivity.class);

		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		// The neutral button both closes the alert and finishes the activity.
		alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertFalse(alert.isShowing());
		assertTrue(activity.isFinishing());
	}

	/**
	 * Back does not finish the screen at once; it must show a PopupDialog, which is returned so
	 * the caller can press one of its buttons.
	 */
	private Dialog leave(PromptActivity activity) {
		activity.onBackPressed();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup instanceof PopupDialog);
		assertTrue(popup.isShowing());
		return popup;
	}

	@Test
	public void popupConfirmStopsReminderAndFinishes() {
		PromptActivity activity = Robolectric.setupActivity(PromptActivity.class);
		NotificationManager nm = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A reminder is posted directly so there is exactly one notification for the confirm
		// button to clear.
		ShortcutHelper.createInstallReminder(activity);
		assertEquals(1, shadowOf(nm).size());

		Dialog popup = leave(activity);
		popup.findViewById(R.id.popup_confirm).performClick();
		assertFalse(popup.isShowing());
		// Confirming removes the reminder as well as closing the popup.
		assertEquals(0, shadowOf(nm).size());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void popupCancelDismissesAndFinishes() {
		PromptActivity activity = Robolectric.setupActivity(PromptActivity.class);
		Dialog popup = leave(activity);
		// Cancelling also finishes the activity; the notification count is not checked here.
		popup.findViewById(R.id.popup_cancel).performClick();
		assertFalse(popup.isShowing());
		assertTrue(activity.isFinishing());
	}
}
