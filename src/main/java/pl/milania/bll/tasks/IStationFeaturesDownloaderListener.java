/*
 * Callbacks for a feature-set download: a start notice, then the data with any failure.
 */
package pl.milania.bll.tasks;

import pl.milania.common.exceptions.OrlenMobileException;
import pl.milania.models.FeatureSet;

public interface IStationFeaturesDownloaderListener {
	public void startDownloadStationFeatures();
	public void StationFeaturesDownloaded(FeatureSet data,OrlenMobileException exept);

}
