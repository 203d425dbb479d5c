/*
 * Callbacks the list controller makes into its screen: progress start and stop for downloads,
 * distance and location, alerts, and wait-dialog control; geocoding callbacks come from the
 * inherited listener.
 */
package pl.milania.ui.views;

import pl.milania.common.IGeocodingExecutorListener;
import pl.milania.common.Position;
import pl.milania.models.StationDescription;

public interface GasStationsBaseListView extends IGeocodingExecutorListener {

	void showOnDownloadingStationsAlert(String alert);

	void stopDownloadingStations(StationDescription[] result);
	
	void startDownloadingStations();

	void stopDistanceCalculation(StationDescription[] stations);

	void startDistanceCalculation();
	
	void localizationComplete(Position position);
	
	void startGettingLocation();

	void alertNoLocationProviders();

	void alertNoNetworkProviders();

	void dismissWaitDialog();		
		
	void cancelWaitDialog();
}
