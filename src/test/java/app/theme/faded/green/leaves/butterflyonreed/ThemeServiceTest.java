/*
 * Tests ThemeService: once started, it connects to the launcher when that package is installed and
 * starts the launcher's service, and it checks again on package added or removed broadcasts that
 * name the launcher. Each test builds and starts the service itself, then drains the main looper
 * so posted work has run before the asserts.
 */
package app.theme.faded.green.leaves.butterflyonreed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeServiceTest {

	private static final String LAUNCHER = "app.cobo.launcher";
	private final Application app = RuntimeEnvironment.getApplication();

	private void installLauncher() {
		PackageInfo launcher = new PackageInfo();
		launcher.packageName = LAUNCHER;
		launcher.applicationInfo = new ApplicationInfo();
		launcher.applicationInfo.packageName = LAUNCHER;
		shadowOf(app.getPackageManager()).installPackage(launcher);
	}

	private ThemeService start() {
		ThemeService service = Robolectric.buildService(ThemeService.class)
				.create().startCommand(0, 1).get();
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	private void broadcast(String action, String pkg) {
		// The data is a "package:" URI, the form package broadcasts carry, so the receiver can
		// read which package changed.
		app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launcherInstalledConnectsAndStartsItsService() {
		installLauncher();
		ThemeService service = start();
		assertTrue(service.launcherConnected);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LAUNCHER, started.getPackage());
	}

	@Test
	public void launcherAbsentDisconnectsThenPackageEventsRefresh() {
		ThemeService service = start();
		// Without the launcher the service stays disconnected and starts nothing.
		assertFalse(service.launcherConnected);
		assertNull(shadowOf(app).getNextStartedService());

		installLauncher();
		broadcast(Intent.ACTION_PACKAGE_ADDED, "other.app");
		// An event for any other package leaves things as they are, even though the launcher is
		// now installed.
		assertNull(shadowOf(app).getNextStartedService());
		broadcast(Intent.ACTION_PACKAGE_ADDED, LAUNCHER);
		assertEquals(LAUNCHER, shadowOf(app).getNextStartedService().getPackage());

		// an update removes the package and adds it again: the removal refreshes too
		broadcast(Intent.ACTION_PACKAGE_REMOVED, LAUNCHER);
		// The launcher is still installed in the package manager when the removal is sent, so the
		// refresh finds it and starts its service again.
		assertEquals(LAUNCHER, shadowOf(app).getNextStartedService().getPackage());
	}
}
