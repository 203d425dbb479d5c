/*
 * Maps a numeric gas station type id to a display name by searching a fixed table of
 * StationFeature entries in order.
 */
package pl.milania.common;

import pl.milania.models.StationFeature;

public class DictionaryAdapter {

	private static StationFeature ORLEN = new StationFeature(1345,"Orlen");
	private static StationFeature BLISKA = new StationFeature(1346,"Bliska");
	private static StationFeature BENZINA_PLUS = new StationFeature(1456,"Benzina plus");
	private static StationFeature BENZINA = new StationFeature(1455,"Benzina");
	private static StationFeature ORLEN_LIETUVA = new StationFeature(1453,"Orlen");
	private static StationFeature VENTUS = new StationFeature(1454,"Ventus");
	private static StationFeature STAR = new StationFeature(1452,"Star");
	
	private static StationFeature[] stations = {ORLEN,BLISKA,BENZINA_PLUS,BENZINA,ORLEN_LIETUVA,ORLEN_LIETUVA,VENTUS,STAR};

	public static String getGasStationName(int gasStationTypeId) {
		
		// Linear scan that returns the name of the first entry whose id matches; an id found in no
		// entry, such as 1, falls through to an empty string rather than null.
		for (int i = 0; i < stations.length ; i++){
			if (gasStationTypeId == stations[i].getId()) {
				return stations[i].getName();
			}
		}
		
		return "";
	}
}
