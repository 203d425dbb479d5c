package pl.milania.models.filters;

import java.util.ArrayList;
import java.util.List;

import pl.milania.models.FeatureCategory;
import pl.milania.models.FeatureSet;
import pl.milania.models.StationFeature;
import pl.milania.models.StationFeatureCategory;

/**
 * Singleton holding the checked filter IDs and the station search radius. All callers share the
 * one state.
 */
public class FilterManager {
	private static FilterManager mInstance = null;
	
	/**
	 * IDs of checked filters.
	 */
	private List<Integer> mCheckedFilters = new ArrayList<Integer>();
	
	/**
	 * Singleton get instance. Create new object if filter have not been created yet.
	 * @return filter object
	 */
	public static FilterManager getInstance() {
		if (mInstance == null) {
			mInstance = new FilterManager();
		}
		return mInstance;
	}

	private FilterManager() {
		super();
		
		// The default radius is 5. clear() resets to the same value, so change both together.
		setStationSearchRadius(5);
		
	}
	
	
	/*
	 * Stores search distance
	 */
	private int mStationSearchRadius;
	

	public int getStationSearchRadius() {
		return mStationSearchRadius;
	}

	/**
	 * Sets station search radius
	 * @param mStationSearchRadius - search radius
	 */
	public void setStationSearchRadius(int mStationSearchRadius) {
		this.mStationSearchRadius = mStationSearchRadius;
	}
	
	/**
	 * Checks if given id is checked
	 * @param id
	 * @return check status of filter
	 */
	public boolean isChecked(int id) {
		return mCheckedFilters.contains(id);
	}
	
	public void toggle(int id) {
		setChecked(id, !mCheckedFilters.contains(id));
	}
	
	public void setChecked(int id, boolean check) {
		if (check) {
			if (!mCheckedFilters.contains(id))
				mCheckedFilters.add(id);
		}
		else {
			// The cast selects remove(Object), which removes the value id rather than the element
			// at index id.
			mCheckedFilters.remove((Integer)id);
		}
	}
	
	/**
	 * Sets checked filter IDs 
	 * @param filters
	 */
	public void updateFilters(List<Integer> filters) {
		// Copies the elements, so later changes to the passed list do not affect the checked
		// state. A null list throws.
		this.mCheckedFilters.clear();
		for (Integer fi: filters) {
			this.mCheckedFilters.add(fi);
		}
	}
	
	/**
	 * Clears mCheckedFilters (unchecks all filters)
	 */
	public void clear() {
		mCheckedFilters.clear();
		setStationSearchRadius(5);
	}

	public final List<Integer> getChosenFiltersByCategory(FeatureCategory categoryID, FeatureSet mFeatures) {
		StationFeatureCategory category = mFeatures.getCategoryFeatures(categoryID);
		ArrayList<Integer> chosen = new ArrayList<Integer>();
		if (category != null) {
			for (StationFeature feature: category.getFeatureList()) {
				// Returns only checked IDs belonging to this category, in the category's feature
				// order. The result is empty if the category is missing.
				if (mCheckedFilters.contains(feature.getId()))
					chosen.add(feature.getId());
			}
		}
		return chosen;
	}

	public FiltersBackup makeBackup() {
		FiltersBackup backup = new FiltersBackup();
		
		backup.setDistance(getStationSearchRadius());
		for (Integer choosen: mCheckedFilters) {
			backup.addChoosenFilter(choosen);
		}
		
		return backup;
	}
	
	public void restore(FiltersBackup backup) {
		if (backup != null) {
			// The manager takes a copy, so later checks and unchecks leave the backup as it was. A
			// null backup is ignored.
			mCheckedFilters = new ArrayList<Integer>(backup.getChoosen());
			setStationSearchRadius(backup.getDistance());
		}
	}

	/**
	 * Porównuje kopię filtrów z bieżącym stanem (promień i zaznaczone filtry)
	 * @param backup - kopia stanu filtrów
	 * @return - zwraca true jeśli stany filtrów były różne (filtry zostały zmienione)
	 */
	public boolean wasChanged(FiltersBackup backup) {
		boolean changed = false;
		if (backup!=null) {
			if (getStationSearchRadius() != backup.getDistance()) {
				// distance was changed
				changed = true;
			} else { 
				// Equal size and every backed-up ID still checked counts as unchanged, whatever
				// the order. A null backup always reports false.
				if (backup.getChoosen().size() == mCheckedFilters.size()) {
					// number of filters is right - the rest comparing
					for (Integer backuped: backup.getChoosen()) {
						// if this filter is no longer chosen the filters were changed
						if (!mCheckedFilters.contains(backuped)) {
							changed = true;
							break;
						}
					}
				} else {
					// number of filters was changed
					changed = true;
				}
			}
		}
		return changed;
	}

	/**
	 * Returns a copy of the checked filter IDs.
	 */
	public List<Integer> getAllFilters() {
		ArrayList<Integer> filters = new ArrayList<Integer>(mCheckedFilters.size());
		for (Integer fi: mCheckedFilters) {
			filters.add(fi);
		}
		return filters;
	}

	/**
	 * Class FiltersBackup is used to backup filters, and compare filter sets. 
	 *
	 */
	public static class FiltersBackup {
		/**
		 * Snapshot of radius and checked IDs. makeBackup fills it element by element, so it does
		 * not follow later changes made to the manager.
		 */
		private int mDistance = 0;
		
		// IDs of checked filters
		private ArrayList<Integer> mChoosenFilters;
		
		public FiltersBackup() {
			mDistance = 0;
			mChoosenFilters = new ArrayList<Integer>();
		}

		public void setDistance(int distance) {
			mDistance = distance;
		}

		public int getDistance() {
			return mDistance;
		}

		public void addChoosenFilter(int filterId) {
			mChoosenFilters.add(filterId);
		}

		public boolean wasChoosen(int filterId) {
			return mChoosenFilters.contains(filterId);
		}

		/**
		 * Returns the internal list itself, not a copy.
		 */
		public List<Integer> getChoosen() {
			return mChoosenFilters;
		}

	}
}
