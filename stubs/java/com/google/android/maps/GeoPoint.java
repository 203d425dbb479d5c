/*
 * Stand-in for Google's Maps v1 add-on library (com.google.android.maps), written for this
 * project from how the app calls it. It is not Google's code.
 */
package com.google.android.maps;

/**
 * An immutable point on the map in microdegrees (degrees times 1e6).
 */
public class GeoPoint {

	private final int mLatitudeE6;
	private final int mLongitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLatitudeE6 = latitudeE6;
		mLongitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return mLatitudeE6;
	}

	public int getLongitudeE6() {
		return mLongitudeE6;
	}
}
