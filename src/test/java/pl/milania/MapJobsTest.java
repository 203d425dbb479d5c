/*
 * Drives the map screen through Robolectric as a user would and checks what it shows: station
 * pins, dialogs, the popup over a pin and the screens it opens. Each test opens the map through
 * Host, supplies a position and lets the work run with Host.settle or Host.idle before it asserts.
 * The helpers read results back from the MapView: overlay finds an overlay by type, station reads
 * a pin's description, popup takes the visible child view, and dialog gives the latest dialog only
 * while it shows. The data stack, the filters and the never-show flag are singletons, so setUp
 * resets them before each test.
 */
package pl.milania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pl.milania.common.helpers.ActivityDataStack;
import pl.milania.common.ui.maps.GasStationOverlayItem;
import pl.milania.common.ui.maps.GasStationsOverlay;
import pl.milania.common.ui.maps.MyPositionOverlay;
import pl.milania.models.ExtendedAddressesList;
import pl.milania.models.StationBrand;
import pl.milania.models.StationDescription;
import pl.milania.models.filters.FilterManager;
import pl.milania.ui.views.GasStationDetailsActivity;
import pl.milania.ui.views.OrlenMapActivity;
import pl.milania.ui.views.OrlenMapActivityData;

/** Nearest stations, browsing the map (with its long-press menu), quit and cancel. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

	/** Kraków: five stations of four brands lie within the default 5 km. */
	private static final double LAT = 50.0617, LON = 19.9373;

	@Before
	public void setUp() {
		Host.startServers();
		Host.setProviders(true, true);
		// The data stack outlives any activity, so it is emptied here and again before each
		// further openMap in the mistakes test.
		ActivityDataStack.getInstance().clear();
		FilterManager.getInstance().clear();
		// Starts with the never-show flag off, so the last-time button in the mistakes test can be
		// seen to turn it on.
		OrlenMobileApplication.setNeverShow(false);
	}

	/** Launcher, a touch, the map in Start mode: returned while it waits for the position. */
	private static OrlenMapActivity openMap() {
		return (OrlenMapActivity) Host.openMap();
	}

	/**
	 * Opens the map, hands it a position from the given provider and lets the station search run,
	 * so the returned screen already holds its pins or its alert.
	 */
	private static OrlenMapActivity mapAt(String provider, double lat, double lon) {
		OrlenMapActivity map = openMap();
		Host.givePosition(provider, lat, lon);
		Host.settle();
		return map;
	}

	private static MapView mapView(Activity map) {
		return (MapView) map.findViewById(R.id.baseMapView);
	}

	/**
	 * Returns the first overlay of the given type, or null when the map has none, as after a
	 * search with no result or a cancelled one.
	 */
	private static <T> T overlay(Activity map, Class<T> type) {
		for (Overlay o : mapView(map).getOverlays()) {
			if (type.isInstance(o)) {
				return type.cast(o);
			}
		}
		return null;
	}

	private static StationDescription station(Activity map, int index) {
		// Throws a NullPointerException when the map has no station overlay.
		return ((GasStationOverlayItem) overlay(map, GasStationsOverlay.class).getItem(index)).getDescription();
	}

	/** A tap just above the point of the pin, inside its marker. */
	private static void tapPin(Activity map, int index) {
		MapView view = mapView(map);
		Point p = view.getProjection().toPixels(overlay(map, GasStationsOverlay.class).getItem(index).getPoint(), null);
		// Both events share the time base t, with the up 50 ms after the down, so the touch reads
		// as a short tap and not as a long press.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 10, 0));
		// Lets 600 ms pass through Host before the caller reads the popup.
		Host.idleFor(600);
	}

	/** The popup the user sees over the map (each overlay adds its own, hidden until used). */
	private static View popup(Activity map) {
		// Returns the first visible child of the MapView, which relies on at most one popup being
		// visible at a time; null means none is shown.
		MapView view = mapView(map);
		for (int i = 0; i < view.getChildCount(); i++) {
			if (view.getChildAt(i).getVisibility() == View.VISIBLE) {
				return view.getChildAt(i);
			}
		}
		return null;
	}

	private static String popupText(Activity map) {
		return ((TextView) popup(map).findViewById(R.id.tvStationAddres)).getText().toString();
	}

	private static Dialog dialog() {
		// The latest dialog may already be dismissed, so it counts only while showing:
		// assertNull(dialog()) therefore checks that nothing is on screen.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private static String dialogTexts() {
		return Host.texts(dialog().getWindow().getDecorView());
	}

	/** The texts of those string resources, one a line, as Host.texts gives a screen's. */
	private static String lines(Activity a, int... ids) {
		// Every text, the last one included, is followed by a newline: ids A and B give A,
		// newline, B, newline, so assertEquals against dialogTexts checks the whole dialog in
		// order.
		StringBuilder texts = new StringBuilder();
		for (int id : ids) {
			texts.append(a.getString(id)).append('\n');
		}
		return texts.toString();
	}

	private static void press(int buttonId) {
		// Clicks a button of the showing dialog, then runs what the click posted.
		dialog().findViewById(buttonId).performClick();
		Host.idle();
	}

	@Test
	public void nearestStationsShowBrandPinsNearestFirst() throws Exception {
		OrlenMapActivity map = openMap();
		// Before a position arrives, a progress dialog asks the user to wait for localization.
		assertTrue(dialogTexts().contains(map.getString(R.string.progressDialogMessage_Localization)));
		Host.givePosition(LocationManager.GPS_PROVIDER, LAT, LON);
		Host.settle();

		assertNull(dialog());
		GasStationsOverlay pins = overlay(map, GasStationsOverlay.class);
		assertEquals(5, pins.size());
		Set<Integer> brands = new HashSet<Integer>();
		// Distances are whole metres; starting last at 0 and requiring each value to be strictly
		// greater checks nearest-first order with no ties, all within the 5000 m radius.
		int last = 0;
		for (int i = 0; i < pins.size(); i++) {
			StationDescription s = station(map, i);
			assertTrue(s.getDistance() > last && s.getDistance() <= 5000);
			last = s.getDistance();
			brands.add(s.getGasStationTypeId());
			// Each pin's marker must be drawn from its brand's pin resource, compared through the
			// resource id Robolectric records for the drawable.
			assertEquals(StationBrand.getBrandById(s.getGasStationTypeId()).getPinResourceId(),
					shadowOf(pins.getItem(i).getMarker(0)).getCreatedFromResId());
		}
		assertEquals(4, brands.size());
		assertEquals("Opolska", station(map, 0).getStreetAdress());
		// The nearest station, on Opolska, lies 3441 m from the given point, within a 20 m
		// tolerance.
		assertEquals(3441, station(map, 0).getDistance(), 20);
		assertNotNull(overlay(map, MyPositionOverlay.class));
	}

	@Test
	public void nearestStationsMistakesShowTheirMessages() {
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the active network so it can be restored after the no-network case.
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		OrlenMapActivity map = openMap();
		// With no network the alert appears as soon as the map opens, before any position is
		// given; it reads message, OK, Settings.
		assertEquals(lines(map, R.string.alert_dialog_no_network_connection, R.string.alert_dialog_ok, R.string.alert_dialog_settings), dialogTexts());
		press(R.id.positiveButton);
		assertNull(dialog());
		shadowOf(cm).setActiveNetworkInfo(network);

		ActivityDataStack.getInstance().clear();
		// With both providers off the alert lists Settings before OK, the reverse of the
		// no-network alert.
		Host.setProviders(false, false);
		map = openMap();
		assertEquals(lines(map, R.string.alert_dialog_no_gps_providers, R.string.alert_dialog_settings, R.string.alert_dialog_ok), dialogTexts());
		press(R.id.negativeButton);

		ActivityDataStack.getInstance().clear();
		Host.setProviders(false, true);
		map = mapAt(LocationManager.NETWORK_PROVIDER, LAT, LON);
		assertEquals(lines(map, R.string.alert_dialog_no_gps_location_title, R.string.alert_dialog_no_gps_location_message,
				R.string.alert_dialog_ok, R.string.alert_dialog_last_time), dialogTexts());
		// Here negativeButton is the last-time button: it sets the never-show flag, and the five
		// stations found from the network position still load.
		press(R.id.negativeButton);
		assertTrue(OrlenMobileApplication.isNeverShow());
		assertEquals(5, overlay(map, GasStationsOverlay.class).size());

		ActivityDataStack.getInstance().clear();
		Host.setProviders(true, true);
		map = mapAt(LocationManager.GPS_PROVIDER, 60.17, 24.94); // Helsinki, far from every station
		// With no station in range the alert offers OK and Filters, and the map gets no station
		// overlay.
		assertEquals(lines(map, R.string.alert_dialog_no_serach_result, R.string.alert_dialog_ok, R.string.alert_dialog_filters), dialogTexts());
		assertNull(overlay(map, GasStationsOverlay.class));
	}

	@Test
	public void browseMapPopupsStepsZoomMyPositionRefreshAndDetails() {
		OrlenMapActivity map = mapAt(LocationManager.GPS_PROVIDER, LAT, LON);
		View next = map.findViewById(R.id.ibGoToNextPoint), previous = map.findViewById(R.id.ibGoToPreviousPoint);

		tapPin(map, 2);
		// The popup joins street and number with a single space.
		assertEquals(station(map, 2).getStreetAdress() + " " + station(map, 2).getStreetNumber(), popupText(map));
		// After pin 2's popup, next shows Opolska 50, the nearest station, with previous disabled;
		// next then reaches Nowohucka 30 and previous returns.
		next.performClick();
		assertEquals("Opolska 50", popupText(map));
		assertFalse(previous.isEnabled());
		next.performClick();
		assertEquals("Nowohucka 30", popupText(map));
		assertTrue(previous.isEnabled());
		previous.performClick();
		assertEquals("Opolska 50", popupText(map));

		int zoom = mapView(map).getZoomLevel();
		// One zoom in and two zoom outs net one level out: from zoom z the level goes to z+1, then
		// to z-1.
		map.findViewById(R.id.ibMapZoomIn).performClick();
		assertEquals(zoom + 1, mapView(map).getZoomLevel());
		map.findViewById(R.id.ibMapZoomOut).performClick();
		map.findViewById(R.id.ibMapZoomOut).performClick();
		assertEquals(zoom - 1, mapView(map).getZoomLevel());

		// The my-position button toggles the position overlay, removing it on the first press and
		// adding it back on the second.
		map.findViewById(R.id.ibMyPosition).performClick();
		assertNull(overlay(map, MyPositionOverlay.class));
		map.findViewById(R.id.ibMyPosition).performClick();
		assertNotNull(overlay(map, MyPositionOverlay.class));

		// The old overlay is kept to show that refresh builds a new one rather than refilling it.
		GasStationsOverlay before = overlay(map, GasStationsOverlay.class);
		map.findViewById(R.id.tvRefreshMap).performClick();
		assertTrue(dialogTexts().contains(map.getString(R.string.progressDialogMessage_Stations)));
		Host.settle();
		assertTrue(overlay(map, GasStationsOverlay.class) != before);
		assertEquals(5, overlay(map, GasStationsOverlay.class).size());

		tapPin(map, 0);
		// A click on the popup opens the station details with the station id in the int extra
		// stationID; the default -1 makes a missing extra fail.
		popup(map).performClick();
		Activity details = Host.follow(1000);
		assertTrue(details instanceof GasStationDetailsActivity);
		assertEquals(station(map, 0).getId(), details.getIntent().getExtras().getInt("stationID", -1));
	}

	/** The long-press menu of the map. */
	@Test
	public void longPressSearchesHereOrStartsARouteFromOrToTheMapCentre() throws Exception {
		OrlenMapActivity map = mapAt(LocationManager.GPS_PROVIDER, LAT, LON);
		// GeoPoint takes microdegrees, so this is latitude 51.9013, longitude 19.6002.
		GeoPoint centre = new GeoPoint(51901300, 19600200); // station 4701, which has no street
		mapView(map).getController().animateTo(centre);

		assertTrue(mapView(map).performLongClick());
		Host.idle();
		assertEquals(lines(map, R.string.label_search_here, R.string.label_route_from, R.string.label_route_to), dialogTexts());
		// Search here looks around the map centre; its result has six pins, the sixth being
		// station 4701.
		assertTrue(map.getWindow().performContextMenuIdentifierAction(R.id.menu_context_search_here, 0));
		Host.settle();
		GasStationsOverlay pins = overlay(map, GasStationsOverlay.class);
		assertEquals(6, pins.size());
		assertEquals(4701, station(map, 5).getLocalId());
		tapPin(map, 5);
		// With no street, the popup shows a label formatted with the station number.
		assertEquals(map.getString(R.string.station_description_label_with_number, 4701), popupText(map));

		for (int id : new int[] { R.id.menu_context_route_from, R.id.menu_context_route_to }) {
			centre = mapView(map).getMapCenter();
			mapView(map).performLongClick();
			assertTrue(map.getWindow().performContextMenuIdentifierAction(id, 0));
			Activity route = Host.follow(1000);
			// The route screen's form data is on top of the data stack once that screen opens.
			ExtendedAddressesList points = ((OrlenMapActivityData) ActivityDataStack.getInstance().peek()).getFormData();
			// Route from fills the first of the two points and route to the second; the other
			// point keeps an empty label.
			int chosen = id == R.id.menu_context_route_from ? 0 : 1;
			assertEquals(2, points.size());
			assertEquals(map.getString(R.string.map_panel_search_choosen_point_label), points.get(chosen).getLabel());
			// Microdegrees divided by 1e6 give degrees, compared within 1e-6 of a degree.
			assertEquals(centre.getLatitudeE6() / 1e6, points.get(chosen).getPosition().getLatitude(), 1e-6);
			assertEquals("", points.get(1 - chosen).getLabel());
			assertTrue(route.findViewById(R.id.ibDetermineRoute).isShown());
			// Back leaves the route screen before the next menu item is tried.
			route.onBackPressed();
		}
	}

	@Test
	public void backOnTheFirstMapAsksToQuit() {
		OrlenMapActivity map = mapAt(LocationManager.GPS_PROVIDER, LAT, LON);
		// Back on the first map asks to quit: negativeButton keeps the activity, positiveButton
		// finishes it.
		map.onBackPressed();
		assertTrue(dialogTexts().startsWith(map.getString(R.string.error_message_quit_application_confirmation)));
		press(R.id.negativeButton);
		assertNull(dialog());
		assertFalse(map.isFinishing());
		map.onBackPressed();
		press(R.id.positiveButton);
		assertTrue(map.isFinishing());
	}

	@Test
	public void backOnAWaitDialogCancelsLocationSearchAndGeocoding() {
		OrlenMapActivity map = openMap();
		dialog().onBackPressed(); // waiting for the position
		Host.idle();
		press(R.id.negativeButton); // the first map then asks to quit: stay
		Host.givePosition(LocationManager.GPS_PROVIDER, LAT, LON);
		Host.settle();
		// The position comes after the wait was cancelled, so no station search runs and no pins
		// appear.
		assertNull(overlay(map, GasStationsOverlay.class));

		map.findViewById(R.id.ibMyPosition).performClick(); // the position asked for again
		Host.givePosition(LocationManager.GPS_PROVIDER, LAT, LON);
		Host.settle();
		assertEquals(5, overlay(map, GasStationsOverlay.class).size());
		map.findViewById(R.id.tvRefreshMap).performClick();
		dialog().onBackPressed(); // searching for stations
		Host.idle();
		press(R.id.negativeButton);
		Host.settle();
		// The cancelled refresh leaves the map with no station overlay, the earlier pins included.
		assertNull(overlay(map, GasStationsOverlay.class));

		map.findViewById(R.id.etSearchLocation).performClick();
		((TextView) map.findViewById(R.id.actvLocationToSearch)).setText("Marszałkowska 140, Warszawa");
		map.findViewById(R.id.ibSearchButton).performClick();
		// An address search shows the geocoding progress dialog; once it is cancelled, no screen
		// may have been started.
		assertTrue(dialogTexts().contains(map.getString(R.string.progressDialogMessage_Geocoding)));
		dialog().onBackPressed();
		Host.idle();
		press(R.id.negativeButton);
		Host.settle();
		assertNull(dialog());
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
	}
}
