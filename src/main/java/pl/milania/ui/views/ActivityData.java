/*
 * Bundles the state one screen works with: a list of station descriptions, a list of address form
 * entries, the user's position and a search position. clone builds a new object whose positions
 * are new Position objects and whose stations and addresses are copies made by each element's own
 * clone.
 */
package pl.milania.ui.views;

import pl.milania.common.Position;
import pl.milania.models.ExtendedAddress;
import pl.milania.models.ExtendedAddressesList;
import pl.milania.models.StationDescription;
import pl.milania.models.StationDescriptionsList;

public class ActivityData extends BaseActivityData{
	StationDescriptionsList mStations = null;
	ExtendedAddressesList mFormData = null;
	Position mMyPosition = null;
	Position mSearchPosition = null;

	public ActivityData(StationDescriptionsList stations, ExtendedAddressesList formData,
			Position myPosition, Position searchPosition) {
		mStations = stations;
		mFormData = formData;
		mMyPosition = myPosition;
		mSearchPosition = searchPosition;
	}

	public StationDescriptionsList getStations() {
		return mStations;
	}

	public void setStations(StationDescriptionsList stations) {
		mStations = stations;
	}
	/**
	 * Unlike the overload above, this keeps the current list object and updates it in place, so
	 * mStations must not be null.
	 */
	public void setStations(StationDescription[] stations) {
		mStations.updateStations(stations);
	}

	public ExtendedAddressesList getFormData() {
		return mFormData;
	}

	public void setFormData(ExtendedAddressesList formData) {
		this.mFormData = formData;
	}

	public Position getMyPosition() {
		return mMyPosition;
	}

	public void setMyPosition(Position myPosition) {
		this.mMyPosition = myPosition;
	}

	public Position getSearchPosition() {
		return mSearchPosition;
	}

	public void setSearchPosition(Position searchPosition) {
		this.mSearchPosition = searchPosition;
	}
	

	@Override
	public ActivityData clone() {

		// Positions are rebuilt from their coordinates, and a null position stays null in the
		// copy.
		Position start = null;
		if (mSearchPosition!=null) {
			start = new Position(mSearchPosition.getLongitude(), mSearchPosition.getLatitude());
		} 
		Position my = null;
		if (mMyPosition!=null) {
			my = new Position(mMyPosition.getLongitude(), mMyPosition.getLatitude());
		}
		// mFormData and mStations are iterated without null checks, so clone needs both to be
		// non-null.
		ExtendedAddressesList newForm = new ExtendedAddressesList();
		for (ExtendedAddress addr: mFormData) {
			newForm.add(addr.clone());
		}
		// deep cloning of stations
		StationDescriptionsList sdl = new StationDescriptionsList();
		for (StationDescription sd:mStations.getStationsArray()) {
			sdl.add(sd.clone());
		}
		
		ActivityData newAD = new ActivityData(sdl, newForm, my, start);
		return newAD;
	}

	
}
