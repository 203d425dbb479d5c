/*
 * Callback receiving an int id together with an ExtendedAddressesList.
 */
package pl.milania.common.helpers;

import pl.milania.models.ExtendedAddressesList;

public interface IAmbigousGeocodingListener {
    public void ambigousGeocoding(int id, ExtendedAddressesList list);
}
