/*
 * Carries the data for the filters screen: the map data inherited from OrlenMapActivityData, plus
 * a list of filter ids and a radius. Both are stored as given and exposed through plain getters
 * and setters.
 */
package pl.milania.ui.views;

import java.util.List;

import pl.milania.common.Position;
import pl.milania.common.PositionsList;
import pl.milania.models.ExtendedAddressesList;
import pl.milania.models.StationDescriptionsList;

public class FiltersActivityData extends OrlenMapActivityData {
	private List<Integer> mFilters;
	private int mRadius;
	
	public int getRadius() {
		return mRadius;
	}
	public void setRadius(int radius) {
		mRadius = radius;
	}
	/**
	 * The first seven arguments go unchanged to the parent constructor; the filter list is kept by
	 * reference.
	 */
	public FiltersActivityData(StationDescriptionsList stations,ExtendedAddressesList formData, Position myPosition, 
            Position searchPosition, SearchActivityData.ActivityState state, PositionsList positionsList, Position[] route,
            List<Integer> filters, int radius) {
		super(stations, formData, myPosition, searchPosition, state, positionsList, route);
		mFilters = filters;
		mRadius = radius;
	}
	
	public List<Integer> getFilters() {
		return mFilters;
	}
	public void setFilters(List<Integer> filters) {
		mFilters = filters;
	}
}
