/*
 * Monitor callback that makes the theme service refresh its state on each event, whatever the
 * event type.
 */
package app.theme.core;

import app.theme.faded.green.leaves.butterflyonreed.ThemeService;

public class ServiceEventCallback implements ServiceEventMonitor.ServiceEventListener {
	
	final ThemeService service;

	public ServiceEventCallback(ThemeService service) {
		this.service = service;
	}

	@Override
	public void onEvent(int eventType) {
		ThemeService.refreshState(service);
	}

}
