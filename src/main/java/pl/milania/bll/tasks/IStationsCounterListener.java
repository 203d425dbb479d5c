/*
 * Callbacks for counting stations: start, then the count with any failure.
 */
package pl.milania.bll.tasks;

import pl.milania.common.exceptions.OrlenMobileException;

public interface IStationsCounterListener {

	public void startCountingStations();
	public void stopCoutingStations(Integer stations, OrlenMobileException ex);
}
