/*
 * Drives the results list, station details and favourites screens from the launcher in Robolectric
 * against the replacement servers' data. Each step follows the activity the app asks to start and
 * checks its visible texts, the intents it records, its toasts and its list contents. Before each
 * test the activity data stack, the filters and the saved favourites are cleared, so every test
 * starts with nothing saved. Shared helpers wait for the next screen, recognise a started map by
 * its mode, and fling a row open to its actions.
 */
package pl.milania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ViewFlipper;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.milania.common.helpers.ActivityDataStack;
import pl.milania.common.helpers.ActivityDispatcher;
import pl.milania.models.ExtendedAddressesList;
import pl.milania.models.Favorites;
import pl.milania.models.StationDescriptionsList;
import pl.milania.models.filters.FilterManager;
import pl.milania.ui.views.ActivityData;
import pl.milania.ui.views.GasStationDetailsActivity;
import pl.milania.ui.views.GasStationDetailsActivityData;
import pl.milania.ui.views.GasStationFavouriteDetailsActivity;
import pl.milania.ui.views.OrlenMapActivity;
import pl.milania.ui.views.OrlenMapActivity.MapRunMode;

/** Results list, station details and favourites, run from the launcher. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ListDetailsFavouritesJobsTest {

	@Before
	public void setUp() throws Exception {
		ActivityDataStack.getInstance().clear();
		FilterManager.getInstance().clear();
		// Without this, favourites saved by one test would be present in the next one and would
		// hide the empty view it checks for.
		Favorites.clear();
		Host.startServers();
		Host.setProviders(true, true);
	}

	@Test
	public void resultsListShowsRouteResultsInPagesWithSeparatorAndSwipeActions() {
		Activity map = Host.openMapAtPosition();
		// The route menu item opens the route screen. Its first two point fields take the start
		// and end addresses.
		shadowOf(map).clickMenuItem(R.id.menu_option_route);
		Activity route = next();
		// The ScrollView's first child holds the point fields, in order.
		ViewGroup points = (ViewGroup) ((ViewGroup) route.findViewById(R.id.svVIALIST)).getChildAt(0);
		((EditText) points.getChildAt(0)).setText("Kraków");
		((EditText) points.getChildAt(1)).setText("Gdańsk");
		// Determine route opens the route map, and that map's station-list button opens the
		// results list; next waits for each screen and its work.
		route.findViewById(R.id.ibDetermineRoute).performClick();
		next().findViewById(R.id.ibRouteStationsList).performClick();
		Activity list = next();
		Host.show(list, "results-list");
		ListView lv = (ListView) list.findViewById(android.R.id.list);
		ListAdapter adapter = lv.getAdapter();
		assertEquals("10 stations, the separator, more", 12, adapter.getCount());
		// Rows 0 to 3 are the near stations (3.0 km to 4.3 km), row 4 is the separator, and the
		// further stations start at row 5 with 188.0 km.
		assertEquals("3.0 km\nSTAR\nNowohucka 30\n31-580, Kraków\n", Host.texts(lv.getChildAt(0)));
		assertTrue(Host.texts(lv.getChildAt(3)).startsWith("4.3 km"));
		assertEquals("Further stations\n", Host.texts(lv.getChildAt(4)));
		assertTrue(Host.texts(lv.getChildAt(5)).startsWith("188.0 km"));
		// The more row is built directly from the adapter at position 11. Its click listener loads
		// the rest, which grows the list from 12 to 14 rows.
		adapter.getView(11, null, lv).performClick();
		assertEquals("all 13 stations and the separator", 14, adapter.getCount());

		// A left fling switches row 0's ViewFlipper to child 1, the action panel. Each of its four
		// areas starts a screen or shows a toast.
		swipe(lv, 0);
		assertEquals(1, ((ViewFlipper) lv.getChildAt(0)).getDisplayedChild());
		View row = lv.getChildAt(0);
		row.findViewById(R.id.rlFlingShow).performClick();
		assertMap(MapRunMode.ShowStation);
		row.findViewById(R.id.rlFlingRoute).performClick();
		assertMap(MapRunMode.NawigationToFromStation);
		row.findViewById(R.id.rlFlingCall).performClick();
		// Robolectric only records the ACTION_CALL intent; no call is placed.
		assertEquals(Intent.ACTION_CALL, shadowOf(Host.app()).getNextStartedActivity().getAction());
		row.findViewById(R.id.rlFlingFavorites).performClick();
		assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());

		// A click on row 1 starts the details screen for that row's station, which has id 201.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent details = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(GasStationDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(201, details.getIntExtra("stationID", 0));
	}

	@Test
	public void stationDetailsShowTheStationAndItsActions() {
		Activity list = warsawList();
		ListView lv = (ListView) list.findViewById(android.R.id.list);
		// In the Warsaw list, row 1 is the Żwirki i Wigury station (id 106), the one the details
		// texts below describe.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Activity details = next();
		String texts = Host.show(details, "station-details");
		assertTrue(texts, texts.startsWith("ORLEN no. 4106\nStation details\nORLEN no. 4106\nŻwirki i Wigury 20\n02-092 Warszawa\n4.2\n"));
		assertTrue(texts, texts.contains("Popular services\nCar wash\nAutogas\nOpen 24 hours\nCafé\nCash machine\nOther services\nPetrol 95\n"));
		ViewGroup popular = (ViewGroup) details.findViewById(R.id.llDetailsPopularSevices);
		// The popular services are laid out in two columns. An icon with a drawable shows that the
		// image host served it.
		for (int column = 0; column < 2; column++) {
			ViewGroup services = (ViewGroup) popular.getChildAt(column);
			for (int i = 0; i < services.getChildCount(); i++) {
				assertNotNull("icon from the image host", ((ImageView) services.getChildAt(i).findViewById(R.id.ivPopulatLogo)).getDrawable());
			}
		}
		details.findViewById(R.id.rlRoutToLayout).performClick();
		assertMap(MapRunMode.NawigationToFromStation);
		details.findViewById(R.id.rlShowOnMapLayout).performClick();
		assertMap(MapRunMode.ShowStation);
		// The ShowStation map was started with the station pushed on the data stack; its café flag
		// matches the service listed above.
		assertTrue("café", ((ActivityData) ActivityDataStack.getInstance().peek()).getStations().get(0).isStopCafe());
		details.findViewById(R.id.rlCallToLayout).performClick();
		Intent call = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:22 846 90 66", call.getData().toString());
		// The favourites button toggles: the first tap adds the station, the second removes it.
		details.findViewById(R.id.ibSetFavorites).performClick();
		assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
		details.findViewById(R.id.ibSetFavorites).performClick();
		assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());

		// A station the service no longer knows: both details screens say so and end the wait.
		GasStationDetailsActivityData gone = new GasStationDetailsActivityData(new StationDescriptionsList(),
				new ExtendedAddressesList(), null, null, 999, 0);
		// Id 999 is unknown to the replacement service, so each details screen shows the download
		// error toast and closes its wait dialog.
		ActivityDispatcher.showStationDetailsActivity(list, gone);
		assertDownloadFailed(next());
		ActivityDispatcher.showStationFavouriteDetailsActivity(list, gone);
		assertDownloadFailed(next());
	}

	@Test
	public void favouritesStaySavedAndAreListedByDistance() throws Exception {
		shadowOf(Host.openMapAtPosition()).clickMenuItem(R.id.menu_option_favorites);
		Activity favourites = next();
		// Nothing has been saved yet, so the favourites list shows only its empty view.
		assertTrue("empty view", favourites.findViewById(R.id.empty).isShown());

		ListView lv = (ListView) warsawList().findViewById(android.R.id.list);
		// Row 1 (id 106) is added through its fling panel, then row 0 (id 101) through its details
		// screen. getAll keeps the order in which they were added.
		swipe(lv, 1);
		lv.getChildAt(1).findViewById(R.id.rlFlingFavorites).performClick();
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		next().findViewById(R.id.ibSetFavorites).performClick();
		assertEquals(Arrays.asList(106, 101), Favorites.getAll());

		// After a restart the menu lists them nearest first.
		shadowOf(Host.openMapAtPosition()).clickMenuItem(R.id.menu_option_favorites);
		favourites = next();
		// The favourites screen gets its own network fix after it opens. The order asserted below,
		// Marszałkowska first, is nearest first from that position.
		Host.givePosition(LocationManager.NETWORK_PROVIDER, Host.LATITUDE, Host.LONGITUDE);
		Host.settle();
		Host.show(favourites, "favourites");
		lv = (ListView) favourites.findViewById(android.R.id.list);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("ORLEN\nMarszałkowska 140\n00-061, Warszawa\n", Host.texts(lv.getChildAt(0)));
		assertEquals("ORLEN\nŻwirki i Wigury 20\n02-092, Warszawa\n", Host.texts(lv.getChildAt(1)));

		// Row 1 is Żwirki i Wigury, opened on the favourite details screen with its station
		// number.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Activity details = next();
		assertEquals(GasStationFavouriteDetailsActivity.class, details.getClass());
		assertTrue(Host.texts(details.getWindow().getDecorView()).startsWith("ORLEN no. 4106\n"));

		// Removing row 0 (id 101) through its fling panel leaves only 106 saved.
		swipe(lv, 0);
		assertEquals(1, ((ViewFlipper) lv.getChildAt(0)).getDisplayedChild());
		lv.getChildAt(0).findViewById(R.id.rlFlingFavorites).performClick();
		assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(106), Favorites.getAll());
	}

	/** The map's list toggle: Marszałkowska 140 (id 101) and Żwirki i Wigury 20 (id 106). */
	private static Activity warsawList() {
		Host.openMapAtPosition().findViewById(R.id.ibSearchNearList).performClick();
		return next();
	}

	/**
	 * Waits up to 3 s for the started activity, then settles so its downloads are done before it
	 * is read.
	 */
	private static Activity next() {
		Activity next = Host.follow(3000);
		Host.settle();
		return next;
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each assertMap checks the next
	 * start in order and must follow the click that made it.
	 */
	private static void assertMap(MapRunMode mode) {
		Intent intent = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(OrlenMapActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(mode.getCode(), intent.getIntExtra("map_mode", -1));
	}

	private static void assertDownloadFailed(Activity details) {
		assertEquals(details.getString(R.string.error_message_station_details_downloading_failed), ShadowToast.getTextOfLatestToast());
		// The latest dialog is the wait shown during the download. It must no longer be showing
		// once the failure is reported.
		assertFalse("wait ended", ShadowDialog.getLatestDialog().isShowing());
	}

	/** A quick leftward fling across the row. */
	private static void swipe(ListView lv, int row) {
		View v = lv.getChildAt(row);
		// y is the middle of the row in the list's coordinates, so the gesture stays on that row.
		float y = v.getTop() + v.getHeight() / 2f;
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, y, 0));
		for (int i = 1; i <= 4; i++) {
			// Four moves of 50 px, 10 ms apart, take the finger from x 300 to 100. The up at 50 ms
			// makes a 200 px leftward move in 50 ms.
			lv.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, 300 - 50 * i, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, y, 0));
		Host.idle();
	}
}
