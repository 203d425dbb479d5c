/*
 * Stand-in for Google's Maps v1 add-on library (com.google.android.maps), written for this
 * project from how the app calls it. It is not Google's code.
 */
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * A layer drawn over the map. MapView draws its overlays in list order and hands touches and taps
 * to them last first.
 */
public abstract class Overlay {

	public Overlay() {
	}

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Draws through draw(Canvas, MapView, boolean); true asks to be drawn again right away. */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		draw(canvas, mapView, shadow);
		return false;
	}

	/** A tap at the given point; true when this overlay handled it. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
