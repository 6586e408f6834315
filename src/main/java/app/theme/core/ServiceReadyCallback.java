/*
 * Readiness callback that has the theme service refresh its state when the checker reports it
 * ready.
 */
package app.theme.core;

import app.theme.faded.green.leaves.butterflyonreed.ThemeService;

public class ServiceReadyCallback implements ServiceReadyChecker.ServiceReadyListener {
	
	final ThemeService service;

	public ServiceReadyCallback(ThemeService service) {
		this.service = service;
	}

	@Override
	public void onReady() {
		ThemeService.refreshState(service);
	}
}
