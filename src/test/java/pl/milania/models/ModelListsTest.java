/*
 * Runs the form and station list models as plain JUnit with no Android runtime. An address list is
 * built from locations, where a null gives an empty entry, plus a typed entry that has only a
 * label. The test follows its first-empty lookups, counts and readable texts as entries are filled
 * in. Clones of addresses are shown to keep their text and to leave the original alone when
 * changed. The station list test covers replacement, distance sorting, skipping of ids already
 * held, clearing on null and the full address text.
 */
package pl.milania.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

import pl.milania.common.ExtendedLocation;
import pl.milania.common.Position;
import pl.milania.common.exceptions.OrlenMobileException;

/** The search and route form's addresses, and the held stations. */
public class ModelListsTest {

	@Test
	public void formFindsItsEmptyEntriesUntilComplete() throws Exception {
		ExtendedLocation polna = new ExtendedLocation("5", "Polna", "Płock", "Płock", "Płock", "mazowieckie", "Polna 5, Płock", 52.546, 19.706);
		ExtendedLocation kutno = new ExtendedLocation("", "", "Kutno", "Kutno", "kutnowski", "łódzkie", "Kutno", 52.2307, 19.3642);
		ExtendedAddress typed = ExtendedAddress.createEmptyAddress();
		typed.setLabel("Kraków");
		// The null in the array becomes an empty entry at index 1; the typed "Kraków" entry added
		// at 3 has a label but no address.
		ExtendedAddressesList form = new ExtendedAddressesList(new ExtendedLocation[] { polna, null, kutno });
		form.add(typed);

		assertFalse(form.isComplete());
		assertEquals(1, form.getFirstEmptyIndex());
		assertSame(form.get(1), form.getFirstEmptyAddress());
		// Only polna and kutno count, because a label alone does not make an entry non-empty.
		assertEquals(2, form.getNonEmptyAddressesCount());
		// Resolved entries read with their region after a comma, the empty entry as "" and the
		// typed entry as its bare label.
		assertEquals(Arrays.asList("Polna 5, Płock, mazowieckie", "", "Kutno, łódzkie", "Kraków"), form.toReadableAddresesList());

		Position position = form.get(0).getPosition();
		assertEquals(52.546, position.getLatitude(), 0);
		assertEquals(19.706, position.getLongitude(), 0);
		try {
			form.get(1).getPosition();
			fail("an empty address has no position");
		} catch (OrlenMobileException e) {
			// An empty entry's position fails with code 20.
			assertEquals(20, e.getCode());
		}

		form.get(1).setAddress(kutno);
		// Index 3 is now the first empty entry, because the typed label still has no address.
		assertEquals(3, form.getFirstEmptyIndex());
		assertSame(typed, form.getFirstEmptyAddress());
		form.get(3).setAddress(polna);
		assertTrue(form.isComplete());
		// With no empty entry left the index is -1 and the lookup gives null.
		assertEquals(-1, form.getFirstEmptyIndex());
		assertNull(form.getFirstEmptyAddress());
		assertEquals(4, form.getNonEmptyAddressesCount());
	}

	@Test
	public void copiedAddressesKeepTheirTextAndStandAlone() throws Exception {
		ExtendedAddress typed = ExtendedAddress.createEmptyAddress();
		typed.setLabel("Krak");
		// A clone of an unresolved entry keeps the typed label.
		assertEquals("Krak", typed.clone().getLabel());

		ExtendedAddress found = new ExtendedAddress(new ExtendedLocation("", "Polna", "Płock", "", "", "mazowieckie", "", 52.5, 19.7));
		ExtendedAddress copy = found.clone();
		// Clearing the copy keeps the text built from its former location and leaves the original
		// resolved.
		copy.clearAddress();
		assertEquals("Polna, Płock, mazowieckie", copy.getLabel());
		assertFalse(found.isEmpty());
		assertEquals(52.5, found.clone().getPosition().getLatitude(), 0);
	}

	@Test
	public void stationsAreReplacedAndSortNearestFirst() {
		StationDescription far = station(1, 3000), near = station(2, 1200), mid = station(3, 2500);
		StationDescriptionsList list = new StationDescriptionsList();
		// The second update replaces the first, so the size is 3 and not 5.
		list.updateStations(new StationDescription[] { far, near });
		list.updateStations(new StationDescription[] { far, near, mid });
		assertEquals(3, list.size());

		StationDescription[] sorted = list.getStationsArray();
		// The comparator sorts by distance ascending: 1200, 2500, 3000.
		Arrays.sort(sorted, StationDescription.getStationsDistanceComparator());
		assertEquals(Arrays.asList(near, mid, far), Arrays.asList(sorted));
		// Sorting the returned array leaves the list's own order as it was, with far still first.
		assertSame(far, list.get(0));
		// Adding keeps the held stations nearest first, and an id already held is skipped.
		list.addUnique(new StationDescription[] { station(2, 100) });
		// Id 2 is already held, so its distance of 100 is ignored, yet the list now reads nearest
		// first.
		assertEquals(Arrays.asList(near, mid, far), Arrays.asList(list.getStationsArray()));
		StationDescription nearest = station(4, 500);
		// Id 3 is skipped as a duplicate, and the new id 4 at 500 m goes in front.
		list.addUnique(Arrays.asList(nearest, station(3, 50)));
		assertEquals(Arrays.asList(nearest, near, mid, far), Arrays.asList(list.getStationsArray()));

		// A null array empties the list.
		list.updateStations((StationDescription[]) null);
		assertEquals(0, list.size());

		// The full address reads street, number, then postcode and city.
		assertEquals("Marszałkowska 140, 00-061 Warszawa", far.getFullAddress());
		// With an empty number the street stands alone before the comma.
		assertEquals("Puławska, 02-670 Warszawa", new StationDescription("", 1, 4, 0, 0, false, "Warszawa", 0, "", "02-670", "Puławska", "").getFullAddress());
	}

	private static StationDescription station(int id, int distance) {
		StationDescription station = new StationDescription("", 1345, id, 52, 21, false, "Warszawa", 0, "", "00-061", "Marszałkowska", "140");
		station.setDistance(distance);
		return station;
	}
}
