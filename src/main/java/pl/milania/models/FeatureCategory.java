/*
 * Station filter categories, each tied to a numeric id and a string resource for its label. Lookup
 * by id falls back to Popular, and two ranges choose which categories are downloaded and which are
 * shown as filters.
 */
package pl.milania.models;

import java.util.EnumSet;

import pl.milania.R;

public enum FeatureCategory {
	Popular(3, R.string.filterLabel_categoryPopular),
	Services(4, R.string.filterLabel_categoryServices),
	Gas(5, R.string.filterLabel_categoryGas),
	Food(6, R.string.filterLabel_categoryFood),
	Facilities(7, R.string.filterLabel_categoryFacilities),
	Cards(8, R.string.filterLabel_categoryCards),
	GasStationType(9, R.string.filterLabel_categoryGasStationType),
	Countries(12, R.string.filterLabel_categoryCountries);
	
	private int mId;
	private int mNameResource;
	
	private FeatureCategory(int id, int resource) {
		mId = id;
		mNameResource = resource;
	}
	
	public int getId() {
		return mId;
	}
	
	public int getNameResource() {
		return mNameResource;
	}

	public static FeatureCategory getFilterCategoryById(int id) {
		for (FeatureCategory category : FeatureCategory.values()) {
			if (category.getId() == id) {
				return category;
			}
		}
		// An unknown id yields Popular rather than null.
		return FeatureCategory.Popular;
	}

	public static EnumSet<FeatureCategory> getDownloadableFeatures() {
		// EnumSet.range follows declaration order, so this covers every constant except Countries;
		// reordering the constants changes the set.
		EnumSet<FeatureCategory> filters = EnumSet.range(FeatureCategory.Popular, GasStationType);
		return filters;
	}
	
	public static EnumSet<FeatureCategory> getFilteredFeatures() {
		EnumSet<FeatureCategory> filters = EnumSet.range(FeatureCategory.Services, GasStationType);
		return filters;
	}
	
}
