package pl.milania.common.ui.maps;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

import pl.milania.common.exceptions.OrlenMobileException;
import pl.milania.models.ExtendedAddress;

/**
 * A marker at each point of the route's address list, in the list's order.
 */
public class RoutePointsOverlay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> mItems = new ArrayList<OverlayItem>();

	public RoutePointsOverlay(Drawable defaultMarker, Context context) {
		// The marker's bottom centre sits on the point, as with the station pins.
		super(boundCenterBottom(defaultMarker));
		populate();
	}

	/**
	 * An address without a location has no point on the map and gets no marker.
	 */
	public void addViaPoint(ExtendedAddress address) {
		try {
			mItems.add(new OverlayItem(address.getPosition().toGeoPoint(), address.getLabel(), address.getReadableAddress()));
			populate();
		} catch (OrlenMobileException e) {
		}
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
