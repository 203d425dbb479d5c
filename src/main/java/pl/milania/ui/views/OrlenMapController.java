/*
 * Coordinates the asynchronous work behind the station map and builds the map overlays from the
 * results: route determination, station downloads by points or along a route, distance
 * calculation, location fixes and address geocoding. Background tasks report back through the
 * listener methods here; each start callback records the running operation in mState and each
 * finish callback resets it, so cancel knows which task to abort. A route download first
 * determines the route unless one is cached, then downloads stations, then, when a reference
 * position is set, computes distances and sorts before handing results to the view. Cancellation
 * sets a flag that handleCanceling consumes once, discarding the result and cached data;
 * initialize must run before any other method.
 */
package pl.milania.ui.views;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;

import java.util.Arrays;

import pl.milania.OrlenMobileApplication;
import pl.milania.R;
import pl.milania.bll.GoogleGeolocalizationProxy;
import pl.milania.bll.WebServiceProxy;
import pl.milania.bll.tasks.IRouteDetermineListener;
import pl.milania.bll.tasks.IStationsDistanceCounterListener;
import pl.milania.bll.tasks.IStationsDownloaderListener;
import pl.milania.bll.tasks.RouteDetermineTask;
import pl.milania.bll.tasks.StationsDistanceCounter;
import pl.milania.bll.tasks.StationsDownloader;
import pl.milania.common.GeocodingExecutor;
import pl.milania.common.IGeocodingExecutorListener;
import pl.milania.common.Position;
import pl.milania.common.exceptions.OrlenMobileException;
import pl.milania.common.helpers.ICustomLocationListener;
import pl.milania.common.helpers.OrlenMobileLocationManager;
import pl.milania.common.ui.CustomDialog;
import pl.milania.common.ui.ICancelable;
import pl.milania.common.ui.maps.CompleteRouteOverlay;
import pl.milania.common.ui.maps.GasStationOverlayItem;
import pl.milania.common.ui.maps.GasStationsOverlay;
import pl.milania.models.ExtendedAddressesList;
import pl.milania.models.StationBrand;
import pl.milania.models.StationDescription;

public class OrlenMapController implements IStationsDownloaderListener, IStationsDistanceCounterListener, ICustomLocationListener,
        IGeocodingExecutorListener, IRouteDetermineListener, ICancelable {
    
    /**
     * Which asynchronous operation is currently running; Undefined means none, and cancel then
     * only sets the flag.
     */
    private enum State {
        Undefined, Stations, Distance, Route, Location, Geocoding
    }
    
    /**
     * Route cached between searches: downloadStationsByRoute skips route determination while it is
     * non-empty; each determined route replaces it and cancellation clears it.
     */
    private Position[] mRoutePoints;
    /**
     * Reference position for distances; when null, downloaded stations go to the view without
     * distance calculation or sorting.
     */
    private Position mLocation;
    private OrlenMapView mView;
    private GasStationsOverlay mStationsOverlay;
    private CompleteRouteOverlay mRouteOverlay;
    
    private Context mContext;
    /**
     * Set by cancel and cleared by the first handleCanceling call that sees it.
     */
    private boolean mCanceled;
    private OrlenMobileLocationManager mLocationManager;
    /**
     * One-shot receiver for the next location fix; cleared after use so later fixes go to the
     * view.
     */
    private ICustomLocationListener mListener;
    private GeocodingExecutor mGeocoder;
    private StationsDownloader mStationsDownloader;
    private StationsDistanceCounter mDistanceCounter;
    private RouteDetermineTask mRouteDetermineTask;
    
    private State mState = State.Undefined;
    
    /**
     * Every other method uses the view, context, geocoder or location manager set here.
     * Registering this object with the location manager is what routes fixes to
     * localizationComplete.
     */
    public void initialize(OrlenMapView mainView, Context context) {
        mView = mainView;
        mContext = context;
        mGeocoder = new GeocodingExecutor(mContext, this);
        mCanceled = false;
        mLocationManager = new OrlenMobileLocationManager();
        mLocationManager.setListener(this);
    }
    
    public final Position[] getRoutePoints() {
        return mRoutePoints;
    }
    
    public final void setRoutePoints(Position[] route) {
        mRoutePoints = route;
    }
    
    /**
     * Called by the route task when it starts; recording Route is what lets cancel abort it.
     */
    @Override
    public void startDetermineRoute() {
        mState = State.Route;
        mView.startRouteDetermine();
    }
    
    /**
     * Clears the task and state before checking cancellation, so a later cancel finds nothing to
     * abort. Unless cancelled, the result is cached even when an exception came with it.
     */
    @Override
    public void stopDetermineRoute(Position[] result, OrlenMobileException exception) {
        mRouteDetermineTask = null;
        mState = State.Undefined;
        if (!handleCanceling()) {
            mRoutePoints = result;
            routeDetermined(result, exception);
        }
    }
    
    /**
     * On success, chains straight into a route-mode station download over the determined points,
     * whose callbacks continue the flow; on error only the alert is shown.
     */
    private void routeDetermined(Position[] positions, OrlenMobileException exception) {
        if (exception != null) {
            mView.showOnDownloadingStationsAlert(exception.getMessage());
        }
        else {
            mStationsDownloader = new StationsDownloader(mContext, this, StationsDownloader.DownloadMode.Route);
            mStationsDownloader.execute(positions);
            mView.onRouteDetermined();
        }
    }
    
    @Override
    public void startDownloadingStations() {
        mState = State.Stations;
        mView.startDownloadingStations();
    }
    
    /**
     * Searches near the given points; position becomes the distance reference and may be null to
     * skip distance sorting. Any open station panel is hidden first.
     */
    public void downloadStationsByPoints(Position position, Position... points) {
        if (mStationsOverlay != null) {
            mStationsOverlay.hidePanel();
        }
        mLocation = position;
        
        mView.startDownloadProcess();
        mStationsDownloader = new StationsDownloader(mContext, this, StationsDownloader.DownloadMode.Points);
        mStationsDownloader.execute(points);
    }
    
    /**
     * Example: with no cached route, the locations go to route determination, whose completion
     * starts the download; with a route cached from a previous search, the locations are ignored
     * and stations are fetched along the cached points.
     */
    public void downloadStationsByRoute(Position searchPosition, Position... locations) {
        if (mStationsOverlay != null) {
            mStationsOverlay.hidePanel();
        }
        mLocation = searchPosition;
        
        if (mRoutePoints == null || mRoutePoints.length <= 0) {
            mRouteDetermineTask = new RouteDetermineTask(mContext, this);
            mRouteDetermineTask.execute(locations);
        } else {
            mView.startDownloadProcess();
            mStationsDownloader = new StationsDownloader(mContext, this, StationsDownloader.DownloadMode.Route);
            mStationsDownloader = (StationsDownloader) mStationsDownloader.execute(mRoutePoints);
        }
    }
    
    /**
     * Three outcomes when not cancelled: an error becomes an alert; with a reference position the
     * stations go to a distance pass whose listener sorts them and delivers them as a download
     * result; without one they are delivered unsorted.
     */
    @Override
    public void stopDownloadingStations(StationDescription[] result, OrlenMobileException exception) {
        mStationsDownloader = null;
        mState = State.Undefined;
        if (!handleCanceling()) {
            if (exception != null) {
                mView.showOnDownloadingStationsAlert(exception.getMessage());
            }
            else if (mLocation != null) {
                mDistanceCounter = new StationsDistanceCounter(mContext, new DistanceCalculationAfterStationDownloadingListener(), result);
                mDistanceCounter.execute(new Position[] {mLocation});
            }
            else {
                mView.stopDownloadingStations(result);
            }
        }
    }
    
    @Override
    public void startDistanceCalculation() {
        mState = State.Distance;
        mView.startDistanceCalculation();
    }
    
    /**
     * The sort works in place on the task's result array before it reaches the view.
     */
    @Override
    public void stopDistanceCalculation(StationDescription[] result, OrlenMobileException exception) {
        mDistanceCounter = null;
        mState = State.Undefined;
        if (!handleCanceling()) {
            if (exception != null) {
                mView.showOnDownloadingStationsAlert(exception.getMessage());
            }
            else {
                Arrays.sort(result, StationDescription.getStationsDistanceComparator());
                mView.stopDownloadingStations(result);
            }
        }
    }
    
    /**
     * Distance pass for stations already shown; its listener reports through the view's distance
     * callbacks rather than the download ones.
     */
    void calculateDistance(StationDescription[] stations, Position position) {
        mDistanceCounter = new StationsDistanceCounter(mContext, new DistanceCalculationListener(), stations);
        mDistanceCounter.execute(new Position[] {position});
    }
    
    /**
     * Moves focus forward, then updates the arrows: a null from nextFocus(true) disables next, and
     * a non-null nextFocus(false) enables previous.
     */
    public void switchToNextPoint() {
        if (mStationsOverlay != null) {
            mStationsOverlay.switchFocusToNext();
            if (mStationsOverlay.nextFocus(true) == null) {
                mView.setNextArrowEnabled(false);
            }
            if (mStationsOverlay.nextFocus(false) != null) {
                mView.setPreviousArrowEnabled(true);
            }
        }
    }
    
    /**
     * Mirror of switchToNextPoint for backward moves: a non-null nextFocus(true) enables next and
     * a null nextFocus(false) disables previous.
     */
    public void switchToPreviousPoint() {
        if (mStationsOverlay != null) {
            mStationsOverlay.switchFocusToPrevious();
            if (mStationsOverlay.nextFocus(true) != null) {
                mView.setNextArrowEnabled(true);
            }
            if (mStationsOverlay.nextFocus(false) == null) {
                mView.setPreviousArrowEnabled(false);
            }
        }
    }
    
    /**
     * Runs only after cancel(): closes the wait dialog, drops the cached route and both overlays,
     * and clears the flag so the cleanup happens once. Returns true when it did that cleanup.
     */
    private boolean handleCanceling() {
        if (mCanceled) {
            mView.cancelWaitDialog();
            mCanceled = false;
            if (mRoutePoints != null) {
                mRoutePoints = null;
            }
            if (mStationsOverlay != null) {
                mStationsOverlay = null;
            }
            if (mRouteOverlay != null) {
                mRouteOverlay = null;
            }
            return true;
        }
        return mCanceled;
    }
    
    /**
     * Replaces any previous stations overlay with one item per station. Cancellation is checked
     * before starting, before each station and after the loop, so a cancel during the build stops
     * adding items and drops the overlay.
     */
    public void createStationsMapOverlay(OrlenMapActivity bma, StationDescription[] currentStations, ActivityData activityData) {
        if (!handleCanceling()) {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.brand_orlen_pin);
            
            mStationsOverlay = new GasStationsOverlay(drawable, bma, activityData);
            
            for (StationDescription stDesc : currentStations) {
                if (handleCanceling()) {
                    return;
                }
                // A type id with no known brand makes the lookup throw, and the station keeps the
                // default brand set just above.
                StationBrand brand = StationBrand.Orlen;
                try {
                    brand = StationBrand.getBrandById(stDesc.getGasStationTypeId());
                } catch (OrlenMobileException e) {
                    brand = StationBrand.Orlen;
                }
                Drawable marker = mContext.getResources().getDrawable(brand.getPinResourceId());
                // Example: a 30 by 40 pixel pin gets bounds -15, -40, 15, 0.
                int width = marker.getIntrinsicWidth();
                int height = marker.getIntrinsicHeight();
                // anchor the pin at its bottom center
                marker.setBounds(width / -2, height * -1, width / 2, 0);
                
                // GeoPoint takes integer microdegrees: a latitude of 52.25 becomes 52250000, and
                // the cast truncates toward zero.
                GeoPoint point = new GeoPoint((int) (stDesc.getLatitude() * 1E6), (int) (stDesc.getLongitude() * 1E6));
                String label = prepareLabel(stDesc);
                
                GasStationOverlayItem overlayitem = new GasStationOverlayItem(point, stDesc.getGasStationType(), label, stDesc);
                overlayitem.setMarker(marker);
                
                mStationsOverlay.addOverlayItem(overlayitem);
            }
            handleCanceling();
            // Previous starts disabled; next is enabled only with at least two stations, so zero
            // or one station leaves both arrows off.
            mView.setPreviousArrowEnabled(false);
            mView.setNextArrowEnabled(currentStations.length > 1);
            handleCanceling();
        }
    }
    
    /**
     * Addresses over 25 characters are cut to their first 19 plus an ellipsis: a 30-character
     * address becomes 22 characters, while one of exactly 25 is kept whole.
     */
    private String prepareLabel(StationDescription stDesc) {
        String label = stDesc.getFullAddress();
        if (label.length() > 25) {
            label = label.substring(0, 19) + "...";
        }
        return label;
    }
    
    public GasStationsOverlay getStationsOverlay() {
        return mStationsOverlay;
    }
    
    /**
     * Draws the cached route points, if any, then adds the form addresses as via points; a null
     * list or one with fewer than two addresses adds none. Cancellation is checked before, between
     * and after these steps.
     */
    public void createRouteOverlay(BaseMapActivity bma, ExtendedAddressesList extendedAddressesList) {
        if (!handleCanceling()) {
            mRouteOverlay = new CompleteRouteOverlay(bma);
            if (mRoutePoints != null) {
                for (Position pos : mRoutePoints) {
                    mRouteOverlay.addGeoPoint(pos.toGeoPoint());
                }
            }
            if (!handleCanceling()) {
                int size = extendedAddressesList != null ? extendedAddressesList.size() : 0;
                if (extendedAddressesList != null && size >= 2) {
                    for (int i = 0; i < size; i++) {
                        mRouteOverlay.addViaPoint(extendedAddressesList.get(i));
                    }
                }
                handleCanceling();
            }
        }
    }
    
    public CompleteRouteOverlay getRouteOverlay() {
        return mRouteOverlay;
    }
    
    /**
     * The listener receives only the next fix, after which fixes go to the view again.
     */
    public void getCurrentLocation(ICustomLocationListener listener) {
        mListener = listener;
        mState = State.Location;
        mView.startGettingLocation();
        mLocationManager.requestLocationUpdates();
    }
    
    /**
     * A non-GPS fix shows a notice unless the user has already pressed the negative button, which
     * sets the never-show choice. The dialog does not hold back the position, which is delivered
     * right after it is shown.
     */
    @Override
    public void localizationComplete(Position position) {
        mState = State.Undefined;
        if (getLocationSource() != OrlenMobileLocationManager.UsedLocationProvider.Gps && !OrlenMobileApplication.isNeverShow()) {
            CustomDialog.Builder dialBuilder = new CustomDialog.Builder(mContext);
            dialBuilder.setTitle(R.string.alert_dialog_no_gps_location_title);
            dialBuilder.setMessage(R.string.alert_dialog_no_gps_location_message);
            dialBuilder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialBuilder.setNegativeButton(R.string.alert_dialog_last_time, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    OrlenMobileApplication.setNeverShow(true);
                    dialog.dismiss();
                }
            });
            dialBuilder.create(R.layout.custom_empty_dialog).show();
        }
        if (mListener != null) {
            mView.dismissWaitDialog();
            mListener.localizationComplete(position);
            mListener = null;
        }
        else {
            mView.localizationComplete(position);
        }
    }
    
    @Override
    public void alertNoNetworkProvider() {
        mView.alertNoNetworkProviders();
    }
    
    @Override
    public void alertNoLocationProviders() {
        mView.alertNoLocationProviders();
    }
    
    public OrlenMobileLocationManager.UsedLocationProvider getLocationSource() {
        return mLocationManager.getUsedLocationProvider();
    }
    
    public void geocodeAdressesList(ExtendedAddressesList addressesList) {
        mGeocoder.execute(addressesList);
    }
    
    /**
     * Each geocoding outcome ends the operation, so the state returns to Undefined before the view
     * is told.
     */
    @Override
    public void showGettingGeocodedLocalizationAlert(String message) {
        mState = State.Undefined;
        mView.showGettingGeocodedLocalizationAlert(message);
    }
    
    @Override
    public void geocodingComplete() {
        mState = State.Undefined;
        mView.geocodingComplete();
    }
    
    @Override
    public void geocodingNoResult(int emptyIndex) {
        mState = State.Undefined;
        mView.geocodingNoResult(emptyIndex);
    }
    
    @Override
    public void geocodingAmbigous(int emptyIndex, ExtendedAddressesList potentialAddresses) {
        mState = State.Undefined;
        mView.geocodingAmbigous(emptyIndex, potentialAddresses);
    }
    
    @Override
    public void startGeocoding() {
        mState = State.Geocoding;
        mView.startGeocoding();
    }
    
    @Override
    public void geocodedAddressToShort(int emptyIndex) {
        mState = State.Undefined;
        mView.geocodedAddressToShort(emptyIndex);
    }
    
    /**
     * Returns true whenever an operation was in progress, even if its task reference was already
     * null; the flag then stays set until the next handleCanceling call consumes it. In Undefined
     * state it returns false but still leaves the flag set.
     */
    @Override
    public boolean cancel() {
        mCanceled = true;
        
        switch (mState) {
        case Stations:
            if (mStationsDownloader != null) {
                mStationsDownloader.cancel(true);
                // The task's onCancelled comes only after its request ends, so it is aborted now.
                WebServiceProxy.getInstance(mContext).cancelRequest();
                handleCanceling();
            }
            return true;
        case Distance:
            if (mDistanceCounter != null) {
                mDistanceCounter.cancel(true);
                // Distance and route work both go through the geolocalization proxy, so its
                // pending request is aborted in both cases.
                GoogleGeolocalizationProxy.getInstance().cancelRequest();
                handleCanceling();
            }
            return true;
        case Route:
            if (mRouteDetermineTask != null) {
                mRouteDetermineTask.cancel(true);
                GoogleGeolocalizationProxy.getInstance().cancelRequest();
                handleCanceling();
            }
            return true;
        // Location and geocoding have no separate request to abort; their own cancel stops them.
        case Location:
            if (mLocationManager != null) {
                mLocationManager.cancel();
                handleCanceling();
            }
            return true;
        case Geocoding:
            if (mGeocoder != null) {
                mGeocoder.cancel();
                handleCanceling();
            }
            return true;
        case Undefined:
        default:
            return false;
        }
    }
    
    /**
     * Listener for calculateDistance: errors go to the distance alert and sorted results to the
     * view's distance result, and its start callback records the state without telling the view.
     */
    private class DistanceCalculationListener implements IStationsDistanceCounterListener {
        
        @Override
        public void stopDistanceCalculation(StationDescription[] result, OrlenMobileException exception) {
            mDistanceCounter = null;
            mState = State.Undefined;
            if (!handleCanceling()) {
                if (exception != null) {
                    mView.showOnDistanceCalculationAlert(exception.getMessage());
                }
                else {
                    Arrays.sort(result, StationDescription.getStationsDistanceComparator());
                    mView.stopDistanceCalculation(result);
                }
            }
        }
        
        @Override
        public void startDistanceCalculation() {
            mState = State.Distance;
        }
    }
    
    
    /**
     * Listener for the distance pass that follows a station download, so it reports through the
     * download alert and result, the same way as the controller's own stopDistanceCalculation.
     */
    private class DistanceCalculationAfterStationDownloadingListener implements IStationsDistanceCounterListener {
        
        @Override
        public void stopDistanceCalculation(StationDescription[] result, OrlenMobileException exception) {
            mDistanceCounter = null;
            mState = State.Undefined;
            if (!handleCanceling()) {
                if (exception != null) {
                    mView.showOnDownloadingStationsAlert(exception.getMessage());
                }
                else {
                    Arrays.sort(result, StationDescription.getStationsDistanceComparator());
                    mView.stopDownloadingStations(result);
                }
            }
        }
        
        @Override
        public void startDistanceCalculation() {
            mState = State.Distance;
            mView.startDistanceCalculation();
        }
    }
}
