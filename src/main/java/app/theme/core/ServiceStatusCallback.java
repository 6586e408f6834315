/*
 * Status callback for the theme service: a connected result records the launcher connection and
 * then refreshes state, while a disconnected result only records the disconnection.
 */
package app.theme.core;

import app.theme.faded.green.leaves.butterflyonreed.ThemeService;

public class ServiceStatusCallback implements ServiceStatusChecker.ServiceStatusListener {
	
	final ThemeService service;

	public ServiceStatusCallback(ThemeService service) {
		this.service = service;
	}

	@Override
	public void onStatusResult(boolean connected) {
		if (connected) {
			ThemeService.onLauncherConnected(service);
			ThemeService.refreshState(service);
		} else {
			ThemeService.onLauncherDisconnected(service);
		}
	}

}
