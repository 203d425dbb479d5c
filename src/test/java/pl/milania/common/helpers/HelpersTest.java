/*
 * Runs the formatting and language helpers under Robolectric, together with the stack of screen
 * data. MetricsHelper output is checked at zero, in metres and in kilometres, and for the decimal
 * separator of the default locale. LocaleSwitcher maps the default locale to a supported language
 * code and applies the saved language to both the resources and the default locale. The default
 * locale is process-wide, so it is captured when the test is created and restored after each test.
 */
package pl.milania.common.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.milania.R;
import pl.milania.ui.views.BaseActivityData;

/** Distances as the lists and details show them, the app's language, and the screens' data stack. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	/**
	 * Captured when the test instance is created, before the test changes the locale.
	 */
	private final Locale mDefault = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(mDefault);
	}

	@Test
	public void distancesReadInMetresOrKilometres() {
		Locale.setDefault(Locale.ENGLISH);
		// Zero and negative distances both read as an empty string.
		assertEquals("", MetricsHelper.getReadableDistance(-1));
		assertEquals("", MetricsHelper.getReadableDistance(0));
		assertEquals("99 m", MetricsHelper.getReadableDistance(99));
		// Below 1000 m the value stays in metres; 1234 becomes one decimal place in kilometres.
		assertEquals("1.2 km", MetricsHelper.getReadableDistance(1234));
		assertEquals("", MetricsHelper.getReadableDistanceInKm(0));
		assertEquals("9.5", MetricsHelper.getReadableDistanceInKm(9500));
		// 9500 keeps one decimal place while 12400 shows none.
		assertEquals("12", MetricsHelper.getReadableDistanceInKm(12400));
		// The chosen language is the default locale, and its decimal separator is shown.
		Locale.setDefault(new Locale("pl"));
		assertEquals("1,2 km", MetricsHelper.getReadableDistance(1234));
	}

	@Test
	public void savedLanguageSwitchesTextsAndFormats() {
		Locale.setDefault(Locale.FRENCH);
		// French is not among the mapped languages, so it falls back to "en"; Czech becomes "cz",
		// not "cs".
		assertEquals("en", LocaleSwitcher.getDefaultLanguage());
		Locale.setDefault(Locale.GERMAN);
		assertEquals("de", LocaleSwitcher.getDefaultLanguage());
		Locale.setDefault(new Locale("cs"));
		assertEquals("cz", LocaleSwitcher.getDefaultLanguage());

		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// commit writes the value at once, so switchAppLocale reads the new value.
		prefs.edit().putString(Consts.PREFERENCES.SETT_chooseLanguage, "en").commit();
		LocaleSwitcher.switchAppLocale(app, prefs);
		assertEquals("Search here", app.getString(R.string.label_search_here));

		prefs.edit().putString(Consts.PREFERENCES.SETT_chooseLanguage, "de").commit();
		// Reports a change while the saved language differs from the one in use.
		assertTrue(LocaleSwitcher.AppLocaleChanged(app, prefs));
		// Resetting the default to English first shows that the switch itself sets the default
		// locale to German.
		Locale.setDefault(Locale.ENGLISH);
		LocaleSwitcher.switchAppLocale(app, prefs);
		assertEquals("Hier suchen", app.getString(R.string.label_search_here));
		assertEquals("de", Locale.getDefault().getLanguage());
		// After the switch the saved language and the one in use agree.
		assertFalse(LocaleSwitcher.AppLocaleChanged(app, prefs));
	}

	@Test
	public void screenDataComesBackLastInFirstOutAndPopOnEmptyGivesNull() {
		ActivityDataStack stack = ActivityDataStack.getInstance();
		// The stack is a shared singleton, so it is emptied before the pushes.
		stack.clear();
		BaseActivityData map = new BaseActivityData(), list = new BaseActivityData();
		stack.push(map);
		stack.push(list);
		assertSame(list, stack.pop());
		assertSame(map, stack.pop());
		// Popping an empty stack gives null rather than throwing.
		assertNull(stack.pop());
	}
}
