/*
 * Stand-in for Google's Maps v1 add-on library (com.google.android.maps), written for this
 * project from how the app calls it. It is not Google's code.
 */
package com.google.android.maps;

import android.graphics.Point;

/**
 * Converts between map points and pixels of a MapView, as the view stands at the time of the call.
 */
public interface Projection {

	/** Pixel of the point relative to the view's top left; fills and returns out, or a new Point. */
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
