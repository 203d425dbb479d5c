/*
 * Stand-in for Google's Maps v1 add-on library (com.google.android.maps), written for this
 * project from how the app calls it. It is not Google's code. It renders no map tiles: it paints
 * a plain background (another tint for the satellite view) and then the overlays.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A map view keeping its centre, zoom level (1 to 21) and overlays, with a Web Mercator
 * projection of 256 pixel tiles: at zoom level z the world is 256 * 2^z pixels wide. A drag pans
 * the map, a tap goes to the overlays, and a long press stays the view's own (context menu).
 * Children with MapView.LayoutParams are placed at their GeoPoint plus the offsets,
 * aligned as the params say; other children are placed at the top left at their measured size.
 */
public class MapView extends ViewGroup {

	public static enum ReticleDrawMode {
		DRAW_RETICLE_OVER, DRAW_RETICLE_UNDER, DRAW_RETICLE_NEVER
	}

	/** Places a child at a map point. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int CENTER_HORIZONTAL = Gravity.CENTER_HORIZONTAL;
		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		/** The child's alignment names the part of it that sits at the point moved by x and y. */
		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}

	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;
	private static final double MAX_LATITUDE = 85.05112878;
	private static final int MAP_COLOR = Color.rgb(0xE8, 0xE4, 0xD8);
	private static final int SATELLITE_COLOR = Color.rgb(0x3E, 0x5A, 0x3A);

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private final Projection mProjection = new MercatorProjection();
	private GeoPoint mCenter = new GeoPoint(0, 0);
	private int mZoom = MIN_ZOOM;
	private boolean mSatellite;

	private final int mTouchSlop;
	private float mDownX, mDownY, mLastX, mLastY;
	private boolean mDragging;

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public Projection getProjection() {
		return mProjection;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	public int getZoomLevel() {
		return mZoom;
	}

	/** Microdegrees of latitude from the view's top edge to its bottom edge. */
	public int getLatitudeSpan() {
		GeoPoint top = mProjection.fromPixels(0, 0);
		GeoPoint bottom = mProjection.fromPixels(0, getHeight());
		return top.getLatitudeE6() - bottom.getLatitudeE6();
	}

	/** Microdegrees of longitude across the view's width, at most the whole world. */
	public int getLongitudeSpan() {
		return (int) Math.min(360e6, getWidth() * 360e6 / worldSize());
	}

	public void setSatellite(boolean on) {
		mSatellite = on;
		invalidate();
	}

	/** Does nothing: the stand-in has no built-in zoom controls. */
	public void setBuiltInZoomControls(boolean on) {
	}

	/** Does nothing: the stand-in draws no reticle. */
	public void setReticleDrawMode(ReticleDrawMode mode) {
	}

	/** Centres the map on the point at the zoom level (kept within 1 to 21) and redraws it. */
	void moveTo(GeoPoint center, int zoom) {
		mCenter = center;
		mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		requestLayout();
		invalidate();
	}

	/** Closest zoom level at which the spans around the centre fit the view (or the screen before layout). */
	int zoomLevelForSpan(int latSpanE6, int lonSpanE6) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = (getWidth() > 0) ? getWidth() : metrics.widthPixels;
		int height = (getHeight() > 0) ? getHeight() : metrics.heightPixels;
		double centerLat = mCenter.getLatitudeE6() / 1e6;
		double dx = Math.abs(lonSpanE6) / 1e6 / 360.0;
		double dy = Math.abs(latToY(centerLat + latSpanE6 / 2e6) - latToY(centerLat - latSpanE6 / 2e6));
		int zoom = MAX_ZOOM;
		while (zoom > MIN_ZOOM && (dx * worldSize(zoom) > width || dy * worldSize(zoom) > height)) {
			zoom--;
		}
		return zoom;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(mSatellite ? SATELLITE_COLOR : MAP_COLOR);
		long when = SystemClock.uptimeMillis();
		boolean again = false;
		for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
			again |= overlay.draw(canvas, this, false, when);
		}
		if (again) {
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point anchor = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			int left = 0;
			int top = 0;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				anchor.set(0, 0);
				if (lp.point != null) {
					mProjection.toPixels(lp.point, anchor);
				}
				left = anchor.x + lp.x;
				top = anchor.y + lp.y;
				switch (lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
				case Gravity.CENTER_HORIZONTAL:
					left -= width / 2;
					break;
				case Gravity.RIGHT:
					left -= width;
					break;
				}
				switch (lp.alignment & Gravity.VERTICAL_GRAVITY_MASK) {
				case Gravity.CENTER_VERTICAL:
					top -= height / 2;
					break;
				case Gravity.BOTTOM:
					top -= height;
					break;
				}
			}
			child.layout(left, top, left + width, top + height);
		}
	}

	/**
	 * A drag beyond the touch slop pans the map; a
	 * release without a drag and before the long press timeout is a tap, handed to the overlays'
	 * onTap, last first, until one handles it. The view's own handling (click, long press and so
	 * the context menu) runs as usual.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		List<Overlay> overlays = new ArrayList<Overlay>(mOverlays);
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = x;
			mDownY = mLastY = y;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && (Math.abs(x - mDownX) > mTouchSlop || Math.abs(y - mDownY) > mTouchSlop)) {
				mDragging = true;
				cancelLongPress();
			}
			if (mDragging) {
				int cx = getWidth() / 2 + Math.round(mLastX - x);
				int cy = getHeight() / 2 + Math.round(mLastY - y);
				moveTo(mProjection.fromPixels(cx, cy), mZoom);
				mLastX = x;
				mLastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			boolean quick = ev.getEventTime() - ev.getDownTime() < ViewConfiguration.getLongPressTimeout();
			if (!mDragging && quick) {
				GeoPoint p = mProjection.fromPixels(Math.round(x), Math.round(y));
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(p, this)) {
						break;
					}
				}
			}
			break;
		}
		super.onTouchEvent(ev);
		return true;
	}

	private double worldSize() {
		return worldSize(mZoom);
	}

	private static double worldSize(int zoom) {
		return 256.0 * (1 << zoom);
	}

	/** Longitude in degrees to the world's x from 0 (180 W) to 1 (180 E). */
	private static double lonToX(double lon) {
		return (lon + 180.0) / 360.0;
	}

	/** Latitude in degrees to the world's Mercator y from 0 (north edge) to 1 (south edge). */
	private static double latToY(double lat) {
		double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, lat))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	private static double yToLat(double y) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
	}

	private class MercatorProjection implements Projection {

		@Override
		public Point toPixels(GeoPoint in, Point out) {
			double world = worldSize();
			double dx = (lonToX(in.getLongitudeE6() / 1e6) - lonToX(mCenter.getLongitudeE6() / 1e6)) * world;
			double dy = (latToY(in.getLatitudeE6() / 1e6) - latToY(mCenter.getLatitudeE6() / 1e6)) * world;
			Point result = (out != null) ? out : new Point();
			result.set((int) Math.round(getWidth() / 2.0 + dx), (int) Math.round(getHeight() / 2.0 + dy));
			return result;
		}

		@Override
		public GeoPoint fromPixels(int x, int y) {
			double world = worldSize();
			double wx = lonToX(mCenter.getLongitudeE6() / 1e6) + (x - getWidth() / 2.0) / world;
			double wy = latToY(mCenter.getLatitudeE6() / 1e6) + (y - getHeight() / 2.0) / world;
			return new GeoPoint((int) Math.round(yToLat(wy) * 1e6), (int) Math.round((wx * 360.0 - 180.0) * 1e6));
		}
	}
}
