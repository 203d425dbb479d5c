/*
 * Holds the map screen's state: the inherited stations, form addresses, positions, activity state
 * and extra positions, plus an ordered list of route points. The constructor and setRoute copy the
 * route element by element into an internal list. It is read back either as that live list or as a
 * fresh array, and clone rebuilds everything through the constructor.
 */
package pl.milania.ui.views;

import java.util.ArrayList;
import java.util.List;

import pl.milania.common.Position;
import pl.milania.common.PositionsList;
import pl.milania.models.ExtendedAddress;
import pl.milania.models.ExtendedAddressesList;
import pl.milania.models.StationDescription;
import pl.milania.models.StationDescriptionsList;

public class OrlenMapActivityData extends SearchActivityData {

    /**
     * Never null; an empty list means no route, which is what hasRoute reports.
     */
    List<Position> mRoute = new ArrayList<Position>();

    public OrlenMapActivityData(StationDescriptionsList stations, ExtendedAddressesList formData,
            Position myPosition, Position searchPosition, ActivityState state,
            PositionsList additionalPositions, Position[] route) {
        super(stations, formData, myPosition, searchPosition, state, additionalPositions);
        // A null route leaves the list empty instead of failing.
        if (route != null) {
            for (Position p: route) {
                mRoute.add(p);
            }
        }
    }
    
    /**
     * Replaces the whole route; the argument must be non-null, because iterating a null array
     * throws NullPointerException.
     */
    public void setRoute(Position[] route) {
        mRoute.clear();
        for (Position pos: route) {
            mRoute.add(pos);
        }
    }
    
    /**
     * Returns the internal list itself, so a caller that modifies it changes this object's route.
     */
    public List<Position> getRoutePointsList() {
        return mRoute;
    }
    
    public Position[] getRoute(){
    	Position[] route = new Position[mRoute.size()];
    	
    	mRoute.toArray(route);
    	return route;
    }
    
    public boolean hasRoute() {
        return mRoute != null && mRoute.size() != 0;
    }
    
    /**
     * Copies both positions as new Position objects, clones each address and station through their
     * own clone methods, and passes the route as a new array, so the copy's route list is separate
     * from this one.
     */
    @Override
    public OrlenMapActivityData clone() {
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
        for (StationDescription sd : mStations.getStationsArray()) {
            sdl.add(sd.clone());
        }
       
        Position[] route =  new Position[mRoute.size()];
        
        mRoute.toArray(route);
        
        PositionsList addPos = mAdditionalPositions.clone();
        OrlenMapActivityData newAD = new OrlenMapActivityData(sdl, newForm, my, start, mState, addPos, route);
        return newAD;
    }
}
