package pl.milania.common;

import java.math.BigDecimal;

import com.google.android.maps.GeoPoint;

/**
 * A point in decimal degrees. The constructor takes longitude first, then latitude.
 */
public class Position {

	private double mLongitude;
	private double mLatitude;

	public Position() {
	}

	public Position(double longitude, double latitude) {
		mLongitude = longitude;
		mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	/**
	 * Microdegrees, truncated toward zero: latitude 52.2297 becomes 52229700.
	 */
	public GeoPoint toGeoPoint() {
		return new GeoPoint((int) (mLatitude * 1E6), (int) (mLongitude * 1E6));
	}

	/**
	 * "lat,lng", as the Google geocoding and directions services take a point.
	 */
	public static String convertPositionToGoogleAPIFormat(Position position) {
		return format(position.getLatitude()) + "," + format(position.getLongitude());
	}

	/**
	 * "lon lat", as the station service takes a point; route points are joined with ", ".
	 */
	public static String convertPositionToWSFormat(Position position) {
		return format(position.getLongitude()) + " " + format(position.getLatitude());
	}

	// Always a '.' and never an exponent, whatever the default locale.
	private static String format(double value) {
		return BigDecimal.valueOf(value).toPlainString();
	}
}
