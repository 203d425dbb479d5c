/*
 * Callback that receives one geocoded address when geocoding finishes.
 */
package pl.milania.ui.views;

import pl.milania.models.ExtendedAddress;

public interface GeocodeListener {

	public abstract void geocodingComplete(ExtendedAddress result);

}
