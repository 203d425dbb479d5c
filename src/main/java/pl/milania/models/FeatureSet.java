/*
 * Process-wide holder of feature categories keyed by category id. It starts with an empty
 * placeholder for each enum constant and counts as empty until putCategoryFeatures stores one.
 * After that, isEmpty also requires every downloadable category to be present.
 */
package pl.milania.models;

import java.util.HashMap;
import java.util.Map;

public class FeatureSet {
	
	private static FeatureSet mInstance = null;
	
	Map<Integer, StationFeatureCategory> mCategories = new HashMap<Integer, StationFeatureCategory>();

	private boolean mEmpty;
	
	public static FeatureSet getInstance() {
		if (mInstance == null) {
			mInstance = new FeatureSet();
		}
		return mInstance;
	}
	
	protected FeatureSet() {
		constructCategories();
		mEmpty = true;
	}
	
	private void constructCategories() {
		for(FeatureCategory category : FeatureCategory.values()) {
			mCategories.put(category.getId(), new StationFeatureCategory(category));
		}
	}
	
	public void clear() {
		// Clearing also drops the placeholders, so existCategory returns false and
		// getCategoryFeatures returns null until categories are put again.
		mCategories.clear();
		mEmpty = true;
	}
	
	public boolean isEmpty() {
		if (mEmpty) {
			return true;
		}
		for (FeatureCategory fc : FeatureCategory.getDownloadableFeatures()) {
			if (!mCategories.containsKey(fc.getId())) {
				return true;
			}
		}
		return false;
	}
	
	public void putCategoryFeatures(FeatureCategory categoryId, StationFeatureCategory category) {
		mCategories.put(categoryId.getId(), category);
		mEmpty = false;
	}
	
	public StationFeatureCategory getCategoryFeatures(FeatureCategory category) {
		return mCategories.get(category.getId());
	}
	
	public boolean existCategory(FeatureCategory category) {
		return mCategories.containsKey(category.getId());
	}

	public StationFeature getFeature(int id) {
		// Categories are searched in HashMap order, so if two categories hold the same feature id,
		// which one is returned is not fixed.
		for(StationFeatureCategory category : mCategories.values()) {
			StationFeature feature = category.getFeature(id);
			if (feature != null) {
				return feature;
			}
		}
		return null;
	}

}
