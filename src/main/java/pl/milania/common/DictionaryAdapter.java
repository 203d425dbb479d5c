package pl.milania.common;

/**
 * Maps gas station type ids to the display names shown for them.
 */
public class DictionaryAdapter {

	private static DictionaryElement ORLEN = new DictionaryElement(1345,"Orlen");
	private static DictionaryElement BLISKA = new DictionaryElement(1346,"Bliska");
	private static DictionaryElement BENZINA_PLUS = new DictionaryElement(1456,"Benzina plus");
	private static DictionaryElement BENZINA = new DictionaryElement(1455,"Benzina");
	private static DictionaryElement ORLEN_LIETUVA = new DictionaryElement(1453,"Orlen");
	private static DictionaryElement VENTUS = new DictionaryElement(1454,"Ventus");
	private static DictionaryElement STAR = new DictionaryElement(1452,"Star");
	
	private static DictionaryElement[] stations = {ORLEN,BLISKA,BENZINA_PLUS,BENZINA,ORLEN_LIETUVA,ORLEN_LIETUVA,VENTUS,STAR};

	/**
	 * Returns the name of the first entry whose id matches, or an empty string (never null) for an
	 * unknown id.
	 */
	public static String getGasStationName(int gasStationTypeId) {
		
		for (int i = 0; i < stations.length ; i++){
			if (gasStationTypeId == stations[i].getId()) {
				return stations[i].getName();
			}
		}
		
		return "";
	}
}
