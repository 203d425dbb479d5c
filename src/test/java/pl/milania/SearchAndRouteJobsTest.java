/*
 * Runs the address search and the route planner from the map and from the lists as a user would,
 * with native graphics on a 360 by 640 dp screen. Each step acts on a visible view found by shown;
 * next then waits for the work, follows the screen the app opened and saves its picture. Results
 * are read from the top of the activity data stack, and assertStationsAround checks their city and
 * nearest-first order. setUp clears the data stack, filters and favourites, then starts the
 * servers and providers through Host before any screen opens.
 */
package pl.milania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.MapView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import pl.milania.common.helpers.ActivityDataStack;
import pl.milania.common.ui.maps.CompleteRouteOverlay;
import pl.milania.models.Favorites;
import pl.milania.models.StationDescription;
import pl.milania.models.filters.FilterManager;
import pl.milania.ui.views.ActivityData;
import pl.milania.ui.views.FiltersActivity;
import pl.milania.ui.views.GasStationsListActivity;

/** Search around an address and route, run from the map as a user runs them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class SearchAndRouteJobsTest {

	@Before
	public void setUp() throws Exception {
		ActivityDataStack.getInstance().clear();
		FilterManager.getInstance().clear();
		Favorites.clear();
		Host.startServers();
		Host.setProviders(true, true);
	}

	@Test
	public void searchAroundAnAddressFromTheMapAndTheLists() {
		Activity map = Host.openMapAtPosition();
		shown(map, R.id.etSearchLocation).performClick();
		// Two letters give a too-short toast; an unknown street gives a not-found toast with the
		// street in it, here sent with the keyboard's search action.
		search(map, "Kr", false);
		assertEquals(text(R.string.error_message_map_geocoding_to_short), ShadowToast.getTextOfLatestToast());
		search(map, "Nieznana 1", true);
		assertEquals(text(R.string.error_message_map_geocoding_not_found, "Nieznana 1"), ShadowToast.getTextOfLatestToast());
		// An ambiguous street gives three hints; the loop finds Wrocław's row by its text, so hint
		// order does not matter.
		search(map, "Kościuszki", false);
		ListView hints = shown(map, R.id.lvHintsList);
		assertEquals(3, hints.getCount());
		int wroclaw = 0;
		while (!hints.getItemAtPosition(wroclaw).toString().contains("Wrocław")) {
			wroclaw++;
		}
		shadowOf(hints).performItemClick(wroclaw);
		map = next("search-wroclaw");
		assertTrue(Host.texts(map.getWindow().getDecorView()).contains("Kościuszki, Wrocław"));
		assertStationsAround("Wrocław");

		// "My location" fills in the current position, here in Warsaw.
		shown(map, R.id.etSearchLocation).performClick();
		// My location waits for a position; once it arrives the field shows the current-location
		// text rather than an address.
		shown(map, R.id.ibMyLocation).performClick();
		Host.givePosition(LocationManager.GPS_PROVIDER, Host.LATITUDE, Host.LONGITUDE);
		assertEquals(text(R.string.current_localization), ((TextView) shown(map, R.id.actvLocationToSearch)).getText().toString());
		shown(map, R.id.ibSearchButton).performClick();
		map = next("search-my-location");
		assertStationsAround("Warszawa");

		// The results list searches the same way.
		shown(map, R.id.ibSearchNearList).performClick();
		Activity list = next("search-list");
		shown(list, R.id.etSearchLocation).performClick();
		search(list, "Nieznana 1", false);
		assertEquals(text(R.string.error_message_map_geocoding_not_found, "Nieznana 1"), ShadowToast.getTextOfLatestToast());
		search(list, "Piotrkowska 100", true);
		next("search-list-lodz");
		assertStationsAround("Łódź");

		// And the favourites list, whose location comes from the network.
		shadowOf(list).clickMenuItem(R.id.menu_option_favorites);
		Activity favourites = next("search-favourites");
		shown(favourites, R.id.etSearchLocation).performClick();
		shown(favourites, R.id.ibMyLocation).performClick();
		Host.givePosition(LocationManager.NETWORK_PROVIDER, 54.352, 18.6466);
		shown(favourites, R.id.ibSearchButton).performClick();
		next("search-favourites-gdansk");
		assertStationsAround("Gdańsk");
	}

	@Test
	public void routeWithViaPointsShowsRouteView() {
		Activity map = Host.openMapAtPosition();
		shadowOf(map).clickMenuItem(R.id.menu_option_route);
		Activity route = next("route-create");
		// A new route starts with two address fields.
		assertEquals(2, points(route).getChildCount());
		type(route, 0, "Marszałkowska 140");
		type(route, 1, "Kraków");
		View add = shown(route, R.id.ibAddNewPoint);
		// Six clicks take the fields from 2 to 8, after which the add button is disabled.
		for (int i = 2; i < 8; i++) {
			add.performClick();
		}
		assertEquals(8, points(route).getChildCount());
		assertFalse(add.isEnabled());
		type(route, 1, "Radom");
		type(route, 2, "Łódź");

		// The modify panel: a tap deletes a point, a drag moves one.
		shown(route, R.id.ibModifyViaPoints).performClick();
		ListView modify = shown(route, R.id.dlvRouteViaList);
		// Fields are Marszałkowska 140, Radom, Łódź, four empty ones and Kraków, as the final
		// order shows; each tap on row 3 deletes the row then in that place, so four taps remove
		// the empty fields.
		for (int i = 0; i < 4; i++) {
			shadowOf(modify).performItemClick(3);
		}
		Host.idle();
		// Dragging row 2 onto row 1 puts Łódź before Radom; Host.texts ends each field with a
		// newline, hence the trailing bar in the expected text.
		drag(modify, 2, 1);
		Host.show(route, "route-modify");
		shown(route, R.id.ibEdidionFinished).performClick();
		assertEquals("Marszałkowska 140|Łódź|Radom|Kraków|", Host.texts(points(route)).replace('\n', '|'));
		// Focus chooses which field My location fills.
		points(route).getChildAt(0).requestFocus();
		shown(route, R.id.ibMyLocation).performClick();
		Host.givePosition(LocationManager.GPS_PROVIDER, Host.LATITUDE, Host.LONGITUDE);
		assertEquals(text(R.string.current_localization), ((TextView) points(route).getChildAt(0)).getText().toString());

		shown(route, R.id.ibDetermineRoute).performClick();
		Activity result = next("route-result");
		// The result keeps four points with Łódź second, draws the whole route as the first
		// overlay, and its stations must cover all four cities.
		ActivityData data = (ActivityData) ActivityDataStack.getInstance().peek();
		assertEquals(4, data.getFormData().size());
		assertTrue(data.getFormData().get(1).getReadableAddress().startsWith("Łódź"));
		assertTrue(((MapView) result.findViewById(R.id.baseMapView)).getOverlays().get(0) instanceof CompleteRouteOverlay);
		String cities = Arrays.toString(Arrays.stream(data.getStations().getStationsArray()).map(StationDescription::getCity).distinct().toArray());
		assertTrue(cities, cities.contains("Warszawa") && cities.contains("Łódź") && cities.contains("Radom") && cities.contains("Kraków"));

		// RouteView on top: filters, the list and back to the map, a tap to edit the route again.
		shown(result, R.id.ibRouteStationsFilter).performClick();
		// Only the started intent is checked; the filters screen itself is never opened.
		assertEquals(FiltersActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
		shown(result, R.id.ibRouteStationsList).performClick();
		Activity list = next("route-list");
		assertTrue(Host.texts(((GasStationsListActivity) list).getListView()).contains("Radom"));
		assertNotNull(shown(list, R.id.ibRouteStationsFilter));
		// On the list the same button leads back to the map, where the search field opens the
		// route editor with its four points.
		shown(list, R.id.ibRouteStationsList).performClick();
		Activity back = next("route-map-again");
		assertNotNull(shown(back, R.id.ibRouteStationsFilter));
		shown(back, R.id.etSearchLocation).performClick();
		assertEquals(4, points(back).getChildCount());
		assertNotNull(shown(back, R.id.ibDetermineRoute));
	}

	/** The screen the app opened next, once its work is done, written to the screens folder. */
	private static Activity next(String name) {
		// Settles before following so the work that opens the screen has run, and again afterwards
		// so the new screen's own loading ends before its picture is saved.
		Host.settle();
		Activity activity = Host.follow(3000);
		Host.settle();
		Host.show(activity, name);
		return activity;
	}

	private static void search(Activity activity, String address, boolean keyboard) {
		EditText field = shown(activity, R.id.actvLocationToSearch);
		field.setText(address);
		if (keyboard) {
			// The keyboard path sends the search action, as the soft keyboard's search key does.
			field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		} else {
			shown(activity, R.id.ibSearchButton).performClick();
		}
		Host.settle();
	}

	/** The screen's stations are in the city, nearest first, counted from the searched point. */
	private static void assertStationsAround(String city) {
		StationDescription[] stations = ((ActivityData) ActivityDataStack.getInstance().peek()).getStations().getStationsArray();
		// At least one station must be found, the nearest within 5000 m; equal distances are
		// allowed, hence <= below.
		assertTrue(stations.length > 0 && stations[0].getDistance() < 5000);
		for (int i = 0; i < stations.length; i++) {
			assertEquals(city, stations[i].getCity());
			assertTrue(i == 0 || stations[i - 1].getDistance() <= stations[i].getDistance());
		}
	}

	private static ViewGroup points(Activity route) {
		// The fields sit in the first child of the svVIALIST scroll view.
		return (ViewGroup) ((ViewGroup) shown(route, R.id.svVIALIST)).getChildAt(0);
	}

	private static void type(Activity route, int point, String address) {
		((EditText) points(route).getChildAt(point)).setText(address);
	}

	/** Drags a row by its handle onto another row. */
	private static void drag(ListView list, int from, int to) {
		View row = list.getChildAt(from);
		// x = 20 keeps the touch on the row's left edge, where the handle is; the drop point is 5
		// px below the target row's top, inside that row.
		float x = 20;
		float y = row.getTop() + row.getHeight() / 2f;
		float target = list.getChildAt(to).getTop() + 5;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, target, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, target, 0));
		Host.idle();
	}

	private static String text(int id, Object... args) {
		return Host.app().getString(id, args);
	}

	/** The shown view with this id: each screen holds all its panels, hidden ones included. */
	private static <T extends View> T shown(Activity activity, int id) {
		T view = find(activity.getWindow().getDecorView(), id);
		assertNotNull("no shown view " + activity.getResources().getResourceEntryName(id), view);
		return view;
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, int id) {
		// A hidden view hides its whole subtree, so an id inside a hidden panel is never found.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view.getId() == id) {
			return (T) view;
		}
		// Searches depth first; the first match in child order wins.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
