/*
 * One filter category and its features, built from a JSON object whose "d" array lists them.
 * CategoryBuilder reads plain key/value pairs. PopularCategoryBuilder reads richer entries with
 * related filter ids and an image, downloads each image, caches it through the cache manager and
 * reports progress to an optional listener. Both builders need category and id set before build,
 * since build reads those fields directly.
 */
package pl.milania.models;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.milania.OrlenMobileApplication;
import pl.milania.common.helpers.ImageFileDownloadHelper;
import pl.milania.models.filters.CategoryBuildProgressListener;
import pl.milania.uipl.managers.ICacheManager;

public class StationFeatureCategory {

	public static class CategoryBuilder {
		JSONObject mCategory;
		FeatureCategory mId;
	
		public CategoryBuilder category(JSONObject category) {
			mCategory = category;
			return this;
		}
		
		public CategoryBuilder id(FeatureCategory id) {
			mId = id;
			return this;
		}
		
		public StationFeatureCategory build() throws JSONException {
			// Each element of "d" must hold "Key" and "Value"; any missing field aborts the whole
			// build with JSONException.
			JSONArray featuresArray = mCategory.getJSONArray("d");
			ArrayList<StationFeature> features = new ArrayList<StationFeature>();
			for (int i = 0; i < featuresArray.length(); i ++) {
				JSONObject filter = featuresArray.getJSONObject(i);
				int id = filter.getInt("Key");
				String name = filter.getString("Value");
				features.add(new StationFeature(id, name));
			}
			// If id() was never called, the category holds null, and getId and getName then throw.
			StationFeatureCategory category = new StationFeatureCategory(mId);
			category.setFetureList(features);
			return category;
		}	
	}
	
	public static class PopularCategoryBuilder extends CategoryBuilder{
		CategoryBuildProgressListener mListener = null;

		public PopularCategoryBuilder buildProgressListener(CategoryBuildProgressListener listener) {
			mListener = listener;
			return this;
		}
		
		@Override
		public StationFeatureCategory build() throws JSONException {
			JSONArray popularFeaturesArray = mCategory.getJSONArray("d");
			StationFeatureCategory category = new StationFeatureCategory(mId);
			List<StationFeature> features = new ArrayList<StationFeature>();
			if (mListener != null) {
				// The listener gets the step count first, then start, then one step per entry
				// before that entry is parsed. stopBuilding comes only after every entry succeeds;
				// a JSONException skips it.
				mListener.buildingSteps(popularFeaturesArray.length());
			} 
			if (mListener != null) {
				mListener.startBuilding();
			}
			for (int i = 0; i < popularFeaturesArray.length(); i ++) {
				if (mListener != null) {
					mListener.step();
				}
				JSONObject feature = popularFeaturesArray.getJSONObject(i);
				int id =  feature.getInt("CategoryId");
				String name = feature.getString("CategoryName");
				String imageUrl = feature.getString("ImageUrl");
				ArrayList<Integer> related = new ArrayList<Integer>();
				JSONArray relatedFiltersArray = feature.getJSONArray("RelatedFilterId");
				for(int j = 0; j < relatedFiltersArray.length(); j ++) {
					// The cast expects integer elements; any other type throws ClassCastException.
					related.add((Integer) relatedFiltersArray.get(j));
				}
				
				ICacheManager cache = OrlenMobileApplication.getMainManager().getCacheManager();
				Drawable decorator = ImageFileDownloadHelper.DownloadImageFile("http://images.example/gasstations/" + imageUrl);
				StationFeature newFeature = new StationFeature(id, name);
				// A null image leaves the feature non-drawable and uncached.
				if (decorator != null) {
					// The image is cached under the feature id, so other code can fetch it by that
					// id.
					cache.setPopularServiceImage(id, decorator);
					decorator.setBounds(0, 0, 46, 46);
					newFeature.setIsDrawable(true);
				} 
				newFeature.setRelated(related);
				features.add(newFeature);
			}
			if (mListener != null) {
				mListener.stopBuilding();
			}	
			category.setFetureList(features);
			return category;
		}
	}
	
	private FeatureCategory category;
	private List<StationFeature> mFeatures;
	
	public StationFeatureCategory(FeatureCategory id) {
		category = id;
		mFeatures = new ArrayList<StationFeature>(); 
	}
	
	public int getId() {
		return category.getId();
	}
	
	public int getName() {
		return category.getNameResource();
	}
	
	public void setFetureList(List<StationFeature> features) {
		// Appends rather than replaces, so calling this twice accumulates features.
		for (StationFeature feature : features) {
			mFeatures.add(feature);
		}
	}
	
	public List<StationFeature> getFeatureList() {
		return mFeatures;
	}
	
	/**
	 * Linear search that returns null when the id is absent, which lets FeatureSet.getFeature move
	 * on to the next category.
	 */
	public StationFeature getFeature(int id) {
		for (StationFeature feature : mFeatures) {
			if (feature.getId() == id) {
				return feature;
			}
		}
		return null;
	}
}
