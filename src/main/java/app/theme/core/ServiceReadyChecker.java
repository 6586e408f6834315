package app.theme.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Signals readiness once the start that asked for the check has finished.
 */
public class ServiceReadyChecker {

	public interface ServiceReadyListener {
		void onReady();
	}

	final ServiceReadyListener listener;
	final Handler handler = new Handler(Looper.getMainLooper());

	public ServiceReadyChecker(ServiceReadyListener listener) {
		this.listener = listener;
	}

	public void check() {
		// Posted to the main looper, so onReady runs on the main thread after the current
		// main-thread work.
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReady();
			}
		});
	}
}
