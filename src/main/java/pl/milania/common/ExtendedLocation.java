/*
 * Value holder for a geocoded place: street number, street, free-form address, town, commune,
 * county and province text plus latitude and longitude, with a helper that joins some of them into
 * one readable line. Coordinates can be changed after construction; the text fields cannot.
 */
package pl.milania.common;

public class ExtendedLocation {
	private String nr="";
	private String ulica="";
	private String adres="";
	/**
	 * Unlike nr, ulica and adres, these four fields have no default, so after the no-argument
	 * constructor they are null.
	 */
	private String miejscowosc;
	private String gmina;
	private String powiat;
	private String wojewodztwo;
	private double lat;
	private double lon;
	
	public ExtendedLocation(String nr, String ulica, String miejscowosc, String gmina, String powiat, String wojewodztwo, String adres, double lat, double lon) {
		this.nr = nr;
		this.ulica = ulica;
		this.miejscowosc = miejscowosc;
		this.gmina = gmina;
		this.powiat = powiat;
		this.wojewodztwo = wojewodztwo;
		this.adres = adres;
		this.lat = lat;
		this.lon = lon;
	}
	
	public ExtendedLocation() {
		
	}

	public String getNr() {
		return nr;
	}

	public String getUlica() {
		return ulica;
	}

	public String getMiejscowosc() {
		return miejscowosc;
	}

	public String getGmina() {
		return gmina;
	}

	public String getPowiat() {
		return powiat;
	}

	public String getWojewodztwo() {
		return wojewodztwo;
	}

	public String getAdres() {
		return adres;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}
	
	/**
	 * Street and number are only added when ulica is non-empty, e.g. ulica "Lipowa", nr "12", town
	 * "Płock", province "mazowieckie" gives "Lipowa 12, Płock, mazowieckie", and with ulica "" it
	 * gives "Płock, mazowieckie". equals is called on ulica, and on nr when ulica is non-empty, so
	 * those must not be null; a null town or province is appended as the text null.
	 */
	public String getReadableFullAddress(){
		String ret = "";
		if (! this.ulica.equals("")){
			ret += this.ulica;
			if (! this.nr.equals("")){
				ret += " " + this.nr + ", ";
			}
			else{
				ret += ", " ;
			}
		}
		ret += miejscowosc + ", ";
		ret += wojewodztwo;
		return ret;
	}

	public void setLongitude(double longitude) {
		this.lon = longitude;
	}

	public void setLatitude(double latitude) {
		this.lat = latitude;
	}
	
}
