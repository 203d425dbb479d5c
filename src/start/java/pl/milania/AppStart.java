package pl.milania;

import android.app.Activity;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import pl.milania.ui.views.SplashScreenActivity;

/**
 * The start command: launches the manifest's launcher activity in Robolectric and plays the host's
 * part for every screen the app then opens by itself, writing each to target/screens and its texts
 * to the console. It is not a test (its name keeps it out of the test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

	@Test
	public void start() {
		Host.startServers();
		Host.setProviders(true, true);
		Activity screen = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		for (int n = 1; screen != null; n++) {
			Host.settle();
			if (n > 1) {
				Host.givePosition(LocationManager.GPS_PROVIDER, Host.LATITUDE, Host.LONGITUDE);
				Host.settle();
			}
			String name = n + "-" + screen.getClass().getSimpleName();
			System.out.println("=== " + name + " (" + System.getProperty("screens.dir", "target/screens") + "/" + name + ".png)\n" + Host.show(screen, name));
			screen = Host.follow(n == 1 ? 6000 : 1000);
		}
	}
}
