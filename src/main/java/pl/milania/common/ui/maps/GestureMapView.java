package pl.milania.common.ui.maps;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.maps.MapView;

/**
 * The map view of the map screens, as the layout names it.
 */
public class GestureMapView extends MapView {

	public GestureMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
