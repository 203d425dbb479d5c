/*
 * Checks the settings screen, reached from the map's menu, and the app info screen: language, map
 * type, rating, reporting and restoring defaults. Filters and favourites are reset through
 * FiltersJobTest both before and after each test, since the defaults test changes them. resume
 * calls the map's onResume as the host would once settings close; the changed language and map
 * type show on the map only after that call.
 */
package pl.milania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.milania.models.Favorites;
import pl.milania.models.filters.FilterManager;
import pl.milania.ui.views.SettingsActivity;

/** Settings and app info, from the map's menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class SettingsJobTest {

	@Before
	public void setUp() throws Exception {
		FiltersJobTest.reset();
		Host.startServers();
		Host.setProviders(true, true);
	}

	@After
	public void tearDown() throws Exception {
		FiltersJobTest.reset();
	}

	private static Activity openSettings(Activity map) {
		shadowOf(map).clickMenuItem(R.id.menu_option_settings);
		return Host.follow(3000);
	}

	/** Taps a settings row and, for a choice row, picks the given choice. */
	private static void choose(Activity settings, int row, int choice) {
		// Opens the row's choice dialog and clicks a choice by its position.
		shadowOf((ListView) settings.findViewById(android.R.id.list)).performItemClick(row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		Host.idle();
	}

	/** The host's part when the screen on top closes: the one below comes back. */
	private static void resume(Activity activity) {
		new Instrumentation().callActivityOnResume(activity);
		Host.settle();
	}

	private static String texts(Activity activity) {
		return Host.texts(activity.getWindow().getDecorView());
	}

	@Test
	public void languageChangesTextsReloadsScreensAndGoesToTheService() {
		// The location wait is cancelled, so the filters screen is the first to use the service.
		Activity map = Host.openMap();
		// Back on the position wait cancels it, so the filters screen is the first screen to call
		// the service.
		ShadowDialog.getLatestDialog().onBackPressed();
		Host.settle();
		map.findViewById(R.id.ibSearchNearFilter).performClick();
		Activity filters = Host.follow(3000);
		Host.settle();
		assertTrue(texts(filters).contains("Car wash"));
		filters.onBackPressed();

		Activity settings = openSettings(map);
		String[] headers = {"Ustawienia", "Nastavení", "Nustatymai", "Settings", "Einstellungen"};
		// Choice positions in the order tried, each paired with its header: 0 Ustawienia, 2
		// Nastavení, 4 Nustatymai, 1 Settings, 3 Einstellungen, which leaves German selected.
		int[] choices = {0, 2, 4, 1, 3};
		for (int i = 0; i < choices.length; i++) {
			choose(settings, 4, choices[i]);
			assertEquals(headers[i], ((TextView) settings.findViewById(R.id.settingsHeader)).getText().toString());
		}
		assertTrue(texts(settings).contains("Standardwerte wiederherstellen"));
		settings.onBackPressed();
		// On resume after a language change the map finishes and a reloaded map opens, which needs
		// a new position before its texts settle.
		resume(map);
		assertTrue(map.isFinishing());
		Activity reloaded = Host.follow(3000);
		Host.settle();
		Host.givePosition(LocationManager.GPS_PROVIDER, Host.LATITUDE, Host.LONGITUDE);
		Host.settle();
		assertTrue(texts(reloaded).contains("Aktualisieren"));
		reloaded.findViewById(R.id.ibSearchNearFilter).performClick();
		Activity german = Host.follow(3000);
		Host.settle();
		assertTrue(texts(german).contains("Autowäsche"));
	}

	@Test
	public void rateReportRestoreDefaultsAndMapType() throws Exception {
		Activity map = Host.openMap();
		Host.givePosition(LocationManager.GPS_PROVIDER, Host.LATITUDE, Host.LONGITUDE);
		Host.settle();
		int normal = mapCorner(map);
		// A filter and a favourite are set so that restoring defaults has something to clear.
		FilterManager.getInstance().setChecked(1374, true);
		Favorites.add(1);
		Activity settings = openSettings(map);
		ListView rows = settings.findViewById(android.R.id.list);

		shadowOf(rows).performItemClick(1);
		// Row 1 opens the store page for the app's package.
		assertEquals("market://details?id=pl.milania", shadowOf(Host.app()).getNextStartedActivity().getDataString());
		shadowOf(rows).performItemClick(2);
		// Row 2 wraps a mail intent in a chooser; the mail body carries the app version.
		Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@company.example", mail.getData().getSchemeSpecificPart());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App version: 1.0"));

		// Row 5 asks for confirmation; the positive button clears filters and favourites and shows
		// a toast.
		shadowOf(rows).performItemClick(5);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals("Default settings restored", ShadowToast.getTextOfLatestToast());
		assertTrue(FilterManager.getInstance().getAllFilters().isEmpty());
		assertTrue(Favorites.getAll().isEmpty());

		// Row 3, choice 1 picks satellite; the map's corner colour changes once the map resumes.
		choose(settings, 3, 1);
		assertTrue(texts(settings).contains("Satellite"));
		settings.onBackPressed();
		resume(map);
		assertNotEquals(normal, mapCorner(map));
	}

	@Test
	public void appInfoShowsVersionAndLinks() {
		// Built on its own, without the map, since only the info row is used.
		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		shadowOf((ListView) settings.findViewById(android.R.id.list)).performItemClick(0);
		Activity info = Host.follow(3000);
		assertEquals("Version 1.0", ((TextView) info.findViewById(R.id.tvAppInfoHeaderLabel)).getText().toString());
		TextView text = info.findViewById(R.id.textView5);
		// The info text holds two links: the second is a mailto link, and clicking the first opens
		// a web address.
		URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
		assertEquals(2, links.length);
		assertEquals("mailto:support@company.example", links[1].getURL());
		links[0].onClick(text);
		assertEquals("http://www.company.example", shadowOf(Host.app()).getNextStartedActivity().getDataString());
	}

	/** The colour the map paints in its bottom left corner. */
	private static int mapCorner(Activity map) {
		View view = map.findViewById(R.id.baseMapView);
		// Draws the whole map view into an ARGB_8888 bitmap and reads the pixel at x 1, two rows
		// above the bottom.
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		return shot.getPixel(1, view.getHeight() - 2);
	}
}
