package pl.milania.common.ui.maps;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * The marker at the user's position. The map screen keeps one item in it: clear() and then
 * addOverlay() with the latest position.
 */
public class MyPositionOverlay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> mItems = new ArrayList<OverlayItem>();

	public MyPositionOverlay(Drawable defaultMarker) {
		// The marker's centre sits on the position.
		super(boundCenter(defaultMarker));
		populate();
	}

	public void addOverlay(OverlayItem item) {
		mItems.add(item);
		populate();
	}

	public void clear() {
		mItems.clear();
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mItems.get(i);
	}

	@Override
	public int size() {
		return mItems.size();
	}
}
