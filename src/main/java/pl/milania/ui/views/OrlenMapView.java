/*
 * Callbacks a map screen implements so the controller can show progress, results, alerts and arrow
 * states; it extends the geocoding listener so geocoding events pass straight through.
 */
package pl.milania.ui.views;

import pl.milania.common.IGeocodingExecutorListener;
import pl.milania.common.Position;
import pl.milania.models.StationDescription;

public interface OrlenMapView extends IGeocodingExecutorListener {
    
    void startGettingLocation();
    
    void startDistanceCalculation();
    
    void stopDistanceCalculation(StationDescription[] result);
    
    void showOnDistanceCalculationAlert(String message);
    
    void startDownloadingStations();
    
    void setNextArrowEnabled(boolean enabled);
    
    void setPreviousArrowEnabled(boolean enabled);
    
    void startDownloadProcess();
    
    void stopDownloadingStations(StationDescription[] result);
    
    void showOnDownloadingStationsAlert(String message);
    
    void onRouteDetermined();
    
    void startRouteDetermine();
    
    void localizationComplete(Position position);
    
    void alertNoNetworkProviders();
    
    void alertNoLocationProviders();
    
    /**
     * Called when a running operation is cancelled; dismissWaitDialog is called instead when a
     * location fix is handed to a one-shot listener.
     */
    void cancelWaitDialog();
    
    void dismissWaitDialog();
    
}
