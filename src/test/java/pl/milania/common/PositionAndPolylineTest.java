package pl.milania.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;

import com.google.android.maps.GeoPoint;

import pl.milania.bll.GoogleGeolocalizationProxy;

/** The point formats the servers are sent and the route line decoding. */
public class PositionAndPolylineTest {

	private final Locale mDefault = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(mDefault);
	}

	@Test
	public void formatsKeepOrderAndDotsUnderACommaLocale() {
		// The app sets the chosen language as the default locale; pl and de write "52,2297".
		for (Locale locale : new Locale[] { new Locale("pl"), Locale.GERMANY }) {
			Locale.setDefault(locale);
			Position warsaw = new Position(21.0122, 52.2297);
			assertEquals("52.2297,21.0122", Position.convertPositionToGoogleAPIFormat(warsaw));
			assertEquals("21.0122 52.2297", Position.convertPositionToWSFormat(warsaw));

			Position west = new Position(-120.95, -0.00001);
			String ws = Position.convertPositionToWSFormat(west);
			assertFalse(ws, ws.contains("E") || ws.contains(","));
			String[] parts = ws.split(" ");
			assertEquals(-120.95, Double.parseDouble(parts[0]), 0);
			assertEquals(-0.00001, Double.parseDouble(parts[1]), 0);
		}
	}

	@Test
	public void geoPointIsLatitudeFirstInMicrodegrees() {
		GeoPoint warsaw = new Position(21.0122, 52.2297).toGeoPoint();
		assertEquals(52229700, warsaw.getLatitudeE6());
		assertEquals(21012200, warsaw.getLongitudeE6());
		GeoPoint west = new Position(-120.2, 38.5).toGeoPoint();
		assertEquals(38500000, west.getLatitudeE6());
		assertEquals(-120200000, west.getLongitudeE6());
	}

	@Test
	public void decodesEncodedPolylinesIncludingNegativeDeltas() {
		// Google's documented example: (38.5,-120.2), (40.7,-120.95), (43.252,-126.453); the
		// longitudes are negative and fall by 0.75 and 5.503, several chunks each.
		assertArrayEquals(new double[] { 38.5, -120.2, 40.7, -120.95, 43.252, -126.453 },
				GoogleGeolocalizationProxy.reversEncodedPolyline("_p~iF~ps|U_ulLnnqC_mqNvxq`@"), 1e-9);
		// 'A' = 2 -> +1, '@' = 1 -> -1 (in 1e-5 degrees): (0.00001,-0.00001), then back by
		// (-0.00001,+0.00001) to (0,0); a negative latitude delta.
		assertArrayEquals(new double[] { 0.00001, -0.00001, 0, 0 },
				GoogleGeolocalizationProxy.reversEncodedPolyline("A@@A"), 1e-12);
	}
}
