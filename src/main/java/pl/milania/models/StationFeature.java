/*
 * A filter feature with an id and a name, a flag telling whether an image was downloaded for it,
 * and the ids of related filters.
 */
package pl.milania.models;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StationFeature {

	private int mId;
	private String mName;
	private boolean isDrawable;
	private ArrayList<Integer> mRelated;
	
	public StationFeature(int id, String name) {
		mId = id;
		mName = name;
		setIsDrawable(false);
		mRelated = new ArrayList<Integer>();
	}
	
	public static StationFeature createFromJSONObject(JSONObject feature) throws JSONException {
		// Reads the "Key" and "Value" fields; a missing field throws JSONException.
		int id = feature.getInt("Key");
		String name = feature.getString("Value");
		return new StationFeature(id, name);
	}
	
	public int getId() {
		return mId;
	}
	
	public String getName() {
		return mName;
	}
	
	public boolean isDrawable() {
		return isDrawable;
	}

	public void setIsDrawable(boolean isDrawable) {
		this.isDrawable = isDrawable;
	}

	public ArrayList<Integer> getRelated() {
		// The field itself is returned, so callers edit the feature's own list.
		return mRelated;
	}

	public void setRelated(ArrayList<Integer> mRelated) {
		this.mRelated = mRelated;
	}
	
}
