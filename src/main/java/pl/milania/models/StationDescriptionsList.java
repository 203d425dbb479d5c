/*
 * Wraps an ArrayList of stations with merging by id and whole-list replacement. addUnique skips
 * stations whose id is already held and then re-sorts everything by distance; add and
 * updateStations keep insertion order.
 */
package pl.milania.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class StationDescriptionsList {
	
	private ArrayList<StationDescription> mStations = new ArrayList<StationDescription>();
	
	public StationDescriptionsList() {
		
	}

	public void add(StationDescription station) {
		mStations.add(station);
	}
	
	public void addUnique(StationDescription[] stations) {
		for (StationDescription newStation : stations) {
			boolean exist = false;
			// Each new station is compared with every held one, including those added earlier in
			// the same call, so duplicates within the input are dropped too.
			for (StationDescription sd : mStations)
				if (newStation.getId() == sd.getId())
					exist = true;
			if (!exist)
				mStations.add(newStation);
				
		}
		// The sort covers the entire list, not just the new entries, in ascending distance.
		Collections.sort(mStations, StationDescription.getStationsDistanceComparator());
	}
	
	public void addUnique(List<StationDescription> stations) {
		for (StationDescription newStation : stations) {
			boolean exist = false;
			for (StationDescription sd : mStations)
				if (newStation.getId() == sd.getId())
					exist = true;
			if (!exist)
				mStations.add(newStation);
				
		}
		Collections.sort(mStations, StationDescription.getStationsDistanceComparator());
		
	}
	public void updateStations(Collection<StationDescription> stations) {
		mStations.clear();
		mStations.addAll(stations);
	}
	
	public void updateStations(StationDescription[] stations) {
		// A null array empties the list rather than throwing.
		if (stations == null) {
			if (mStations.size() != 0) {
				mStations.clear();
			}
		} else {
			mStations.clear();
			for(StationDescription station : stations) {
				mStations.add(station);
			}
		}
	}
	
	public int size() {
		return mStations.size();
	}
	
	public StationDescription[] getStationsArray() {
		StationDescription[] array = new StationDescription[mStations.size()];
		// The array is sized exactly, so toArray fills it in place.
		mStations.toArray(array);
		return array;
	}
	
	public void clear() {
		if (mStations.size() != 0) {
			mStations.clear();
		}
	}
	
	public StationDescription get(int position) {
		return mStations.get(position);
	}

}
