/*
 * Binding callback that keeps the activity's remoteService field in step with the launcher
 * service: set from the binder on connect, cleared on disconnect. ActivityMessageHandler rebinds
 * only while that field is null, so clearing it here allows a later rebind.
 */
package app.theme.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.theme.faded.green.leaves.butterflyonreed.ThemeMainActivity;

public class LauncherServiceConnection implements ServiceConnection {
	
	final ThemeMainActivity activity;

	public LauncherServiceConnection(ThemeMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		if (ThemeMainActivity.isDebug()) {
			LogUtil.log("NGcEpwlhActivity", "onServiceDisconnected name  == " + name);
		}
		activity.remoteService = null;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		if (ThemeMainActivity.isDebug()) {
			LogUtil.log("NGcEpwlhActivity", "onServiceConnected name  == " + name);
		}
		activity.remoteService = RemoteService.RemoteServiceStub
				.asInterface(service);
	}
}
