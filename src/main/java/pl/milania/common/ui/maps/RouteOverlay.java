/*
 * Keeps an ordered list of GeoPoints and, on each draw pass that is not the shadow pass, projects
 * them through the map's current projection and strokes one path through them with a single Paint.
 * Callers fill it with addGeoPoint and empty it with clear; neither call redraws the map by
 * itself.
 */
package pl.milania.common.ui.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.ArrayList;

/**
 * Draws the route as one line through its points, in the order they were added.
 */
public class RouteOverlay extends Overlay {

	/**
	 * Points are kept as GeoPoints rather than pixels, so every draw projects them again for the
	 * current zoom and pan.
	 */
	private ArrayList<GeoPoint> mPoints = new ArrayList<GeoPoint>();

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RouteOverlay() {
		// The paint is configured once; round joins and caps keep the bends and ends of the
		// 5-pixel stroke smooth.
		mPaint.setColor(Color.argb(160, 0, 90, 220));
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(5);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void addGeoPoint(GeoPoint point) {
		mPoints.add(point);
	}

	public void clear() {
		mPoints.clear();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The line has no shadow, and a single point makes no line.
		if (shadow || mPoints.size() < 2) {
			return;
		}
		Projection projection = mapView.getProjection();
		Path path = new Path();
		// One Point is reused for every projection, because toPixels writes into the Point it is
		// given.
		Point pixel = new Point();
		for (int i = 0; i < mPoints.size(); i++) {
			projection.toPixels(mPoints.get(i), pixel);
			// The first point starts the path and each later one adds a segment, so three points
			// give two segments.
			if (i == 0) {
				path.moveTo(pixel.x, pixel.y);
			} else {
				path.lineTo(pixel.x, pixel.y);
			}
		}
		canvas.drawPath(path, mPaint);
	}
}
