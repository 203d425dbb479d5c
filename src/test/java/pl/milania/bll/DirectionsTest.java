/*
 * Runs GoogleGeolocalizationProxy against the StubServer, which is started once for the class
 * because neither test needs an Android runtime. One test gives stations in batches of several
 * sizes and expects each returned distance to match a great-circle distance along the meridian.
 * The other checks that a decoded route starts at the first point, passes through the via point
 * and ends at the last point.
 */
package pl.milania.bll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import pl.milania.common.Position;
import pl.milania.models.StationDescription;
import stubs.StubServer;

/** Distances and route lines through the replacement directions server. */
public class DirectionsTest {

	@BeforeClass
	public static void servers() {
		StubServer.start();
	}

	@Test
	public void eachBatchGivesEveryStationItsOwnDistance() throws Exception {
		// Stations go 4 to a request: 1 alone, 6 = 4 + 2, 8 = 4 + 4, 9 = 4 + 4 + 1.
		Position start = new Position(21.0, 52.0);
		for (int n : new int[] { 1, 6, 8, 9 }) {
			StationDescription[] stations = new StationDescription[n];
			for (int i = 0; i < n; i++) {
				// Due north of the start, farthest first, so each station's distance is its own.
				stations[i] = new StationDescription("", 1345, 100 + i, 52.0 + 0.01 * (n - i), 21.0, false, "", 0, "", "", "", "");
			}
			// The identity check shows that distances are written into the given objects and that
			// the same array comes back, not a new one.
			assertTrue(stations == GoogleGeolocalizationProxy.getInstance().calculateStationsDistans(start, stations));
			for (int i = 0; i < n; i++) {
				// Expected arc length on a 6371 km sphere, for example n = 9 and i = 0 gives 0.09
				// degrees, 6371000 × 0.0015708 ≈ 10008 m, checked within 1 m.
				long metres = Math.round(6371000 * Math.toRadians(0.01 * (n - i)));
				// The message names the station and the batch size, so a failure points at the
				// batch that went wrong.
				assertEquals("station " + i + " of " + n, metres, stations[i].getDistance(), 1);
			}
		}
	}

	@Test
	public void routeRunsFromFirstThroughViaToLastPoint() throws Exception {
		Position warsaw = new Position(21.0122, 52.2297), lodz = new Position(19.456, 51.7592), krakow = new Position(19.945, 50.0647);
		Position[] route = GoogleGeolocalizationProxy.getInstance().determineRoute(new Position[] { warsaw, lodz, krakow });
		// More than three points shows that the decoded line was returned, not just the three
		// inputs.
		assertTrue(route.length > 3);
		assertNear(warsaw, route[0]);
		assertNear(krakow, route[route.length - 1]);
		boolean throughLodz = false;
		for (Position p : route) {
			// The via point has to appear on the line within the same 2e-5 degrees that assertNear
			// allows.
			throughLodz |= Math.abs(p.getLatitude() - lodz.getLatitude()) < 2e-5 && Math.abs(p.getLongitude() - lodz.getLongitude()) < 2e-5;
		}
		assertTrue(throughLodz);
	}

	/**
	 * Compares latitude and longitude separately, each within 2e-5 degrees, which is about 2.2 m
	 * of latitude.
	 */
	private static void assertNear(Position expected, Position actual) {
		assertEquals(expected.getLatitude(), actual.getLatitude(), 2e-5);
		assertEquals(expected.getLongitude(), actual.getLongitude(), 2e-5);
	}
}
