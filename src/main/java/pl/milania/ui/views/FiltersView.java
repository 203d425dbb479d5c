/*
 * Callbacks FiltersController uses to drive the filters screen: the progress and result of the
 * feature download and of the station count, and closing the wait dialog.
 */
package pl.milania.ui.views;

import pl.milania.models.FeatureSet;

public interface FiltersView {
	public void startDownloadStationFeatures();
	public void showOnDownloadStationFeaturesAlert(String message);
	public void stopDownloadStationFeatures(FeatureSet result);
	public void startCountingStations();
	public void stopCountingStation(Integer result);
	public void showOnCountingStationAlert(String message);
	public void dissmissWaitDialog();
	public void cancelWaitDialog();

}
