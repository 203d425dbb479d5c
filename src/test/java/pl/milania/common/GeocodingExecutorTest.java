/*
 * Checks GeocodingExecutor through the test class itself, which is the executor's listener. Each
 * callback appends a short tag, with the index where there is one, to mEvents, and the tests
 * compare the whole sequence. run starts the executor and idles until the last tag is something
 * other than "start", which marks that no lookup is still in flight. The cases cover short labels,
 * already complete forms, single matches that are stored, results that stop at an ambiguous or
 * unmatched entry, and the alert text for a failure code.
 */
package pl.milania.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.milania.Host;
import pl.milania.R;
import pl.milania.common.exceptions.OrlenMobileException;
import pl.milania.models.ExtendedAddress;
import pl.milania.models.ExtendedAddressesList;

/** The form's addresses geocoded one by one against the replacement geocoding server. */
@RunWith(RobolectricTestRunner.class)
public class GeocodingExecutorTest implements IGeocodingExecutorListener {

	/**
	 * Callbacks in the order they arrive, such as "start", "short 1" and "complete".
	 */
	private final List<String> mEvents = new ArrayList<String>();
	/**
	 * The hint list from the last ambiguous callback, so that the test can inspect it.
	 */
	private ExtendedAddressesList mHints;
	private GeocodingExecutor mExecutor;

	@Before
	public void setUp() {
		Host.startServers();
		// A new executor for each test, reporting to this instance.
		mExecutor = new GeocodingExecutor(RuntimeEnvironment.getApplication(), this);
	}

	@Test
	public void tooShortAndCompleteFormsSendNothing() {
		// Entry 0 is resolved below, "ab" is too short and the third entry is blank, so the result
		// "[short 1]" shows the short entry is reported without any lookup being started.
		ExtendedAddressesList form = form("Marszałkowska 140, Warszawa", "ab", "");
		form.get(0).setAddress(new ExtendedLocation("140", "Marszałkowska", "Warszawa", "", "", "mazowieckie", "", 52.2331, 21.0122));
		run(form);
		assertEquals("[short 1]", mEvents.toString());

		mEvents.clear();
		// With all three entries resolved, execute reports complete without a single "start".
		form.get(1).setAddress(form.get(0).getAddress());
		form.get(2).setAddress(form.get(0).getAddress());
		run(form);
		assertEquals("[complete]", mEvents.toString());
	}

	@Test
	public void eachSingleMatchIsStoredAndTheNextOneSought() throws Exception {
		ExtendedAddressesList form = form("Marszałkowska 140, Warszawa", "Kraków");
		run(form);
		// One "start" for each entry looked up, then "complete" once none is left.
		assertEquals("[start, start, complete]", mEvents.toString());
		assertEquals(52.2331, form.get(0).getPosition().getLatitude(), 1e-6);
		assertEquals(21.0122, form.get(0).getPosition().getLongitude(), 1e-6);
		assertEquals(50.0647, form.get(1).getPosition().getLatitude(), 1e-6);
		// A match rewrites the entry's label to the found place's city and region.
		assertEquals("Kraków, małopolskie", form.get(1).getLabel());
	}

	@Test
	public void noMatchOrSeveralStopAtThatEntry() {
		ExtendedAddressesList form = form("Kraków", "Kościuszki");
		run(form);
		// "Kraków" resolves and "Kościuszki" gives three candidates, so the run stops at index 1
		// and leaves that entry empty; the hints are already resolved, which is why isComplete
		// holds.
		assertEquals("[start, start, ambiguous 1]", mEvents.toString());
		assertEquals(3, mHints.size());
		assertTrue(mHints.isComplete());
		assertTrue(form.get(1).isEmpty());

		mEvents.clear();
		run(form("Kraków", "Xyzzyville"));
		// No match reports "none" at the entry's index instead of continuing.
		assertEquals("[start, start, none 1]", mEvents.toString());
	}

	@Test
	public void failedGeocodingShowsItsCode() {
		// Calling stopGeocoding directly with code 60 shows the alert text is the geocoding error
		// string formatted with that code.
		mExecutor.stopGeocoding(null, new OrlenMobileException(60, new java.io.IOException()));
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("[alert " + context.getString(R.string.error_message_geocoding, 60) + "]", mEvents.toString());
	}

	/**
	 * Builds a form whose entries have only a label set and no address.
	 */
	private static ExtendedAddressesList form(String... labels) {
		ExtendedAddressesList form = new ExtendedAddressesList();
		for (String label : labels) {
			ExtendedAddress address = new ExtendedAddress();
			address.setLabel(label);
			form.add(address);
		}
		return form;
	}

	private void run(ExtendedAddressesList form) {
		mExecutor.execute(form);
		// The result of idleUntil is ignored, because a timeout leaves an event list that the
		// following assertEquals rejects.
		Host.idleUntil(() -> !mEvents.isEmpty() && !mEvents.get(mEvents.size() - 1).equals("start"), 20000);
	}

	public void geocodingAmbigous(int position, ExtendedAddressesList list) {
		mHints = list;
		mEvents.add("ambiguous " + position);
	}

	public void geocodingComplete() {
		mEvents.add("complete");
	}

	public void geocodingNoResult(int position) {
		mEvents.add("none " + position);
	}

	public void geocodedAddressToShort(int position) {
		mEvents.add("short " + position);
	}

	public void startGeocoding() {
		mEvents.add("start");
	}

	public void showGettingGeocodedLocalizationAlert(String message) {
		mEvents.add("alert " + message);
	}
}
