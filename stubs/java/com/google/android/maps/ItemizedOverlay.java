/*
 * Stand-in for Google's Maps v1 add-on library (com.google.android.maps), written for this
 * project from how the app calls it. It is not Google's code.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * An overlay of marked items. A subclass hands its items over through createItem and size,
 * and calls populate whenever they change. Each item is drawn with its own marker or the default
 * one, anchored at its point by the marker's bounds; a tap inside those bounds goes to onTap(int).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	/** Called when the focused item changes; newFocus is null when the focus is cleared. */
	public static interface OnFocusChangeListener {
		void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus);
	}

	private final Drawable mDefaultMarker;
	private final ArrayList<Item> mItems = new ArrayList<Item>();
	private int mFocused = -1;
	private int mLastFocused = -1;
	private OnFocusChangeListener mOnFocusChangeListener;

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	/** Sets the marker's bounds so that its bottom centre sits on the item's point. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		marker.setBounds(-width / 2, -height, width - width / 2, 0);
		return marker;
	}

	/** Sets the marker's bounds so that its centre sits on the item's point. */
	protected static Drawable boundCenter(Drawable marker) {
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		marker.setBounds(-width / 2, -height / 2, width - width / 2, height - height / 2);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Fetches every item again through createItem. A focus whose index is gone is dropped. */
	protected final void populate() {
		mItems.clear();
		int count = size();
		for (int i = 0; i < count; i++) {
			mItems.add(createItem(i));
		}
		if (mFocused >= count) {
			mFocused = -1;
		}
		if (mLastFocused >= count) {
			mLastFocused = -1;
		}
	}

	public Item getItem(int position) {
		return mItems.get(position);
	}

	public Item getFocus() {
		return (mFocused == -1) ? null : mItems.get(mFocused);
	}

	/** Index of the item that had the focus last, or -1 when none has had it. */
	protected int getLastFocusedIndex() {
		return mLastFocused;
	}

	/** Focuses the item (null clears the focus) and tells the listener if the focus changed. */
	public void setFocus(Item item) {
		int index = (item == null) ? -1 : mItems.indexOf(item);
		if ((item != null && index == -1) || index == mFocused) {
			return;
		}
		mFocused = index;
		if (index != -1) {
			mLastFocused = index;
		}
		if (mOnFocusChangeListener != null) {
			mOnFocusChangeListener.onFocusChanged(this, item);
		}
	}

	/** The item after (or before) the last focused one, or null past either end. */
	public Item nextFocus(boolean forward) {
		int next = mLastFocused + (forward ? 1 : -1);
		return (next >= 0 && next < mItems.size()) ? mItems.get(next) : null;
	}

	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		mOnFocusChangeListener = listener;
	}

	/** A tap on the item at index; by default it focuses the item and reports the tap handled. */
	protected boolean onTap(int index) {
		setFocus(mItems.get(index));
		return true;
	}

	/** Hands a tap inside an item's marker to onTap(int), the topmost (last drawn) item first. */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(p, null);
		Point anchor = new Point();
		for (int i = mItems.size() - 1; i >= 0; i--) {
			Item item = mItems.get(i);
			Drawable marker = markerOf(item);
			projection.toPixels(item.getPoint(), anchor);
			if (marker != null && marker.getBounds().contains(tap.x - anchor.x, tap.y - anchor.y)) {
				return onTap(i);
			}
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		Projection projection = mapView.getProjection();
		Point anchor = new Point();
		for (Item item : mItems) {
			Drawable marker = markerOf(item);
			if (marker == null) {
				continue;
			}
			projection.toPixels(item.getPoint(), anchor);
			canvas.save();
			canvas.translate(anchor.x, anchor.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}

	private Drawable markerOf(Item item) {
		Drawable marker = item.getMarker(0);
		return (marker != null) ? marker : mDefaultMarker;
	}
}
