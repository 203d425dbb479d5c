/*
 * Callbacks the details controller makes into its screen: show the wait dialog, hand over details
 * or an error, and close on cancel.
 */
package pl.milania.ui.views;

import pl.milania.models.StationFullDescription;

public interface GasStationDetailsView
{
    void startDownloadingStationDetails();
    void stopDownloadingStationDetails(final StationFullDescription details);
    void cancelWaitDialog();
    void showOnDownloadingStationDetailsAlert(final String message);
}
