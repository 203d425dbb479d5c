/*
 * Gathers a route line and its via-point markers into one map layer. Geo points go to a
 * RouteOverlay, via-point addresses go to a RoutePointsOverlay, and clear resets both. Drawing
 * paints the route first and the markers after, so the markers sit on top of the line.
 */
package pl.milania.common.ui.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import pl.milania.R;
import pl.milania.models.ExtendedAddress;

public class CompleteRouteOverlay extends Overlay {

	private RoutePointsOverlay mRoutePointsOverlay;
	private RouteOverlay mRouteOverlay;

	public CompleteRouteOverlay(Context context) {
		super();
		// The via-point marker drawable is loaded once here and shared by every marker the points
		// overlay draws.
		Drawable dr = context.getResources().getDrawable(R.drawable.map_via_point_mark);
		mRoutePointsOverlay = new RoutePointsOverlay(dr, context);
		mRouteOverlay = new RouteOverlay();
	}

	public void clear() {
		mRouteOverlay.clear();
		mRoutePointsOverlay.clear();
	}

	public void addGeoPoint(GeoPoint gp) {
		mRouteOverlay.addGeoPoint(gp);
	}

	public void addViaPoint(ExtendedAddress position) {
		mRoutePointsOverlay.addViaPoint(position);
	}

	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {

		mRouteOverlay.draw(canvas, mapView, shadow, when);
		
		mRoutePointsOverlay.draw(canvas, mapView, shadow, when);

		return super.draw(canvas, mapView, shadow, when);
	}

}
