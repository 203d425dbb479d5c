/*
 * Fills in missing locations of an address list one at a time. execute stores the list and looks
 * for its first empty entry; if that entry's label is long enough, a new Geocoder is started, and
 * its callback stopGeocoding either stores a single result and moves on to the next empty entry,
 * or stops and tells the listener why. mEmptyIndex and mEmptyAddress carry the entry being looked
 * up across that callback, so only one lookup should run at a time. cancel stops the lookup
 * currently in flight.
 */
package pl.milania.common;

import android.content.Context;

import pl.milania.OrlenMobileApplication;
import pl.milania.R;
import pl.milania.bll.Geocoder;
import pl.milania.bll.IGeocoderListener;
import pl.milania.common.exceptions.OrlenMobileException;
import pl.milania.models.ExtendedAddress;
import pl.milania.models.ExtendedAddressesList;

public class GeocodingExecutor implements IGeocoderListener{
	private ExtendedAddressesList mAddressesList;
	
	private Geocoder mGeocoder = null;
	
	private int mEmptyIndex = -1;
	private ExtendedAddress mEmptyAddress = null;
	private IGeocodingExecutorListener mListener = null;
    Context mContext = null;

    public GeocodingExecutor(Context context, IGeocodingExecutorListener listener){
		this.mListener = listener;
        this.mContext = context;
	}
	
	public void execute(ExtendedAddressesList addressesList){
		this.mAddressesList = addressesList;
		
		geocodeAdressesList(mAddressesList);
	}
	
	private final void getGeocodedAddresses(String location){
		// A fresh Geocoder is made for each lookup and kept in mGeocoder, so cancel always acts on
		// the most recent one.
		mGeocoder = new Geocoder(this);
        
        mGeocoder.execute(location);
    }

	public void cancel(){
		if (mGeocoder != null) {
			mGeocoder.cancel(true);
		}
	}
	
    public void geocodeAdressesList(ExtendedAddressesList addressesList){
    	if (addressesList.isComplete()) {
        	this.mListener.geocodingComplete();
        }
        else
        if (!addressesList.isComplete()) {
			mEmptyIndex = addressesList.getFirstEmptyIndex();
			mEmptyAddress = addressesList.get(mEmptyIndex);
			
			String label = mEmptyAddress.getLabel();
			// The label must be strictly longer than the minimum: if the minimum were 3, a
			// three-letter town name would be reported as too short and no lookup would start.
			if (label != null && label.length() > OrlenMobileApplication.GEOCODING_LOCATION_MIN_LENGHT) {
				getGeocodedAddresses(label);
			} else {
				this.mListener.geocodedAddressToShort(mEmptyIndex);
			}
        }
        else{
        	this.mListener.geocodingComplete();
        }
    }
    
	/**
	 * Callback for the finished lookup. No error and no match reports the entry's index; exactly
	 * one match fills the entry and continues the chain; two or more stop the chain and pass the
	 * candidates to the listener as a new list. With an error, the message is built from a string
	 * resource and the exception's code, so mContext must not be null.
	 */
	@Override
	public void stopGeocoding(ExtendedLocation[] locations, OrlenMobileException orlenMobileException) {
			if (orlenMobileException == null) {
				switch(locations.length){
				case 0:
					this.mListener.geocodingNoResult(mEmptyIndex);
					break;
				case 1:
					this.mEmptyAddress.setAddress(locations[0]);
					
					// continue with the next address that still lacks a location
					geocodeAdressesList(mAddressesList);
					break;
				default:
					this.mListener.geocodingAmbigous(mEmptyIndex, new ExtendedAddressesList(locations));
				}
			} else {
				String errorMessage = mContext.getString(R.string.error_message_geocoding,orlenMobileException.getCode());
				this.mListener.showGettingGeocodedLocalizationAlert(errorMessage);
			}
	}

	@Override
	public void startGeocoding() {
		this.mListener.startGeocoding();
	}
}
