/*
 * Stand-in for Google's Maps v1 add-on library (com.google.android.maps), written for this
 * project from how the app calls it. It is not Google's code.
 */
package com.google.android.maps;

/**
 * Moves and zooms its MapView. Every change takes effect at once (no animation) and redraws the map.
 */
public class MapController {

	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mMapView.moveTo(point, mMapView.getZoomLevel());
	}

	/** Sets the zoom level, kept within 1 to 21, and returns the level now in use. */
	public int setZoom(int zoomLevel) {
		mMapView.moveTo(mMapView.getMapCenter(), zoomLevel);
		return mMapView.getZoomLevel();
	}

	/** False when the map is already at the closest zoom level. */
	public boolean zoomIn() {
		int old = mMapView.getZoomLevel();
		return setZoom(old + 1) != old;
	}

	/** False when the map is already at the farthest zoom level. */
	public boolean zoomOut() {
		int old = mMapView.getZoomLevel();
		return setZoom(old - 1) != old;
	}

	/** Zooms to the closest level at which the spans (microdegrees) around the centre fit the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		setZoom(mMapView.zoomLevelForSpan(latSpanE6, lonSpanE6));
	}
}
