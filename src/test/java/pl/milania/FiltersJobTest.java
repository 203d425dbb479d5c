/*
 * Drives the filter screen end to end in Robolectric: each test opens the map at the device's
 * position through Host, taps the map's filter button and follows the activity it starts, then
 * moves the slider, taps list rows and buttons, and checks the station count text, the
 * FilterManager state and the pins on the searched map. App singletons are reset before and after
 * each test. The WebServiceProxy fields are reached by reflection, which lets a test replace the
 * proxy's client with one whose connections are shut down.
 */
package pl.milania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.lang.reflect.Field;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import pl.milania.bll.WebServiceProxy;
import pl.milania.common.helpers.ActivityDataStack;
import pl.milania.common.ui.maps.GasStationsOverlay;
import pl.milania.models.FeatureSet;
import pl.milania.models.filters.FilterManager;

/** Filters: from the map's filter button, against the replacement station service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class FiltersJobTest {

	@Before
	public void setUp() throws Exception {
		// The reset runs before each test as well as after, so the test does not start with state
		// left in the singletons by an earlier run in the same process.
		reset();
		Host.startServers();
		Host.setProviders(true, true);
	}

	/** App singletons outlive a test: the service would keep its context (and language) or client. */
	@After
	public void tearDown() throws Exception {
		reset();
	}

	static void reset() throws Exception {
		ActivityDataStack.getInstance().clear();
		FilterManager.getInstance().clear();
		FeatureSet.getInstance().clear();
		// Nulling the proxy's static instance field drops the context and client it held. The
		// field is looked up by name, so renaming it in WebServiceProxy makes this throw
		// NoSuchFieldException.
		proxyField("mInstance").set(null, null);
	}

	/**
	 * setAccessible lets the private field be written. The failure test uses this to replace
	 * mHttpClient.
	 */
	static Field proxyField(String name) throws NoSuchFieldException {
		Field field = WebServiceProxy.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/**
	 * follow waits up to 3 s for the activity the click asks to start. settle then lets that
	 * screen's download finish before its count is read.
	 */
	private static Activity openFilters(Activity from) {
		from.findViewById(R.id.ibSearchNearFilter).performClick();
		Activity filters = Host.follow(3000);
		Host.settle();
		return filters;
	}

	/** Taps a category, then one of its items. */
	private static void check(Activity filters, int category, int item) {
		// getChildAt counts from the first visible row, so category and item are positions on
		// screen and hold only while the lists are not scrolled.
		View row = ((ListView) filters.findViewById(R.id.lvFilterCategoriesList)).getChildAt(category);
		// The category row gets a raw down and up at (1,1) in its own coordinates. idle then runs
		// the work this posted before the items list is read.
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		Host.idle();
		((ListView) filters.findViewById(R.id.lvFilterItemsList)).getChildAt(item).performClick();
		Host.settle();
	}

	private static String count(Activity filters) {
		return ((TextView) filters.findViewById(R.id.tvActualStationsCount)).getText().toString();
	}

	/**
	 * Returns the size of the first GasStationsOverlay on the map, or 0 when there is none, so a
	 * missing overlay shows up as a wrong count.
	 */
	private static int pins(Activity map) {
		for (Overlay overlay : ((MapView) map.findViewById(R.id.baseMapView)).getOverlays()) {
			if (overlay instanceof GasStationsOverlay) {
				return ((GasStationsOverlay) overlay).size();
			}
		}
		return 0;
	}

	@Test
	public void filtersCountNarrowTheSearchClearAndBackRestores() {
		Activity map = Host.openMapAtPosition();
		Activity filters = openFilters(map);
		assertEquals(7, ((ListView) filters.findViewById(R.id.lvFilterCategoriesList)).getCount());
		assertEquals("Stations found: 2", count(filters));
		SeekBar radius = filters.findViewById(R.id.sbRadiusSeekbar);
		// setProgress from code does not call onStopTrackingTouch, so the test calls the listener
		// itself; progress 9 shows as a radius of 50.
		radius.setProgress(9);
		shadowOf(radius).getOnSeekBarChangeListener().onStopTrackingTouch(radius);
		Host.settle();
		assertEquals("50", ((TextView) filters.findViewById(R.id.tvDistanceLabel)).getText().toString());
		assertEquals("Stations found: 7", count(filters));
		// Category 3, item 0 narrows the 7 stations to 4; category 4, item 3 then narrows them to
		// 3.
		check(filters, 3, 0);
		assertEquals("Stations found: 4", count(filters));
		check(filters, 4, 3);
		assertEquals("Stations found: 3", count(filters));

		filters.findViewById(R.id.bShowList).performClick();
		Activity list = Host.follow(3000);
		Host.settle();
		// Each station row's texts start with a distance ending in " km", so splitting on " km\n"
		// gives one more part than there are rows: 3 rows give 4 parts.
		assertEquals(3, Host.texts(list.getWindow().getDecorView()).split(" km\n").length - 1);

		// Reopened, the slider sits where the radius is; Clear, then Back brings the filters back.
		Activity again = openFilters(list);
		assertEquals(9, ((SeekBar) again.findViewById(R.id.sbRadiusSeekbar)).getProgress());
		again.findViewById(R.id.bClear).performClick();
		Host.settle();
		assertEquals("Stations found: 2", count(again));
		// After Clear the radius is 5 and the count is back to 2. Back then leaves the radius at
		// 50 and both filters in place, as they were before this screen opened.
		assertEquals(5, FilterManager.getInstance().getStationSearchRadius());
		again.onBackPressed();
		assertTrue(again.isFinishing());
		assertEquals(50, FilterManager.getInstance().getStationSearchRadius());
		assertEquals(2, FilterManager.getInstance().getAllFilters().size());

		Activity last = openFilters(map);
		assertEquals("Stations found: 3", count(last));
		// Tapping the same item as before takes it out again, so the count widens from 3 to 4.
		check(last, 4, 3);
		assertEquals("Stations found: 4", count(last));
		last.findViewById(R.id.bShowMap).performClick();
		Activity searched = Host.follow(3000);
		Host.settle();
		// The map opened by Show map carries the same 4 stations as pins.
		assertEquals(4, pins(searched));
	}

	@Test
	public void failedFilterDownloadShowsItsMessageAndCloses() throws Exception {
		Activity map = Host.openMapAtPosition();
		// The network goes down: the service's client can no longer connect.
		DefaultHttpClient down = new DefaultHttpClient();
		// A client whose connection manager is shut down fails every request. Written into the
		// proxy returned for the map, it makes the filters download fail.
		down.getConnectionManager().shutdown();
		proxyField("mHttpClient").set(WebServiceProxy.getInstance(map), down);
		Activity filters = openFilters(map);
		// The failed download ends in the error toast, and the filters screen finishes itself.
		assertEquals(map.getString(R.string.error_message_getting_filters_list), ShadowToast.getTextOfLatestToast());
		assertTrue(filters.isFinishing());
	}
}
