/*
 * Binder interface for the launcher's theme service, named by its descriptor string; the nested
 * stub turns a received IBinder into a RemoteService.
 */
package app.theme.core;

import android.os.IBinder;
import android.os.IInterface;

/**
 * The launcher's theme service interface, as its binder is wrapped on connection.
 */
public interface RemoteService extends IInterface {
	String DESCRIPTOR = "app.cobo.launcher.IRemoteService";

	final class RemoteServiceStub {
		private RemoteServiceStub() {
		}

		/**
		 * Returns null for a null binder, the local object when the service lives in this process,
		 * and otherwise a Proxy around the remote binder.
		 */
		public static RemoteService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof RemoteService) {
				return (RemoteService) iin;
			}
			return new Proxy(obj);
		}

		/**
		 * Proxy declares no calls beyond asBinder, so it only carries the binder.
		 */
		private static class Proxy implements RemoteService {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}
		}
	}
}
