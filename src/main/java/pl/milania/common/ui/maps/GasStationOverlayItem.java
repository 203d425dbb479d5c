/*
 * Map pin item that keeps a StationDescription next to its point, title and snippet, so tap and
 * focus handlers can read the station details back from the item.
 */
package pl.milania.common.ui.maps;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import pl.milania.models.StationDescription;

public class GasStationOverlayItem extends OverlayItem {

	private StationDescription mDescryption;
	
	public GasStationOverlayItem(GeoPoint point, String title, String snippet, StationDescription description) {
		super(point, title, snippet);
		mDescryption = description;
	}

	public StationDescription getDescription() {
		return mDescryption;
	}
}
