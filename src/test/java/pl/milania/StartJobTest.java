/*
 * Runs the launcher screen twice under Robolectric with the servers started through Host, and
 * checks what reaches the server. The first run shows that a single touch ends the splash and
 * opens the map. The second shows that back is ignored and that the timer alone opens the map in
 * Start mode. The test then checks that exactly two statistics bodies were posted since the count
 * taken before either run, each carrying the cached GUID, the screen "start" and the package
 * version name.
 */
package pl.milania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.milania.ui.views.OrlenMapActivity;
import pl.milania.ui.views.SplashScreenActivity;
import stubs.StubServer;

/** Start: the launcher screen, the way to the map, and the start statistics. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

	@Test
	public void splashShowsVersionIgnoresBackOpensMapAfterTimeoutOrTouchAndPostsStatistics() throws Exception {
		Host.startServers();
		// Counting after the servers start and before any splash is built lets the subList below
		// pick out only this test's posts, whatever other tests left in the list.
		int before = StubServer.statistics().size();
		// The version name is asserted and then reused for the splash label and for the statistics
		// bodies.
		String version = Host.app().getPackageManager().getPackageInfo(Host.app().getPackageName(), 0).versionName;
		assertEquals("1.0", version);

		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		assertEquals(splash.getString(R.string.splash_version, version),
				((TextView) splash.findViewById(R.id.splash_version_label)).getText().toString());
		long t = SystemClock.uptimeMillis();
		// Only an ACTION_DOWN at (100,100) is sent, with no ACTION_UP, so the down alone has to
		// end the splash.
		splash.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// The 1500 ms limit is well under the 4000 ms checked below, so a finish here comes from
		// the touch and not from the timer.
		assertTrue(Host.idleUntil(splash::isFinishing, 1500));
		assertTrue(Host.follow(1000) instanceof OrlenMapActivity);

		splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		splash.onBackPressed();
		// Back leaves the splash running instead of closing it.
		assertFalse(splash.isFinishing());
		long start = System.currentTimeMillis();
		assertTrue(Host.idleUntil(splash::isFinishing, 7000));
		// At least 4000 ms of wall-clock time passed, so this finish came from the timer.
		assertTrue(System.currentTimeMillis() - start >= 4000);
		Activity map = Host.follow(1000);
		assertTrue(map instanceof OrlenMapActivity);
		// The -1 default makes a missing map_mode extra fail the comparison.
		assertEquals(OrlenMapActivity.MapRunMode.Start.getCode(), map.getIntent().getIntExtra("map_mode", -1));

		Host.settle();
		String guid = OrlenMobileApplication.getMainManager().getCacheManager().getGUID(); // kept in guid.dat
		// Only the entries added after the count in `before` are checked.
		List<String> posted = StubServer.statistics().subList(before, StubServer.statistics().size());
		assertEquals(2, posted.size());
		// Every posted body must parse as JSON and carry the same three values.
		for (String body : posted) {
			JSONObject statistics = new JSONObject(body);
			assertEquals(guid, statistics.getString("deviceId"));
			assertEquals("start", statistics.getString("screen"));
			assertEquals(version, statistics.getString("version"));
		}
	}
}
