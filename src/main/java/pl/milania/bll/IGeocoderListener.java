/*
 * Callbacks a Geocoder task makes on the UI thread before and after geocoding.
 */
package pl.milania.bll;

import pl.milania.common.ExtendedLocation;
import pl.milania.common.exceptions.OrlenMobileException;

public interface IGeocoderListener {
	
	void stopGeocoding(ExtendedLocation[] result, OrlenMobileException ex);
	void startGeocoding();
}
