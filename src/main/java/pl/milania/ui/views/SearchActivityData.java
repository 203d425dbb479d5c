/*
 * Adds to ActivityData a screen state, either results or edition, and a list of additional
 * positions, with plain getters and setters. clone builds a copy with new Position objects for
 * both inherited positions, cloned addresses and stations, and a clone of the additional positions
 * list.
 */
package pl.milania.ui.views;

import pl.milania.common.Position;
import pl.milania.common.PositionsList;
import pl.milania.models.ExtendedAddress;
import pl.milania.models.ExtendedAddressesList;
import pl.milania.models.StationDescription;
import pl.milania.models.StationDescriptionsList;

public class SearchActivityData extends ActivityData {
    
    /**
     * Enum constants are immutable, so clone passes the same value on to the copy.
     */
    protected ActivityState mState;
    protected PositionsList mAdditionalPositions;
    
    public enum ActivityState {
        Results, Edition
    }
    
    public SearchActivityData(StationDescriptionsList stations, ExtendedAddressesList formData, Position myPosition,
	    Position searchPosition, ActivityState state, PositionsList additionalPositions) {
	super(stations, formData, myPosition, searchPosition);
	mState = state;
	mAdditionalPositions = additionalPositions;
    }
    
    public ActivityState getState() {
        return mState;
    }
    
    public void setState(ActivityState mState) {
        this.mState = mState;
    }
    
    public PositionsList getAdditionalPositions() {
        return mAdditionalPositions;
    }
    
    public void setAdditionalPositions(PositionsList queryData) {
        mAdditionalPositions = queryData;
    }
    
    @Override
    public SearchActivityData clone() {
        Position start = null;
        if (mSearchPosition != null) {
            start = new Position(mSearchPosition.getLongitude(), mSearchPosition.getLatitude());
        }
        Position my = null;
        if (mMyPosition != null) {
            my = new Position(mMyPosition.getLongitude(), mMyPosition.getLatitude());
        }
        
        ExtendedAddressesList newForm = new ExtendedAddressesList();
        for (ExtendedAddress addr : mFormData) {
            newForm.add(addr.clone());
        }
        
        StationDescriptionsList sdl = new StationDescriptionsList();
        // Each station is copied through its own clone method into a fresh list.
        for (StationDescription sd : mStations.getStationsArray()) {
            sdl.add(sd.clone());
        }
        
        // Called without a null check, so mAdditionalPositions, like mFormData and mStations
        // above, must be set before cloning.
        PositionsList addPos = mAdditionalPositions.clone();
        
        SearchActivityData newAD = new SearchActivityData(sdl, newForm, my, start, mState, addPos);
        return newAD;
    }
}
