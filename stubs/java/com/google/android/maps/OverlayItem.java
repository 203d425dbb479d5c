/*
 * Stand-in for Google's Maps v1 add-on library (com.google.android.maps), written for this
 * project from how the app calls it. It is not Google's code.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

/**
 * One marked point of an ItemizedOverlay, with a title, a snippet and an optional own marker.
 */
public class OverlayItem {

	private final GeoPoint mPoint;
	private Drawable mMarker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	/** The item's own marker, or null when the overlay's default marker is to be used. */
	public Drawable getMarker(int stateBitset) {
		return mMarker;
	}

	/** The marker is drawn with its bounds relative to the item's point. */
	public void setMarker(Drawable marker) {
		mMarker = marker;
	}
}
