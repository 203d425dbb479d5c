/*
 * Full station record that adds city, postal and street details to the short description. It
 * provides a one-line address formatter, a comparator ordering stations by stored distance, and a
 * clone that copies every field including distance.
 */
package pl.milania.models;

import java.util.Comparator;

public class StationDescription extends StationShortDescription {

	protected String city;
	protected int localId;
	protected String phone;
	protected String postalCode;
	protected String streetAdress;
	protected String streetNumber;

	public StationDescription(String gasStationType, int gasStationTypeId,
			int id, double latitude, double longitude, boolean stopCafe,
			String city, int localId, String phone, String postalCode,
			String streetAdress, String streetNumber) {
		super(gasStationType, gasStationTypeId, id, latitude, longitude,
				stopCafe);
		this.city = city;
		this.localId = localId;
		this.phone = phone;
		this.postalCode = postalCode;
		this.streetAdress = streetAdress;
		this.streetNumber = streetNumber;
	}	

	public String getCity() {
		return city;
	}

	public int getLocalId() {
		return localId;
	}

	public String getPhone() {
		return phone;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getStreetAdress() {
		return streetAdress;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	public String getFullAddress() {
		String address = "";
		// Example: postal "12-345", city "Town", number "7" gives "12-345 Town 7" with no street.
		// With street "Main" it gives "Main 7, 12-345 Town", or "Main, 12-345 Town" when the
		// number is empty. Null fields throw here.
		if (streetAdress.equals("")) {
			address = postalCode + " " + city + " " + streetNumber;
		} else {
			address += streetAdress;
			if (!streetNumber.equals("")) {
				address += " " + streetNumber + ", " + postalCode + " " + city;
			} else {
				address += ", " + postalCode + " " + city;
			}
		}
		return address;
	}

	public static Comparator<StationDescription> getStationsDistanceComparator() {
		return new Comparator<StationDescription>() {
			public int compare(StationDescription object1,
					StationDescription object2) {
				int v1 = object1.getDistance();
				int v2 = object2.getDistance();
				// Explicit comparison rather than subtraction keeps the sign correct for any pair
				// of distances.
				return v1 < v2 ? -1 : v2 < v1 ? 1 : 0;
			}
		};
	}

	@Override
	public StationDescription clone() {
		StationDescription sd = new StationDescription(gasStationType, gasStationTypeId, id, latitude, longitude, stopCafe, 
				 city, localId, phone, postalCode,streetAdress,streetNumber);
		// Distance is not a constructor argument, so it is set separately.
		sd.setDistance(distance);
		return sd;
	}	

}
