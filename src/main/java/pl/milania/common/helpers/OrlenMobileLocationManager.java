/*
 * Obtains a single location fix for an ICustomLocationListener, preferring GPS and falling back to
 * the network provider. requestLocationUpdates registers the GPS listener and starts a timer if
 * GPS is enabled, registers the network listener if only network is enabled, or raises an alert if
 * neither is. When the timer finishes, the network provider is requested as well. The inner
 * listener that gets the first fix removes both registrations, records which provider was used and
 * passes a Position on. setListener must be called before any request, because every path calls
 * mListener.
 */
package pl.milania.common.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;

import pl.milania.OrlenMobileApplication;
import pl.milania.common.Position;

/**
 * Klasa pozycjonująca
 * 
 * 
 */
public class OrlenMobileLocationManager implements LocationListener {


    public enum UsedLocationProvider {
        NotSet, Gps, Network
    }
    
    /**
     * Taken from the application's location system service in the constructor.
     */
    protected LocationManager mLocationManager;
    
    /**
     * Receives fixes and alerts; it stays null until setListener is called.
     */
    protected ICustomLocationListener mListener;

    private GpsListener mGpsListener;
    private NetworkListener mNetworkListener;

    /**
     * Must be declared before mTimer: field initializers run in order, so the timer sees 4 here
     * rather than 0.
     */
    private int mSeconds = Consts.CONFIG.LOCALIZATION_GPS_TIMEOUT;
    
    /**
     * Reset to NotSet on each requestLocationUpdates call and set by the inner listener that
     * delivers the fix.
     */
    private UsedLocationProvider mUsedLocationProvider = UsedLocationProvider.NotSet;

    // po upływie limitu czasu dla GPS przełącza się na lokalizację sieciową
    CountDownTimer mTimer = new CountDownTimer(1000 * mSeconds,
            mSeconds * 1001) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Network availability is checked when the timer ends, not when the request is made.
            boolean networkAvailable = (mLocationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER));
            if (networkAvailable) {
                mLocationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 0, 0,
                        mNetworkListener);
            } else {
                // When network is off, the alert is raised and the GPS listener stays registered,
                // so a late GPS fix can still arrive.
                mListener
                        .alertNoNetworkProvider();
            }
        }
    };

    
    /**
     * Provider callbacks shared by the GPS and network listeners; each subclass supplies its own
     * onLocationChanged.
     */
    private abstract class GpsLocationListenr implements LocationListener {

        @Override
        public void onProviderDisabled(String provider) {
            // Alerts only when the device lists no providers at all, not merely when this one is
            // switched off.
            if (mLocationManager.getAllProviders().size() == 0) {
                mListener
                        .alertNoLocationProviders();
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            // Registers this same listener again on the provider just enabled, with zero minimum
            // time and distance.
            mLocationManager.requestLocationUpdates(provider, 0, 0, this);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    }

    private class GpsListener extends GpsLocationListenr {
        public void onLocationChanged(Location location) {
            // The timer is cancelled first so that a GPS fix stops the later network request.
            mTimer.cancel();

            mLocationManager.removeUpdates(mNetworkListener);
            mLocationManager.removeUpdates(mGpsListener);

            // Position takes longitude first, then latitude.
            Position p = new Position(location.getLongitude(),
                    location.getLatitude());

            // Set before the callback so the listener can already query getUsedLocationProvider
            // inside it.
            mUsedLocationProvider = UsedLocationProvider.Gps;
            mListener.localizationComplete(p);
        }
    }

    private class NetworkListener extends GpsLocationListenr {

        public void onLocationChanged(Location location) {
            // The timer is not cancelled here; on the network-only path it was never started.
            mLocationManager.removeUpdates(mGpsListener);
            mLocationManager.removeUpdates(mNetworkListener);
            Position p = new Position(location.getLongitude(),
                    location.getLatitude());

            mUsedLocationProvider = UsedLocationProvider.Network;
            mListener.localizationComplete(p);
        }
    }

    public void setListener(ICustomLocationListener listener) {
        mListener = listener;
    }

    public OrlenMobileLocationManager() {

        mLocationManager = (LocationManager) OrlenMobileApplication.getInstance()
                .getSystemService(Context.LOCATION_SERVICE);

        mGpsListener = new GpsListener();
        mNetworkListener = new NetworkListener();
    }

    public void requestLocationUpdates() {
        boolean gpsAvailable = mLocationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        boolean networkAvailable = mLocationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        
        

        mUsedLocationProvider = UsedLocationProvider.NotSet;
        // With neither provider enabled, nothing is registered and mUsedLocationProvider stays
        // NotSet.
        if (!gpsAvailable && !networkAvailable) {
            mListener
                    .alertNoLocationProviders();
        } else if (gpsAvailable) {            
            // When both providers are enabled, only GPS is requested at first, and the network
            // provider waits for the timer.
            mLocationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 0, 0, mGpsListener);
            mTimer.start();
        } else {
            // Network-only path: no timer is started.
            mLocationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 0, 0, mNetworkListener);
        }
    }

    public void requestNetworkLocationUpdates() {
        // Requests the network provider directly, without resetting mUsedLocationProvider or
        // starting the timer.
        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mNetworkListener);
    }
    public void cancel() {
        // Stops both paths; without this, registrations stay in place until a fix arrives.
        mTimer.cancel();
        mLocationManager.removeUpdates(mNetworkListener);
        mLocationManager.removeUpdates(mGpsListener);
    }

    public UsedLocationProvider getUsedLocationProvider() {
        // NotSet until an inner listener delivers a fix after the last requestLocationUpdates
        // call.
        return mUsedLocationProvider;
    }
    
    /**
     * Used only when this object is registered directly, which this class does only in
     * onProviderEnabled. A fix here leaves mUsedLocationProvider unchanged.
     */
    @Override
    public void onLocationChanged(Location location) {

        // Removes only this object; the inner GPS and network listeners stay registered.
        mLocationManager.removeUpdates(this);

        Position p = new Position(location.getLongitude(),
                location.getLatitude());

        mListener.localizationComplete(p);
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Same rule as the inner listeners: it alerts only when the device has no providers at
        // all.
        if (mLocationManager.getAllProviders().size() == 0) {
            mListener
                    .alertNoLocationProviders();
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        mLocationManager.requestLocationUpdates(provider, 0, 0, this);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
