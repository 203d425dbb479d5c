/*
 * Callbacks through which GeocodingExecutor reports its start, per-entry outcomes by list
 * position, completion and formatted error messages to its owner.
 */
package pl.milania.common;

import pl.milania.models.ExtendedAddressesList;

public interface IGeocodingExecutorListener{
	
	public void geocodingAmbigous(int position, ExtendedAddressesList list);
	public void geocodingComplete();
	public void geocodingNoResult(int position);
	public void geocodedAddressToShort(int position);
	public void startGeocoding();
	public void showGettingGeocodedLocalizationAlert(String message);
}
