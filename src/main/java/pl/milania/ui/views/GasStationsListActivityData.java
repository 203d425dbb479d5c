/*
 * Screen data for the search result list, kept on ActivityDataStack; it adds nothing and passes
 * all its constructor values to OrlenMapActivityData.
 */
package pl.milania.ui.views;

import pl.milania.common.Position;
import pl.milania.common.PositionsList;
import pl.milania.models.ExtendedAddressesList;
import pl.milania.models.StationDescriptionsList;

public class GasStationsListActivityData extends OrlenMapActivityData {
	
	public GasStationsListActivityData(StationDescriptionsList stations, ExtendedAddressesList formData, 
			Position myPosition, Position searchPosition, SearchActivityData.ActivityState state, PositionsList addPos, Position[] route)
	{
		super(stations, formData,  myPosition, searchPosition, state, addPos, route);
	}
}
