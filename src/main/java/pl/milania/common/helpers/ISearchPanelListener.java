package pl.milania.common.helpers;

import pl.milania.common.helpers.OrlenMobileLocationManager.UsedLocationProvider;
import pl.milania.models.ExtendedAddressesList;

/**
 * Interfejs słuchacza do panelu wyszukiwania na mapie
 * 
 * 
 */
public interface ISearchPanelListener {

    /**
     * Metoda wywołana po naciśnięciu przycisku szukaj
     * 
	 * @param searchAddress - wszystkie adresy wprowadzone przez użytkownika
	 */
	public void search(final ExtendedAddressesList searchAddress);

	/**
	 * Metoda wywoływana do wykonania lokalizacji
	 * 
	 * @param localizationListener
	 *            obiekt implementujący ICustomLocationListener, który otrzyma
	 *            wynik lokalizacji
	 */
	public void getCurrentLocation(
			ICustomLocationListener localizationListener);

	/**
	 * Metoda pytająca, czy obecne współrzędne zostały w tej sesji pobrane z
	 * GPSa, sieci czy nie zostały pobrane.
	 */
	public UsedLocationProvider getLocationSource();


    /**
     * Asks the listener to hide the station marker currently shown on the map.
     */
    public void hideStationMark();
}
