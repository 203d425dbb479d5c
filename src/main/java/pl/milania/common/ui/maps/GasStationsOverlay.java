/*
 * Shows gas station pins on a map, with a popup above the tapped or focused pin. Items live in a
 * list that createItem and size expose to ItemizedOverlay, and each addition calls populate. A
 * tap, or focus moved through the focus listener, runs onTap(GasStationOverlayItem). That method
 * fills the popup label, anchors the popup above the pin and starts a timer. When the timer ends,
 * translateMap pans the map so the popup lies inside the visible area, and clicking the popup
 * opens the station details screen.
 */
package pl.milania.common.ui.maps;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.util.ArrayList;

import pl.milania.R;
import pl.milania.common.helpers.ActivityDispatcher;
import pl.milania.models.StationBrand;
import pl.milania.models.StationDescription;
import pl.milania.ui.views.ActivityData;
import pl.milania.ui.views.GasStationDetailsActivityData;
import pl.milania.ui.views.OrlenMapActivity;

public class GasStationsOverlay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> mapOverlays = new ArrayList<OverlayItem>();

	//indicates amount of time in seconds to wait for animation on click on pin
	private double mSeconds = 0.5;

	private OrlenMapActivity mContext;

	private MapView mMapView;

	private LinearLayout mPopupView;

	private TextView mPopupContent;

	private ActivityData mActivityData;

	private CountDownTimer mTimer;
	
	private int mPinHeight;
	
	/**
	 * Wraps the marker with boundCenterBottom so the bottom center of each pin sits on its geo
	 * point; the public constructor chains here first.
	 */
	private GasStationsOverlay(Drawable defaultMarker) {
		super(boundCenterBottom(defaultMarker));
	}

	public GasStationsOverlay(Drawable defaultMarker, OrlenMapActivity baseMapActivity, ActivityData activityData) {

		this(defaultMarker);

		mContext = baseMapActivity;

		mMapView = (MapView) mContext.findViewById(R.id.baseMapView);

		mActivityData = activityData;

		setOnFocusChangeListener( new OnFocusChangeListener() {

			@Override
			public void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus) {

				if (newFocus != null) {
					// Every item added must be a GasStationOverlayItem, or this cast throws
					// ClassCastException.
					onTap((GasStationOverlayItem) newFocus);
				}
			}
		} );

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mPopupView = (LinearLayout) inflater.inflate(R.layout.popup, null);

		mPopupContent = (TextView) mPopupView.findViewById(R.id.tvStationAddres);

		// The popup is attached as a child of the map view only when it is not one already.
		if (mMapView.indexOfChild(mPopupView) == -1) {
			mMapView.addView(mPopupView);
		}
		
		// The Orlen pin height is used for every station when the popup is lifted above a pin.
		mPinHeight = mContext.getResources().getDrawable(StationBrand.Orlen.getPinResourceId()).getIntrinsicHeight();

		mPopupView.setVisibility(View.INVISIBLE);					
		
		//after the delay the map is panned so the popup is fully visible
		mTimer = new CountDownTimer((int)(mSeconds * 1000), (int)(mSeconds * 1001)) {

			@Override
			public void onTick(long millisUntilFinished) {}

			@Override
			public void onFinish() {
				translateMap();
			}
		};
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mapOverlays.get(i);
	}

	@Override
	public int size() {
		return mapOverlays.size();
	}

	public void hidePanel() {
		mPopupView.setVisibility(View.INVISIBLE);
		populate();
	}

	protected boolean onTap(GasStationOverlayItem item) {

		StationDescription desc = item.getDescription();

		mPopupView.setVisibility(View.VISIBLE);
		populate();

		//prepare label with short station description
		mPopupContent.setText(createLabelFromStationDescription(desc));

		//set popup over pin
		GeoPoint point = new GeoPoint((int)(desc.getLatitude() * 1e6), (int)(desc.getLongitude() * 1e6));
		//calculate y offset for popup
		int yOffset = mPopupView.getHeight();
		yOffset += mPinHeight;
		// Negated so the popup is raised by its own height plus the pin height; for example, a 60
		// px popup over a 40 px pin gives -100.
		yOffset *= -1;

		MapView.LayoutParams screenLP = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, point, 0, yOffset, MapView.LayoutParams.CENTER_HORIZONTAL);
		mPopupView.setLayoutParams(screenLP);
		mPopupView.setVisibility(View.VISIBLE);
		populate();
		// After the delay, translateMap reads the popup bounds from the layout at that moment.
		mTimer.start();

		mPopupView.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The station list of the cloned data is cleared, so the details screen gets an
				// empty station list together with the form data, positions, this station's id and
				// its distance.
				ActivityData newData = mActivityData.clone();

				newData.getStations().clear();

				GasStationDetailsActivityData data = new GasStationDetailsActivityData(
						newData.getStations(),
						newData.getFormData(),
						newData.getMyPosition(),
						newData.getSearchPosition(),
						desc.getId(),
						desc.getDistance()
						);

				ActivityDispatcher.showStationDetailsActivity(mContext, data);
			}
		});
		
		return true;
	}

	private void translateMap() {

		// Both rects hold micro-degrees: left and right are longitudes, top and bottom are
		// latitudes, so top is the larger latitude.
		Rect popupRect = getPopupRect();

		Rect mapRect = getMapRect();

		int leftDiff = mapRect.left - popupRect.left;
		int rightDiff = mapRect.right - popupRect.right;

		int topDiff = mapRect.top - popupRect.top;
		int bottomDiff = mapRect.bottom - popupRect.bottom;

		int horizontalTranslation = 0;
		// A positive leftDiff means the popup sticks out west. A negative rightDiff means it
		// sticks out east. Subtracting the translation from the centre later moves the centre
		// toward that side.
		if (leftDiff > 0) {
			horizontalTranslation = leftDiff;
		} else if (rightDiff < 0) {
			horizontalTranslation = rightDiff;
		}

		if (horizontalTranslation != 0) {

			int longitudeSpan = mMapView.getLongitudeSpan();

			// A margin of 4% of the visible longitude span is added in the same direction; for
			// example, a span of 100000 adds 4000, so the popup ends a little inside the edge.
			if (horizontalTranslation > 0) {
				horizontalTranslation += longitudeSpan*(0.04);
			} else {
				horizontalTranslation -= longitudeSpan*(0.04);
			}


		}

		//vertical map translation
		int verticalTranslation = 0;
		// A negative topDiff means the popup top lies north of the map top, and the centre then
		// moves north. A positive bottomDiff means the popup lies south, and the centre moves
		// south.
		if (topDiff < 0) {
			verticalTranslation = topDiff;
		} else if (bottomDiff > 0) {
			verticalTranslation = bottomDiff;
		}

		if (verticalTranslation != 0) {

			int latitudeSpan = mMapView.getLatitudeSpan();

			// The vertical margin is 8% of the visible latitude span.
			if (verticalTranslation > 0) {
				verticalTranslation += (latitudeSpan * 0.08);
			} else {
				verticalTranslation -= (latitudeSpan * 0.08);
			}
		}


		GeoPoint center = mMapView.getMapCenter();

		// Each diff is the map edge minus the popup edge, so subtracting it moves the centre
		// toward the side where the popup overflows.
		GeoPoint newCenter = new GeoPoint(center.getLatitudeE6() - verticalTranslation, center.getLongitudeE6() - horizontalTranslation);

		//center map
		mMapView.getController().animateTo(newCenter);
	}

	private Rect getMapRect() {

		//left, top ,right, bottom
		//map top is lowered by the activity's top padding
		Rect pixRect = new Rect(0, 0, mMapView.getWidth(), mMapView.getHeight());

		int topPadding = mContext.getTopPadding();

		pixRect.top += topPadding;

		Projection projection = mMapView.getProjection();

		GeoPoint leftTop = projection.fromPixels(pixRect.left, pixRect.top);
		GeoPoint rightBottom = projection.fromPixels(pixRect.right, pixRect.bottom);

		return new Rect(leftTop.getLongitudeE6(), leftTop.getLatitudeE6(), rightBottom.getLongitudeE6(), rightBottom.getLatitudeE6());
	}

	private Rect getPopupRect() {

		// These are pixel bounds within the map view, converted with the same projection as the
		// map rect so the two can be compared.
		Rect pixRect = new Rect(mPopupView.getLeft(), mPopupView.getTop(), mPopupView.getRight(), mPopupView.getBottom());

		Projection projection = mMapView.getProjection();

		GeoPoint leftTop = projection.fromPixels(pixRect.left, pixRect.top);
		GeoPoint rightBottom = projection.fromPixels(pixRect.right, pixRect.bottom);

		return new Rect(leftTop.getLongitudeE6(), leftTop.getLatitudeE6(), rightBottom.getLongitudeE6(), rightBottom.getLatitudeE6());
	}

	@Override
	protected boolean onTap(int index) {

		// Any pending pan from an earlier tap is cancelled, and onTap starts the timer again for
		// this pin.
		mTimer.cancel();

		GasStationOverlayItem item = (GasStationOverlayItem) getItem(index);
		return onTap(item);
	}

	public void addOverlayItem(OverlayItem overlay) {
		mapOverlays.add(overlay);
		populate();
	}

	public void switchFocusToNext() {

		final int itemsCount = size();

		int lastFocused = getLastFocusedIndex();

		// With no focus (-1) this gives index 0, and from the last item it wraps to 0. There must
		// be at least one item, or the modulo throws ArithmeticException.
		int newFocus = (lastFocused + 1) % itemsCount;

		// setFocus fires the listener registered in the constructor, which shows the popup for the
		// new item.
		setFocus(getItem(newFocus));
	}

	public void switchFocusToPrevious() {

		final int itemsCount = size();

		// With no focus (-1) this counts from the first item, so it goes to the last one.
		int lastFocused = Math.max(getLastFocusedIndex(), 0);

		//wrap around to the last item instead of going negative
		int newFocus = ((lastFocused - 1) % itemsCount + itemsCount) % itemsCount;

		// With 5 items, index 0 gives 4, and -1 (no focus) gives 4 too.
		setFocus(getItem(newFocus));
	}


	private String createStationDescription(StationDescription details) {
		return mContext.getString(R.string.station_description_label_with_number, details.getLocalId());
	}

	private String prepareLabel(StationDescription details) {

		String label = details.getStreetAdress() + " " + details.getStreetNumber();

		// Labels longer than 23 characters are cut to the first 19 characters plus "...", 22 in
		// all; for example, a 30-character address becomes 19 characters and dots.
		if (label.length() > 23) {

			label = label.substring(0, 19) + "...";
		}

		return label;
	}

	private String createLabelFromStationDescription(StationDescription details) {

		String addr = details.getStreetAdress();

		// An empty street address falls back to the numbered station label from resources.
		return (addr.length() == 0) ? createStationDescription(details) : prepareLabel(details);
	}
}
