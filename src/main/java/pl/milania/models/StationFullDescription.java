/*
 * Holds one station's full details: coordinates, address parts, contact numbers, brand and several
 * lists of features. Fields are set only in the constructor and read through getters.
 * getFullAddress joins the address parts into one display string. toStationDescription reduces the
 * record to a StationDescription and derives a single stop-cafe flag from the food features.
 */
package pl.milania.models;

import java.util.List;

public class StationFullDescription {
	
	private int mId;
	
	private double mLatitude;
	
	private double mLongitude;
	
	private String mCity;
	
	private int mLocalId;
	
	private String mPhone;
	
	private String mPostalCode;
	
	private String mStreetAddress;
	
	private String mStreetNumber;
	
	private int mBrandTypeDictionaryId;
	
	private String mBrandTypeName;
	
	private List<StationFeature> mCards;
	
	private String mCountry;
	
	private List<StationFeature> mFacilities;
	
	private String mFax;
	
	private List<StationFeature> mFood;
	
	private List<StationFeature> mGas;
	
	private List<StationFeature> mMainServices;
	
	private String mName;
	
	private List<StationFeature> mServices;
	
	private String mMobile;
	
	public StationFullDescription(int id, double latitude, double longitude,
			String city, int localId, String phone, String postalCode,
			String streetAddress, String streetNumber,
			int brandTypeDictionaryId, String brandTypeName,
			List<StationFeature> cards, String country,
			List<StationFeature> facilities, String fax, List<StationFeature> food,
			List<StationFeature> gas, List<StationFeature> mainServices, String name,
			List<StationFeature> services, String mobile) {

		// Every argument is stored as given, lists included, so the getters hand back the very
		// list objects the caller passed in.
		mId = id;
		mLatitude = latitude;
		mLongitude = longitude;
		mCity = city;
		mLocalId = localId;
		mPhone = phone;
		mPostalCode = postalCode;
		mStreetAddress = streetAddress;
		mStreetNumber = streetNumber;
		mBrandTypeDictionaryId = brandTypeDictionaryId;
		mBrandTypeName = brandTypeName;
		mCards = cards;
		mCountry = country;
		mFacilities = facilities;
		mFax = fax;
		mFood = food;
		mGas = gas;
		mMainServices = mainServices;
		mName = name;
		mServices = services;
		mMobile = mobile;
	}

	public int getId() {
		return mId;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public String getCity() {
		return mCity;
	}

	public int getLocalId() {
		return mLocalId;
	}

	public String getPhone() {
		return mPhone;
	}

	public String getPostalCode() {
		return mPostalCode;
	}

	public String getStreetAddress() {
		return mStreetAddress;
	}

	public String getStreetNumber() {
		return mStreetNumber;
	}

	public int getBrandTypeDictionaryId() {
		return mBrandTypeDictionaryId;
	}

	public String getBrandTypeName() {
		return mBrandTypeName;
	}

	public List<StationFeature> getCards() {
		return mCards;
	}

	public String getCountry() {
		return mCountry;
	}

	public List<StationFeature> getFacilities() {
		return mFacilities;
	}

	public String getFax() {
		return mFax;
	}

	public List<StationFeature> getFood() {
		return mFood;
	}

	public List<StationFeature> getGas() {
		return mGas;
	}

	public List<StationFeature> getMainServices() {
		return mMainServices;
	}

	public String getName() {
		return mName;
	}

	public List<StationFeature> getServices() {
		return mServices;
	}

	public String getMobile() {
		return mMobile;
	}
	
	public String getFullAddress() {
		String address = "";
		// equals is called on mStreetAddress, and on mStreetNumber when the street name is
		// non-empty, so those fields must be non-null here.
		if (mStreetAddress.equals("")) {
			// Without a street name the street number follows the city
			address = mPostalCode + " " + mCity + " " + mStreetNumber;
		}
		else {
			address += mStreetAddress;
			if (!mStreetNumber.equals("")) {
					// Example: street Main, number 5, postal code 00-001 and city Town give Main
					// 5, 00-001 Town.
					address += " " + mStreetNumber + ", " + mPostalCode + " " + mCity;
			}
			else {
				// With no number the comma follows the street directly, e.g. Main, 00-001 Town.
				address += ", " + mPostalCode + " " + mCity;
			}
		}
		
		
		return address;
	}
	
	public StationDescription toStationDescription() {
		// stopCafe becomes true if any food feature has id 1374, and the |= keeps it true once
		// set. mFood must be non-null for the loop.
		boolean stopCafe = false;
		for (StationFeature food : mFood)
			stopCafe |= food.getId() == 1374;
		// Only the brand, ids, coordinates, the flag, city, phone and address fields are passed
		// on. The other feature lists and the name, country, fax and mobile are not carried over.
		StationDescription desc = new StationDescription(mBrandTypeName, 
				mBrandTypeDictionaryId, 
				mId, 
				mLatitude, 
				mLongitude, 
				stopCafe, 
				mCity, 
				mLocalId, 
				mPhone, 
				mPostalCode, 
				mStreetAddress, 
				mStreetNumber);
		return desc;
	}

}
