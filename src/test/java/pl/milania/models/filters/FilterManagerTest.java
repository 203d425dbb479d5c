/*
 * Checks the shared FilterManager singleton, which is cleared before each test because its state
 * outlasts a test. The tests cover toggling and checking by id, the order of the held filters, and
 * choosing filters per category in the category's own order while ignoring unknown ids. They also
 * cover backups, whose comparison ignores order but notices any other filter, an extra filter or
 * another radius. clear is undone by restore.
 */
package pl.milania.models.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import pl.milania.models.FeatureCategory;
import pl.milania.models.FeatureSet;
import pl.milania.models.StationFeature;
import pl.milania.models.StationFeatureCategory;

/** The checked filters and radius that every find and count sends. */
public class FilterManagerTest {

	/**
	 * The same instance in every test, so reset has to clear it first.
	 */
	private final FilterManager mFilters = FilterManager.getInstance();

	@Before
	public void reset() {
		mFilters.clear();
	}

	@Test
	public void toggleUnchecksAFilterThatARelatedItemCheckedAgain() {
		// From a cleared state one toggle checks the filter.
		mFilters.toggle(1360);
		assertTrue(mFilters.isChecked(1360));
		// A popular service forces its related filters to its own state, here checked again.
		mFilters.setChecked(1360, true);
		// One toggle after the repeated setChecked is enough to uncheck 1360.
		mFilters.toggle(1360);
		assertFalse(mFilters.isChecked(1360));

		// Unchecking goes by id, not by position in the list.
		mFilters.setChecked(7, true);
		mFilters.setChecked(8, true);
		// With [7, 8, 0] held, removing position 0 would drop 7; getting [7, 8] shows id 0 was
		// removed by value.
		mFilters.setChecked(0, true);
		mFilters.setChecked(0, false);
		// The remaining filters keep the order in which they were checked.
		assertEquals(Arrays.asList(7, 8), mFilters.getAllFilters());
	}

	@Test
	public void chosenFiltersAreTakenPerCategoryInItsOrder() {
		// An empty anonymous subclass gives a FeatureSet that the test fills itself.
		FeatureSet features = new FeatureSet() {
		};
		features.putCategoryFeatures(FeatureCategory.Services, category(FeatureCategory.Services, 1360, 1361, 1362));
		features.putCategoryFeatures(FeatureCategory.Gas, category(FeatureCategory.Gas, 1380));
		// 9999 belongs to no category, so no category returns it.
		mFilters.updateFilters(Arrays.asList(1362, 1380, 1360, 9999));

		// The result follows the category's order 1360, 1361, 1362, not the update order 1362,
		// 1360.
		assertEquals(Arrays.asList(1360, 1362), mFilters.getChosenFiltersByCategory(FeatureCategory.Services, features));
		assertEquals(Arrays.asList(1380), mFilters.getChosenFiltersByCategory(FeatureCategory.Gas, features));
		// A category absent from the set gives an empty list.
		assertTrue(mFilters.getChosenFiltersByCategory(FeatureCategory.Cards, features).isEmpty());
		features.clear();
		// Once the set is cleared, even a checked filter is not returned.
		assertTrue(mFilters.getChosenFiltersByCategory(FeatureCategory.Gas, features).isEmpty());
	}

	@Test
	public void backupTellsChangesAndClearIsUndoneByRestore() {
		mFilters.setStationSearchRadius(15);
		mFilters.updateFilters(Arrays.asList(1360, 1380));
		FilterManager.FiltersBackup backup = mFilters.makeBackup();
		// The backup is compared right after it is taken, so it shows no change.
		assertFalse(mFilters.wasChanged(backup));

		mFilters.updateFilters(Arrays.asList(1380, 1360));
		// Only the set of filters counts, not their order.
		assertFalse("order is no change", mFilters.wasChanged(backup));
		mFilters.updateFilters(Arrays.asList(1380, 1361));
		assertTrue("another filter", mFilters.wasChanged(backup));
		mFilters.updateFilters(Arrays.asList(1380, 1360, 1361));
		assertTrue("one more filter", mFilters.wasChanged(backup));
		mFilters.updateFilters(Arrays.asList(1380, 1360));
		mFilters.setStationSearchRadius(20);
		assertTrue("another radius", mFilters.wasChanged(backup));

		mFilters.clear();
		// clear puts the radius back to 5 and drops every filter.
		assertEquals(5, mFilters.getStationSearchRadius());
		assertTrue(mFilters.getAllFilters().isEmpty());
		// Clearing counts as a change against the backup.
		assertTrue(mFilters.wasChanged(backup));

		mFilters.restore(backup);
		// restore brings back both the radius and the filters.
		assertEquals(15, mFilters.getStationSearchRadius());
		assertTrue(mFilters.isChecked(1360) && mFilters.isChecked(1380));
		assertEquals(2, mFilters.getAllFilters().size());
		mFilters.setChecked(1361, true);
		assertTrue("the backup stays as it was", mFilters.wasChanged(backup));
	}

	/**
	 * Builds a category whose features are named "f" plus their id, in the given order.
	 */
	private static StationFeatureCategory category(FeatureCategory id, Integer... ids) {
		StationFeatureCategory category = new StationFeatureCategory(id);
		List<StationFeature> features = new java.util.ArrayList<StationFeature>();
		for (int featureId : ids) {
			features.add(new StationFeature(featureId, "f" + featureId));
		}
		category.setFetureList(features);
		return category;
	}
}
