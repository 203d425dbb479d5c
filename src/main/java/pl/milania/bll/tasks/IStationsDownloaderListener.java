/*
 * Callbacks for a station list download: start, then the stations with any failure.
 */
package pl.milania.bll.tasks;

import pl.milania.common.exceptions.OrlenMobileException;
import pl.milania.models.StationDescription;

public interface IStationsDownloaderListener
{
	public void startDownloadingStations();
	public void stopDownloadingStations(StationDescription[] stations, OrlenMobileException ex);
}
