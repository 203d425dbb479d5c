/*
 * AsyncTask that geocodes one address string off the UI thread through the shared proxy and
 * reports to its listener: startGeocoding before the work, then stopGeocoding with the locations
 * and any error.
 */
package pl.milania.bll;

import android.os.AsyncTask;

import pl.milania.common.ExtendedLocation;
import pl.milania.common.exceptions.OrlenMobileException;
import pl.milania.common.helpers.Consts.ERRORS;

public class Geocoder extends AsyncTask<String, Void, ExtendedLocation[]>{

	private OrlenMobileException mException = null;
	IGeocoderListener mListener = null;
	
	public Geocoder(IGeocoderListener listener){
		mListener = listener;
	}

	@Override
	protected ExtendedLocation[] doInBackground(String... params) {
		ExtendedLocation[] result = null;
		
		try{
		
			 // Only the first parameter is read; executing with none ends in the error path below.
			 String address = params[0];
			 result = GoogleGeolocalizationProxy.getInstance().geocodeAddress(address);
			
		}catch(Exception e){
			// On failure the result stays null and the error is set, so the listener receives
			// either locations or an exception.
			e.printStackTrace();
			// 60 - kod bledu geokodowania
			mException = new OrlenMobileException(ERRORS.GEOCODING_ERROR, e);
		}

		return result;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();	
		mListener.startGeocoding();
	}

	@Override
	protected void onPostExecute(ExtendedLocation[] result) {
		super.onPostExecute(result);	
		
		mListener.stopGeocoding(result, mException);
	}
	
	
}
