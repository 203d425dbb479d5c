/*
 * Callbacks for a distance calculation over stations: start, then the stations with any failure.
 */
package pl.milania.bll.tasks;

import pl.milania.common.exceptions.OrlenMobileException;
import pl.milania.models.StationDescription;

public interface IStationsDistanceCounterListener {
	
	public void startDistanceCalculation();
	public void stopDistanceCalculation(StationDescription[] station,OrlenMobileException ex);

}
