/*
 * Shows gas stations, an optional route and the user's own position on a map, and drives the
 * search, geocoding and location flow around it. onCreate takes the shared screen state from the
 * top of ActivityDataStack, or builds an empty one. It reads the run mode from the "map_mode"
 * intent extra, and initializeMaps uses that mode to either redraw held data or start a download
 * or location request. The controller reports progress and results back through the OrlenMapView
 * callbacks, such as startDownloadProcess, stopDownloadingStations, geocodingComplete and
 * localizationComplete, which redraw overlays and manage the shared wait dialog. A new search is
 * not run in place: startNewSearch opens a fresh instance of this screen with new data and a
 * matching run mode.
 */
package pl.milania.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.Locale;

import pl.milania.R;
import pl.milania.bll.AppStartInfoRequest;
import pl.milania.common.Position;
import pl.milania.common.PositionsList;
import pl.milania.common.exceptions.OrlenMobileException;
import pl.milania.common.helpers.ActivityDataStack;
import pl.milania.common.helpers.ActivityDispatcher;
import pl.milania.common.helpers.IAmbigousGeocodingListener;
import pl.milania.common.helpers.ICustomLocationListener;
import pl.milania.common.helpers.ISearchPanelListener;
import pl.milania.common.helpers.LocaleSwitcher;
import pl.milania.common.helpers.OrlenMobileLocationManager;
import pl.milania.common.ui.CustomDialog;
import pl.milania.common.ui.CustomProgressDialog;
import pl.milania.common.ui.IKeyboardVisibleChangedHandler;
import pl.milania.common.ui.maps.CompleteRouteOverlay;
import pl.milania.common.ui.maps.GasStationsOverlay;
import pl.milania.common.ui.maps.MyPositionOverlay;
import pl.milania.models.CustomAddress;
import pl.milania.models.ExtendedAddress;
import pl.milania.models.ExtendedAddressesList;
import pl.milania.models.MyLocationAddress;
import pl.milania.models.StationDescription;
import pl.milania.models.StationDescriptionsList;
import pl.milania.models.filters.FilterManager;
import pl.milania.ui.views.panels.PanelsManager;
import pl.milania.ui.views.panels.SearchView;

public class OrlenMapActivity extends BaseMapActivity implements OrlenMapView,
		SearchView.INewSearchStartListener, ISearchPanelListener,
		IKeyboardVisibleChangedHandler {

	/**
	 * Tells a newly opened map screen what to do first; each constant carries the integer code
	 * passed through the "map_mode" intent extra.
	 */
	public enum MapRunMode {
		Start(0), NewSearchPoint(1), NewRoute(2), SearchPointAfterFilter(3), RouteAfterFilter(
				4), NawigationToFromStation(5), ShowStation(6), MapFromList(7), EmptyRoute(
				8), ShowFavouriteStation(9);

		private int mCode;

		private MapRunMode(int code) {
			setCode(code);
		}

		public int getCode() {
			return mCode;
		}

		public void setCode(int code) {
			mCode = code;
		}

		/**
		 * Maps an intent code back to its constant with an explicit switch, so the codes do not
		 * depend on declaration order. Any code outside 0..9 falls back to Start; for example
		 * getMode(7) gives MapFromList and getMode(42) gives Start.
		 */
		public static MapRunMode getMode(int code) {
			MapRunMode mode;
			switch (code) {
			case 0:
				mode = Start;
				break;
			case 1:
				mode = NewSearchPoint;
				break;
			case 2:
				mode = NewRoute;
				break;
			case 3:
				mode = SearchPointAfterFilter;
				break;
			case 4:
				mode = RouteAfterFilter;
				break;
			case 5:
				mode = NawigationToFromStation;
				break;
			case 6:
				mode = ShowStation;
				break;
			case 7:
				mode = MapFromList;
				break;
			case 8:
				mode = EmptyRoute;
				break;
			case 9:
				mode = ShowFavouriteStation;
				break;
			default:
				mode = Start;
				break;
			}
			return mode;
		}
	};

	/**
	 * Route when the form holds more than one address, Search otherwise; activityMode derives it
	 * from the form size.
	 */
	public enum MapActivityMode {
		Route, Search;

		/**
		 * Route.ordinal() is 0 and Search.ordinal() is 1, so code 0 gives Route and every other
		 * code, including out-of-range ones, gives Search.
		 */
		public static MapActivityMode getActivityMode(int code) {
			return code == Route.ordinal() ? Route
					: (code == Search.ordinal() ? Search : Search);
		}
	}

	/**
	 * Add appends the map centre as an extra search point, Get searches the current form's points
	 * or route, and ComplexGet searches the first form point together with all stored extra
	 * points.
	 */
	private enum StationsGettingMode {
		Add, Get, ComplexGet
	}

	/**
	 * Dialog ids passed to showDialog; onCreateDialog switches on them, and they must stay
	 * distinct from one another.
	 */
	private final int CLOSE_QUESTION_DIALOG = 1;

	private final int GPS_NO_PROVIDERS_DIALOG = 2;

	private final int GPS_NO_NETWORK_PROVIDER_DIALOG = 3;

	private final int NO_NETWORK_DIALOG = 4;

	private final int NO_SEARCH_RESULT = 5;

	/**
	 * Bottom control bar, hidden while the soft keyboard is shown.
	 */
	protected RelativeLayout mBottomMenu;

	/**
	 * Language code of the locale in use when the screen was created; onResume compares it with
	 * the saved setting to detect a change.
	 */
	private String mActlang;

	private RelativeLayout mRootLayout;

	/**
	 * Run mode taken from the intent, which decides the start-up work in initializeMaps and the
	 * reaction in localizationComplete.
	 */
	private MapRunMode mMapMode;

	private PanelsManager mPanelsManager;

	private OrlenMapController mController;

	private ImageButton mNextPointButton;

	private ImageButton mPreviousPointButton;

	private MyPositionOverlay mMyPosition;

	private ImageButton mMyPositionButton;

	private CustomProgressDialog mWaitDialog;

	/**
	 * Kept so localizationComplete can close these dialogs if a location arrives while they are
	 * open.
	 */
	private CustomDialog mNoGpsProvidersDialog;

	private CustomDialog mNoNetworkProviderDialog;

	/**
	 * Records the mode of the latest downloadStations call.
	 */
	private StationsGettingMode mGettingStationsMode;

	/**
	 * Set to the panels manager, which receives the candidate list when geocoding is ambiguous.
	 */
	private IAmbigousGeocodingListener mAmbigousGeocodingListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The locale is switched before the language is read, so mActlang holds the language
		// actually applied to this screen.
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		LocaleSwitcher.switchAppLocale(this, sp);

		Locale l = this.getResources().getConfiguration().locale;
		mActlang = l.getLanguage();

		// findViewById works only after super.onCreate, so the layout is set there; window
		// features have to be requested before content is set, which is why these calls come
		// first.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		// With no saved state this is the first map screen: it gets one empty address, no stations
		// and the Results state.
		if (ActivityDataStack.getInstance().empty()) {
			ExtendedAddressesList form = new ExtendedAddressesList();
			ExtendedAddress empty = ExtendedAddress.createEmptyAddress();
			form.add(empty);

			mData = new OrlenMapActivityData(new StationDescriptionsList(),
					form, null, null, SearchActivityData.ActivityState.Results,
					new PositionsList(), null);
		} else {
			mData = (OrlenMapActivityData) ActivityDataStack.getInstance()
					.peek();
		}
		// A missing extra defaults to 0, which means Start.
		mMapMode = MapRunMode.getMode(getIntent().getIntExtra("map_mode", 0));

		mRootLayout = (RelativeLayout) findViewById(R.id.baseMapViewRelativeLayout);
		mBottomMenu = (RelativeLayout) mRootLayout
				.findViewById(R.id.rlBottomMenu);

		mController = new OrlenMapController();
		mController.initialize(this, this);
		// The wait dialog is built with the controller, and its cancel listener below undoes a
		// half-finished search.
		mWaitDialog = new CustomProgressDialog(this, mController);
		mWaitDialog.setMessage(getString(R.string.progressDialogMessage_Data));
		mGettingStationsMode = StationsGettingMode.Get;
		mWaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling wipes every overlay, the route and the station list, but restores the
				// own-position marker if it was visible, so the user still sees where they are.
				boolean hasLocation = ifViewContainMyLocationOverlay();
				mMapView.getOverlays().clear();
				if (hasLocation) {
					addMyLocationOverlay();
				}
				mMapView.invalidate();
				mData.mRoute.clear();
				mData.getStations().clear();
			}
		});

		setProgressBarIndeterminateVisibility(false);

		createControlsOnClickListeners();

		mMapView.setReticleDrawMode(MapView.ReticleDrawMode.DRAW_RETICLE_OVER);
		mMapView.getOverlays().clear();
		// Both arrows start disabled; the controller enables them through setNextArrowEnabled and
		// setPreviousArrowEnabled once there are points to step through.
		setPreviousArrowEnabled(false);
		setNextArrowEnabled(false);

		createPanels();

		mAmbigousGeocodingListener = mPanelsManager;

		Drawable drawable = this.getResources().getDrawable(
				R.drawable.my_position_gps);
		mMyPosition = new MyPositionOverlay(drawable);

		// Runs last because it needs the controller, the panels and the own-position overlay
		// created above.
		initializeMaps();
	}

	private void initializeMaps() {
		// A reload after a language change comes with "mapReload" set; the screen then redraws its
		// held stations and route without any network call.
		boolean isReload = getIntent().getBooleanExtra("mapReload", false);

		if (isReload) {
			StationDescriptionsList stations = mData.getStations();
			mController.createStationsMapOverlay(this,
					stations.getStationsArray(), mData);
			GasStationsOverlay overlay = mController.getStationsOverlay();
			mMapView.getOverlays().clear();
			mMapView.getOverlays().add(overlay);

			// The route overlay is added after the stations overlay, so it is drawn above the
			// station markers.
			if (mData.hasRoute() == true) {
				mController.setRoutePoints(mData.getRoute());
				mController.createRouteOverlay(this, mData.getFormData());
				CompleteRouteOverlay routeOverlay = mController
						.getRouteOverlay();
				mMapView.getOverlays().add(routeOverlay);
			}
			setupMapView(mData.getSearchPosition());
			mMapView.invalidate();
		} else {
			StationDescriptionsList stations;
			GasStationsOverlay overlay;

			switch (mMapMode) {
			case Start:
				// The first screen needs a location before it can search; localizationComplete
				// continues once the controller reports one.
				checkInternetConnection();
				break;
			case NewSearchPoint:
			case NewRoute:
				downloadStations(StationsGettingMode.Get);
				break;
			case SearchPointAfterFilter:
				stations = mData.getStations();
				// After filters changed, an empty list means stations must be fetched again;
				// ComplexGet keeps any extra points added with "search here".
				if (stations.size() == 0) {
					downloadStations(StationsGettingMode.ComplexGet);
				} else {

					mController.createStationsMapOverlay(this,
							stations.getStationsArray(), mData);
					overlay = mController.getStationsOverlay();
					mMapView.getOverlays().clear();
					mMapView.getOverlays().add(overlay);
					mMapView.invalidate();
					setupMapView(mData.getSearchPosition());
					stopProgress();
				}
				break;
			case RouteAfterFilter:
				// Same as the case above, but for a route: the stations and the route line are
				// redrawn, or fetched again with Get if the list is empty.
				StationDescriptionsList routeStations = mData.getStations();
				if (routeStations.size() == 0) {
					downloadStations(StationsGettingMode.Get);
				} else {
					mMapView.getOverlays().clear();
					mController.createStationsMapOverlay(this,
							routeStations.getStationsArray(), mData);
					GasStationsOverlay routeOverlay = mController
							.getStationsOverlay();
					mMapView.getOverlays().add(routeOverlay);

					mController.setRoutePoints(mData.getRoute());
					mController.createRouteOverlay(this, mData.getFormData());
					CompleteRouteOverlay rouOver = mController
							.getRouteOverlay();
					mMapView.getOverlays().add(rouOver);
					mMapView.invalidate();
					setupMapView(mData.getSearchPosition());
					stopProgress();
				}
				break;
			case ShowStation:
				mController.createStationsMapOverlay(this, mData.getStations()
						.getStationsArray(), mData);
				GasStationsOverlay stationsOverlay = mController
						.getStationsOverlay();
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(stationsOverlay);
				setupMapView(mData.getSearchPosition());
				// Distances can be computed only when the user's own position is already known.
				if (mData.getMyPosition() != null) {
					mController.calculateDistance(mData.getStations()
							.getStationsArray(), mData.getMyPosition());
				}
				break;
			case ShowFavouriteStation:
				mController.createStationsMapOverlay(this, mData.getStations()
						.getStationsArray(), mData);
				GasStationsOverlay favouriteOverlay = mController
						.getStationsOverlay();
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(favouriteOverlay);
				setupMapView(mData.getSearchPosition());
				if (mData.getMyPosition() != null) {
					mController.calculateDistance(mData.getStations()
							.getStationsArray(), mData.getMyPosition());
				}
				break;
			// The route is drawn first and the stations are added only if there are any, so a
			// route with no stations still shows.
			case MapFromList:
				mMapView.getOverlays().clear();
				if (mData.hasRoute() == true) {
					mController.setRoutePoints(mData.getRoute());
					mController.createRouteOverlay(this, mData.getFormData());
					CompleteRouteOverlay rouOver = mController
							.getRouteOverlay();
					mMapView.getOverlays().add(rouOver);
				}
				if (mData.getStations().size() > 0) {
					mController.createStationsMapOverlay(this, mData
							.getStations().getStationsArray(), mData);
					GasStationsOverlay mapOverlay = mController
							.getStationsOverlay();
					mMapView.getOverlays().add(mapOverlay);
				}
				setupMapView(mData.getSearchPosition());
				mMapView.invalidate();
				break;
			// EmptyRoute and NawigationToFromStation do no start-up work here; they wait for user
			// input in the panels.
			default:
				break;
			}
		}
	}

	/**
	 * Without a network the location request is not made, and the user gets a dialog offering the
	 * wireless settings.
	 */
	private void checkInternetConnection() {
		if (hasConnection()) {
			mController.getCurrentLocation(null);
		} else {
			showDialog(NO_NETWORK_DIALOG);
		}
	}

	/**
	 * Reports true only when an active network exists and is available; no ConnectivityManager or
	 * no active network gives false.
	 */
	public boolean hasConnection() {
		boolean connected = false;

		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (cm != null) {

			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null) {
				connected = netInfo.isAvailable();
			}
		}
		return connected;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		String newlang = sp.getString("SETT_chooseLanguage",
				LocaleSwitcher.getDefaultLanguage());
		// Comparing with the stored language catches a change made in the settings screen while
		// this one was paused.
		if (mActlang.compareTo(newlang) != 0) {
			mActlang = newlang;
			reload();
		}
	}

	/**
	 * Allows to reload app interface after changing locale
	 */
	public void reload() {
		// Both pending-transition calls and the no-animation flag make the restart look instant.
		// The "mapReload" extra is added to the same intent before startActivity, so the new
		// instance takes the reload path in initializeMaps.
		Intent intent = getIntent();

		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();

		intent.putExtra("mapReload", true);

		overridePendingTransition(0, 0);
		startActivity(intent);
	}

	private void createPanels() {
		mPanelsManager = new PanelsManager(PanelsManager.PanelsMode.Map);
		mPanelsManager.constructPanels(this, mRootLayout, this, mData, this);

		// An edited form with fewer than two addresses is a single-point search; two or more make
		// a route.
		switch (mData.getState()) {
		case Edition:
			if (mData.getFormData().size() < 2) {
				mPanelsManager.activateSearchEditPanel();
			} else {
				mPanelsManager.activateRouteEditPanel();
			}
			break;
		case Results:
			// Route results show the route panel, as downloadStations does.
			mPanelsManager.activateResultsPanel(mData.getFormData());
			break;
		default:
			break;
		}
	}

	/**
	 * Sets view of map and zoom in properly way
	 * 
	 * @param position
	 *            position of user
	 */
	private void setupMapView(Position position) {
		// With no stations it centres on the search position, or failing that the user's position,
		// at zoom 11; in that case the argument is not used. Otherwise it builds a bounding box
		// and zooms to fit it. Any exception, such as an address position that cannot be read, is
		// printed and leaves the map where it was.
		try {
			MapController mapController = mMapView.getController();

			ExtendedAddressesList addresses = mData.getFormData();
			StationDescriptionsList stations = mData.getStations();

			int stationsSize = stations.size();

			if (stationsSize == 0) {
				if (mData.getSearchPosition() != null) {
					mapController.animateTo(mData.getSearchPosition()
							.toGeoPoint());
					mapController.setZoom(11);
				} else if (mData.getMyPosition() != null) {
					mapController.animateTo(mData.getMyPosition().toGeoPoint());
					mapController.setZoom(11);
				}
			} else {
				// Only the first and last form addresses seed the box; intermediate route points
				// are not included, but the stations along the route widen it.
				int nonEmptyAddresses = addresses.getNonEmptyAddressesCount();

				double minLat, maxLat, minLon, maxLon;

				if ((addresses != null) && (nonEmptyAddresses >= 1)) {

					Position pos = addresses.get(0).getPosition();
					minLat = maxLat = pos.getLatitude();
					minLon = maxLon = pos.getLongitude();

					pos = addresses.get(addresses.size() - 1).getPosition();
					minLat = (minLat <= pos.getLatitude()) ? minLat : pos
							.getLatitude();
					maxLat = (maxLat >= pos.getLatitude()) ? maxLat : pos
							.getLatitude();
					minLon = (minLon <= pos.getLongitude()) ? minLon : pos
							.getLongitude();
					maxLon = (maxLon >= pos.getLongitude()) ? maxLon : pos
							.getLongitude();
				} else {
					minLat = maxLat = stations.get(0).getLatitude();
					minLon = maxLon = stations.get(0).getLongitude();
				}

				// Position takes longitude first, then latitude, as here and in the centre
				// calculation below.
				for (StationDescription sd : stations.getStationsArray()) {
					Position pos = new Position(sd.getLongitude(),
							sd.getLatitude());
					minLat = (minLat <= pos.getLatitude()) ? minLat : pos
							.getLatitude();
					maxLat = (maxLat >= pos.getLatitude()) ? maxLat : pos
							.getLatitude();
					minLon = (minLon <= pos.getLongitude()) ? minLon : pos
							.getLongitude();
					maxLon = (maxLon >= pos.getLongitude()) ? maxLon : pos
							.getLongitude();
				}

				// The argument widens the box only while the own-position marker is shown, so a
				// hidden marker does not pull the view away from the results.
				if ((ifViewContainMyLocationOverlay()) && (position != null)) {

					minLat = (minLat <= position.getLatitude()) ? minLat
							: position.getLatitude();
					maxLat = (maxLat >= position.getLatitude()) ? maxLat
							: position.getLatitude();
					minLon = (minLon <= position.getLongitude()) ? minLon
							: position.getLongitude();
					maxLon = (maxLon >= position.getLongitude()) ? maxLon
							: position.getLongitude();
				}

				// Centre is the midpoint of the box; for example stations at lat 52.0 to 52.2 and
				// lon 21.0 to 21.4 give centre (21.2, 52.1), with spans of 200000 and 400000
				// microdegrees.
				Position center = new Position((maxLon - minLon) / 2.0
						+ minLon, (maxLat - minLat) / 2.0 + minLat);
				mapController.animateTo(center.toGeoPoint());

				// spans in microdegrees
				double span_lat = (maxLat - minLat) * 1e6;
				double span_lon = (maxLon - minLon) * 1e6;

				// A zero span in either axis with no route means the points lie on one line or
				// coincide. A single station gets a fixed zoom of 16; otherwise the spans are
				// enlarged by 25% so edge markers are not clipped.
				if (((mData.getRoute().length == 0) && ((span_lat == 0) || (span_lon == 0)))) {

					if (stationsSize == 1) {
						mapController.setZoom(16);
					} else {
						span_lat *= 1.25;
						span_lon *= 1.25;
						mapController.zoomToSpan((int) span_lat,
								(int) span_lon);
					}
				} else {
					mapController.zoomToSpan((int) span_lat, (int) span_lon);
				}
				// Caps the zoom at 16 so that a tight box does not zoom in further than that.
				if (mMapView.getZoomLevel() > 16) {
					mapController.setZoom(16);
				}
				mMapView.requestFocus();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean ifViewContainMyLocationOverlay() {
		return mMapView.getOverlays().contains(mMyPosition);
	}

	/**
	 * Hides the own-position marker if shown; otherwise shows it, unless no position is known, and
	 * reframes the map when the position lies outside the current view. The button background is
	 * then set to match.
	 */
	private void toggleMyLocationOverlay() {
		Position current = mData.getMyPosition();
		if (ifViewContainMyLocationOverlay()) {
			mMapView.getOverlays().remove(mMyPosition);
		} else {
			if (current == null) {
				return;
			}
			addMyLocationOverlay();
			if (!isOnMap(current)) {
				setupMapView(current);
			}
		}
		if (ifViewContainMyLocationOverlay()) {
			mMyPositionButton
					.setBackgroundResource(R.drawable.panel_show_my_position_pressed);
		} else {
			mMyPositionButton
					.setBackgroundResource(R.drawable.panel_show_my_position_normal);
		}
		mMapView.invalidate();
	}

	/**
	 * Builds the visible rectangle from the centre and spans in microdegrees and tests the point
	 * strictly inside it. For example a centre longitude of 21000000 with a span of 400000 gives
	 * left 20800000 and right 21200000, and a point exactly on an edge counts as off the map.
	 */
	private boolean isOnMap(Position current) {
		int latSpan = mMapView.getLatitudeSpan();
		int lonSpan = mMapView.getLongitudeSpan();
		GeoPoint center = mMapView.getMapCenter();
		GeoPoint cur = current.toGeoPoint();

		int left = center.getLongitudeE6() - lonSpan / 2;
		int right = center.getLongitudeE6() + lonSpan / 2;
		int top = center.getLatitudeE6() + latSpan / 2;
		int bottom = center.getLatitudeE6() - latSpan / 2;

		return (cur.getLatitudeE6() > bottom)
				&& (cur.getLatitudeE6() < top)
				&& (cur.getLongitudeE6() > left)
				&& (cur.getLongitudeE6() < right);
	}

	private void addMyLocationOverlay() {
		// Requires a known own position; callers check mData.getMyPosition or the position first.
		GeoPoint point = mData.getMyPosition().toGeoPoint();
		OverlayItem item = new OverlayItem(point, "", "");
		Drawable marker;

		// The marker image shows whether the fix came from GPS or from the network.
		if (mController.getLocationSource() == OrlenMobileLocationManager.UsedLocationProvider.Gps) {
			marker = this.getResources().getDrawable(R.drawable.my_position_gps);
		} else {
			marker = this.getResources().getDrawable(
					R.drawable.my_position_network);
		}

		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();

		// Bounds centred on zero put the middle of the image on the point. With a width of 40 they
		// run from -20 to 20; integer division makes an odd width such as 41 also run from -20 to
		// 20.
		marker.setBounds(width / -2, height / -2, width / 2, height / 2);
		item.setMarker(marker);

		// The overlay is cleared first so it holds only the latest position.
		mMyPosition.clear();
		mMyPosition.addOverlay(item);
		mMapView.getOverlays().add(mMyPosition);
		if (ifViewContainMyLocationOverlay()) {
			mMyPositionButton
					.setBackgroundResource(R.drawable.panel_show_my_position_pressed);
		} else {
			mMyPositionButton
					.setBackgroundResource(R.drawable.panel_show_my_position_normal);
		}

	}

	private void createControlsOnClickListeners() {
		mNextPointButton = (ImageButton) findViewById(R.id.ibGoToNextPoint);
		mNextPointButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mController.switchToNextPoint();
			}
		});

		mPreviousPointButton = (ImageButton) findViewById(R.id.ibGoToPreviousPoint);
		mPreviousPointButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mController.switchToPreviousPoint();
			}
		});

		ImageButton button = (ImageButton) findViewById(R.id.ibMapZoomIn);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMapView.getController().zoomIn();

			}
		});

		button = (ImageButton) findViewById(R.id.ibMapZoomOut);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMapView.getController().zoomOut();

			}
		});

		mMyPositionButton = (ImageButton) findViewById(R.id.ibMyPosition);
		if (ifViewContainMyLocationOverlay()) {
			mMyPositionButton
					.setBackgroundResource(R.drawable.panel_show_my_position_pressed);
		} else {
			mMyPositionButton
					.setBackgroundResource(R.drawable.panel_show_my_position_normal);
		}

		mMyPositionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no known position the first tap requests a location; later taps toggle the
				// marker.
				if (mData.getMyPosition() == null) {
					mController.getCurrentLocation(null);
				} else {
					toggleMyLocationOverlay();
				}
			}
		});

		TextView refresh = (TextView) findViewById(R.id.tvRefreshMap);
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				downloadStations(StationsGettingMode.Get);
			}
		});
		// Refresh re-runs a point search, so it is hidden for routes.
		switch (activityMode()) {
		case Route:
			refresh.setVisibility(View.INVISIBLE);
			break;
		case Search:
			refresh.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		// Result of the location-settings screen opened from the no-provider dialogs; the location
		// is requested again whatever the result code.
		case 123456:

			getCurrentLocation(null);
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_context_search_here:
			downloadStations(StationsGettingMode.Add);
			return true;
		case R.id.menu_context_route_from:
		case R.id.menu_context_route_to:
			// The map centre becomes the first or the last point of a new route.
			CustomAddress centerAddress = new CustomAddress(getMapCenterPosition());
			centerAddress.setLabel(getString(R.string.map_panel_search_choosen_point_label));
			ExtendedAddressesList waypoints = new ExtendedAddressesList();
			waypoints.add(ExtendedAddress.createEmptyAddress());
			// The empty address is added first, so inserting at 0 gives [centre, empty] for "route
			// from" and inserting at 1 gives [empty, centre] for "route to".
			waypoints.add(item.getItemId() == R.id.menu_context_route_from ? 0 : 1, centerAddress);
			OrlenMapActivityData data = new OrlenMapActivityData(
					new StationDescriptionsList(), waypoints, mData.getMyPosition(), null,
					SearchActivityData.ActivityState.Edition, new PositionsList(), null);
			ActivityDispatcher.showMapActivity(this, data, MapRunMode.NawigationToFromStation);
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Android's managed dialogs call this once per id and reuse the result on later showDialog
	 * calls.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case CLOSE_QUESTION_DIALOG:
			dialog = new CustomDialog.Builder(this)
					.setTitle(R.string.error_message_quit_application_confirmation)

					.setPositiveButton("", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Quitting cancels the start-up request and the controller's work and
							// empties the data stack before the screen finishes.
							AppStartInfoRequest.getInstance(
									OrlenMapActivity.this.getApplicationContext())
									.cancel();
							ActivityDataStack.getInstance().clear();
							mController.cancel();
							finish();
							dialog.dismiss();
						}
					})

					.setNegativeButton("",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									/*
									 * User clicked "Cancel" button.
									 */
									dialog.dismiss();
								}
							}).create(R.layout.custom_dialog);
			break;

		case GPS_NO_PROVIDERS_DIALOG:
			mNoGpsProvidersDialog = new CustomDialog.Builder(this).setTitle(
					R.string.alert_dialog_no_gps_providers)
					.setPositiveButton(R.string.alert_dialog_settings,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent i = new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivityForResult(i, 123456);
									dialog.dismiss();
								}
							})
					.setNegativeButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									// Choosing OK carries on without a location, as if the lookup
									// finished with no position.
									localizationComplete(null);
								}
							}).create(R.layout.custom_yes_no_dialog);
			dialog = mNoGpsProvidersDialog;
			break;

		case GPS_NO_NETWORK_PROVIDER_DIALOG:
			mNoNetworkProviderDialog = new CustomDialog.Builder(this)
					.setTitle(R.string.alert_dialog_no_network_provider)
					.setPositiveButton(R.string.alert_dialog_settings,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent i = new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivityForResult(i, 123456);
									dialog.dismiss();
								}
							})
					.setNegativeButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).create(R.layout.custom_empty_dialog);
			dialog = mNoNetworkProviderDialog;
			break;

		// Here the positive button only closes the dialog, while the negative one opens the
		// wireless settings and closes this screen.
		case NO_NETWORK_DIALOG:
			dialog = new CustomDialog.Builder(this)
					.setTitle(R.string.alert_dialog_no_network_connection)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();
								}
							})
					.setNegativeButton(R.string.alert_dialog_settings,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											Settings.ACTION_WIRELESS_SETTINGS);
									startActivity(intent);
									dialog.dismiss();
									finish();
								}
							}).create(R.layout.custom_empty_dialog);
			break;

		case NO_SEARCH_RESULT:
			dialog = new CustomDialog.Builder(this)
					.setTitle(R.string.alert_dialog_no_serach_result)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();
								}
							})
					.setNeutralButton(R.string.alert_dialog_filters,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The data is cloned so the filter screen gets its own copy of
									// stations, form and positions along with the current filters
									// and radius; this screen then finishes.
									OrlenMapActivityData newData = mData.clone();
									FiltersActivityData data = new FiltersActivityData(
											newData.getStations(),
											newData.getFormData(),
											newData.getMyPosition(),
											newData.getSearchPosition(),
											newData.getState(),
											newData.getAdditionalPositions(),
											newData.getRoute(), FilterManager
													.getInstance()
													.getAllFilters(),
											FilterManager.getInstance()
													.getStationSearchRadius());
									ActivityDispatcher.showFilterActivity(
											OrlenMapActivity.this, data);
									dialog.dismiss();
									finish();
								}
							}).create(R.layout.custom_empty_dialog);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public void onBackPressed() {
		// One entry left on the data stack means this is the last map screen, so the user is asked
		// before the app quits.
		if (ActivityDataStack.getInstance().count() == 1) {
			showDialog(CLOSE_QUESTION_DIALOG);
		} else
			super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Both helpers check isShowing, so repeated calls do nothing extra.
	 */
	private void showProgress() {
		if (!mWaitDialog.isShowing()) {
			mWaitDialog.show();
		}
	}

	private void stopProgress() {
		if (mWaitDialog.isShowing()) {
			mWaitDialog.dismiss();
		}
	}

	@Override
	public void onRouteDetermined() {
		// The route points are stored in the screen data, so a reload or a later screen can redraw
		// the route without fetching it again.
		mData.setRoute(mController.getRoutePoints());
		mController.createRouteOverlay(this, mData.getFormData());
		CompleteRouteOverlay routeOverlay = mController.getRouteOverlay();
		mMapView.getOverlays().add(routeOverlay);
		mMapView.invalidate();
	}

	/**
	 * Starts a new download cycle: it shows the wait dialog, clears old overlays and disables both
	 * arrows. The message notes when any filter is active.
	 */
	@Override
	public void startDownloadProcess() {

		StringBuilder builder = new StringBuilder();
		builder.append(getString(R.string.progressDialogMessage_Stations));
		if (!FilterManager.getInstance().getAllFilters().isEmpty()) {
			builder.append(' ');
			builder.append(getString(R.string.progressDialogMessage_FiltersUsed));
		}
		mWaitDialog.setMessage(builder.toString());
		showProgress();

		mMapView.getOverlays().clear();
		setNextArrowEnabled(false);
		setPreviousArrowEnabled(false);
	}

	@Override
	public void startDownloadingStations() {
		StringBuilder builder = new StringBuilder();
		builder.append(getString(R.string.progressDialogMessage_Stations));
		if (!FilterManager.getInstance().getAllFilters().isEmpty()) {
			builder.append(' ');
			builder.append(getString(R.string.progressDialogMessage_FiltersUsed));
		}
		mWaitDialog.setMessage(builder.toString());
	}

	@Override
	public void startDistanceCalculation() {
		StringBuilder builder = new StringBuilder();
		builder.append(getString(R.string.progressDialogMessage_Distance));
		if (!FilterManager.getInstance().getAllFilters().isEmpty()) {
			builder.append(' ');
			builder.append(getString(R.string.progressDialogMessage_FiltersUsed));
		}
		mWaitDialog.setMessage(builder.toString());
	}

	@Override
	public void startRouteDetermine() {
		StringBuilder builder = new StringBuilder();
		builder.append(getString(R.string.progressDialogMessage_Route));
		if (!FilterManager.getInstance().getAllFilters().isEmpty()) {
			builder.append(' ');
			builder.append(getString(R.string.progressDialogMessage_FiltersUsed));
		}
		mWaitDialog.setMessage(builder.toString());
		mWaitDialog.show();
	}

	@Override
	public void showOnDownloadingStationsAlert(String message) {
		// The passed message is ignored; a fixed timeout text is shown and the wait dialog is
		// closed.
		showAlert(getString(R.string.message_AfterIITimeout));
	}

	@Override
	public void stopDownloadingStations(StationDescription[] result) {
		// No stations shows the no-result dialog with its Filters shortcut and frames the map on
		// the user's position.
		if (result.length == 0) {
			showDialog(NO_SEARCH_RESULT);
			stopProgress();
			setupMapView(mData.getMyPosition());
		} else {
			mData.setStations(result);
			mData.setState(SearchActivityData.ActivityState.Results);
			mController.createStationsMapOverlay(this, mData.getStations()
					.getStationsArray(), mData);
			GasStationsOverlay stationsOverlay = mController
					.getStationsOverlay();
			// The overlay is added only when it holds items, so an empty overlay is never drawn.
			if (stationsOverlay.size() > 0) {
				mMapView.getOverlays().add(stationsOverlay);
			}
			mMapView.invalidate();
			setupMapView(mData.getMyPosition());
			stopProgress();
		}
	}

	@Override
	public void stopDistanceCalculation(StationDescription[] result) {
		stopProgress();
	}

	@Override
	public void showOnDistanceCalculationAlert(String message) {
		showAlert(getString(R.string.message_AfterIITimeout));
	}

	private void showAlert(String message) {
		stopProgress();
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void setNextArrowEnabled(boolean enabled) {
		mNextPointButton.setEnabled(enabled);
	}

	@Override
	public void setPreviousArrowEnabled(boolean enabled) {
		mPreviousPointButton.setEnabled(enabled);
	}

	/**
	 * For a route, addresses whose position cannot be read are skipped, so the array can be
	 * shorter than the form. For a search, the first address's position replaces the search
	 * position when readable; otherwise the single element is the search position, which may be
	 * null.
	 */
	public Position[] getPositionsToSearch() {
		Position[] positionsToSearch = null;
		ExtendedAddressesList addressesList = mData.getFormData();
		Position startPosition;

		switch (activityMode()) {
		case Route:
			ArrayList<Position> positions = new ArrayList<Position>(
					addressesList.size());

			for (ExtendedAddress adr : addressesList) {
				try {
					Position pos = adr.getPosition();
					positions.add(pos);
				} catch (OrlenMobileException exc) {
				}
			}

			positionsToSearch = new Position[positions.size()];
			positionsToSearch = positions.toArray(positionsToSearch);
			break;
		case Search:
			startPosition = mData.getSearchPosition();
			try {
				startPosition = addressesList.get(0).getPosition();
			} catch (Exception e) {
			}

			positionsToSearch = new Position[] { startPosition };
			break;
		default:
			break;
		}

		return positionsToSearch;
	}

	private Position getMapCenterPosition() {
		GeoPoint point = mMapView.getMapCenter();
		// Converts microdegrees to degrees, e.g. 52229676 becomes 52.229676, and passes longitude
		// first as Position expects.
		return new Position(point.getLongitudeE6() / 1e6, point.getLatitudeE6() / 1e6);
	}

	private void downloadStations(StationsGettingMode mode) {
		Position keepPosition = null;
		mGettingStationsMode = mode;

		switch (mode) {
		case Add:
			// The map centre is stored first, so it stays among the extra points for later
			// ComplexGet searches.
			mData.getAdditionalPositions().add(getMapCenterPosition());

			keepPosition = getPositionsToSearch()[0];

			Position[] points;
			// Without a main search point only the extra points are sent. Otherwise the main point
			// goes first; for example two stored points give [main, extra0, extra1].
			if (keepPosition == null) {
				PositionsList additional = mData.getAdditionalPositions();
				points = new Position[additional.size()];
				for (int i = 0; i < additional.size(); i++) {
					points[i] = additional.get(i);
				}
			} else {
				PositionsList additional = mData.getAdditionalPositions();
				points = new Position[additional.size() + 1];
				points[0] = keepPosition;
				for (int i = 1; i <= additional.size(); i++) {
					points[i] = additional.get(i - 1);
				}
			}

			mController.downloadStationsByPoints(mData.getSearchPosition(),
					points);
			mRootLayout.invalidate();
			break;

		case Get:
			switch (activityMode()) {
			case Route:
				Position[] positionsArray = getPositionsToSearch();
				mController.downloadStationsByRoute(mData.getSearchPosition(),
						positionsArray);
				// The panel switches to its view mode at once, while the download reports back
				// through the controller callbacks.
				mPanelsManager.activateRouteViewPanel();
				mRootLayout.invalidate();
				break;
			case Search:
				Position searchPoint = getPositionsToSearch()[0];
				mController.downloadStationsByPoints(mData.getSearchPosition(),
						searchPoint);
				mPanelsManager.activateSearchViewPanel();
				mRootLayout.invalidate();
				break;
			}
			break;
		case ComplexGet:
			if (activityMode() == MapActivityMode.Search) {
				PositionsList additional = mData.getAdditionalPositions();
				// Index 0 holds the main search point and the stored extra points follow in order.
				Position[] searchPoints = new Position[additional.size() + 1];
				searchPoints[0] = getPositionsToSearch()[0];
				for (int i = 1; i <= additional.size(); i++) {
					searchPoints[i] = additional.get(i - 1);
				}
				mController
						.downloadStationsByPoints(mData.getSearchPosition(),
								searchPoints);
			} else {
				Position[] positionsArray = getPositionsToSearch();
				mController.downloadStationsByRoute(mData.getSearchPosition(),
						positionsArray);
				mPanelsManager.activateRouteViewPanel();
				mRootLayout.invalidate();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Decided only by the form size, so any caller reading it sees the current form; for example
	 * three addresses give Route.
	 */
	private MapActivityMode activityMode() {
		return mData.getFormData().size() > 1 ? MapActivityMode.Route
				: MapActivityMode.Search;
	}

	@Override
	public void geocodingComplete() {
		Position search = null;
		// For a route the address marked as the user's own location becomes the search position;
		// if there is none, the first address is used.
		if (mData.getFormData().size() > 1) {
			for (ExtendedAddress addr : mData.getFormData()) {
				if (addr instanceof MyLocationAddress) {
					MyLocationAddress myAddres = (MyLocationAddress) addr;
					if (myAddres.isMyLocation()) {
						try {
							search = myAddres.getPosition();
							break;
						} catch (OrlenMobileException e) {
						}
					}
				}
			}

			if (search == null) {
				try {
					search = mData.getFormData().get(0).getPosition();
				} catch (OrlenMobileException e) {
				}
			}
		} else {
			// For a single address its position is preferred and the user's position is only the
			// fallback when it cannot be read.
			search = mData.getMyPosition();
			try {
				search = mData.getFormData().get(0).getPosition();
			} catch (Exception e) {
			}
		}

		// hide virtual keyboard
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(mMapView.getWindowToken(), 0);

		stopProgress();
		// The search opens a new screen, so the progress dialog is closed before leaving.
		startNewSearch(search);
	}

	@Override
	public void geocodingNoResult(int emptyIndex) {
		stopProgress();
		mPanelsManager.requestFocusOnPanelItemList(emptyIndex);

		ExtendedAddressesList addressesList = mData.getFormData();

		// Names the address that found nothing, using its label in the error text.
		showAlert(getString(
				R.string.error_message_map_geocoding_not_found,
				addressesList.get(emptyIndex).getLabel()));
	}

	@Override
	public void geocodedAddressToShort(int emptyIndex) {
		stopProgress();
		mPanelsManager.requestFocusOnPanelItemList(emptyIndex);
		showAlert(getString(R.string.error_message_map_geocoding_to_short));
	}

	@Override
	public void showGettingGeocodedLocalizationAlert(String message) {
		stopProgress();
		showAlert(message);
	}

	@Override
	public void geocodingAmbigous(int emptyIndex,
			ExtendedAddressesList potentialAddresses) {
		// ends panel edit mode
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(mMapView.getWindowToken(), 0);

		stopProgress();
		// Focus is requested before and after handing the candidates to the listener, so the item
		// still has focus after the panel changes.
		mPanelsManager.requestFocusOnPanelItemList(emptyIndex);
		mAmbigousGeocodingListener.ambigousGeocoding(emptyIndex,
				potentialAddresses);
		mPanelsManager.requestFocusOnPanelItemList(emptyIndex);
	}

	@Override
	public void startGeocoding() {
		// Keeps the soft keyboard hidden while the progress dialog is up.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mWaitDialog.setMessage(getString(R.string.progressDialogMessage_Geocoding));
		showProgress();
	}

	@Override
	public void search(ExtendedAddressesList addresses) {
		mController.geocodeAdressesList(addresses);
	}

	@Override
	public void getCurrentLocation(ICustomLocationListener listener) {
		mController.getCurrentLocation(listener);
	}

	@Override
	public OrlenMobileLocationManager.UsedLocationProvider getLocationSource() {
		return mController.getLocationSource();
	}

	@Override
	public void startGettingLocation() {
		mWaitDialog.setMessage(getString(R.string.progressDialogMessage_Localization));
		mWaitDialog.show();
	}

	@Override
	public void localizationComplete(Position position) {

		// A location that arrives while a no-provider dialog is open closes that dialog.
		if ((mNoGpsProvidersDialog != null) && mNoGpsProvidersDialog.isShowing()) {
			mNoGpsProvidersDialog.dismiss();
		}

		if ((mNoNetworkProviderDialog != null)
				&& mNoNetworkProviderDialog.isShowing()) {
			mNoNetworkProviderDialog.dismiss();
		}

		// The stored position is replaced even with null, which clears a previous fix.
		mData.setMyPosition(position);

		switch (mMapMode) {
		case Start:
			// On the first screen a fix becomes the only form address and the search position, and
			// a station search starts at once. A null fix does nothing more.
			if (position != null) {
				mData.setSearchPosition(position);
				ExtendedAddressesList formData = mData.getFormData();
				CustomAddress ca = new CustomAddress(position);
				ca.setLabel(" ");
				formData.clear();
				formData.add(ca);
				downloadStations(StationsGettingMode.Get);
			}
			break;
		case NewSearchPoint:
		case NewRoute:
		case SearchPointAfterFilter:
		case RouteAfterFilter:
		case ShowStation:
		case ShowFavouriteStation:
		case MapFromList:
		case EmptyRoute:
		case NawigationToFromStation:
			// In the other modes the location came from the own-position button, so the progress
			// is closed and the marker toggled.
			stopProgress();
			toggleMyLocationOverlay();
			break;
		default:
			break;
		}

		// On the first map screen the marker is always shown after a fix, even if the toggle above
		// had hidden it.
		if ((position != null) && (ActivityDataStack.getInstance().count() <= 1)) {
			if (!ifViewContainMyLocationOverlay()) {
				addMyLocationOverlay();
			}
		}
	}

	@Override
	public void alertNoLocationProviders() {
		stopProgress();
		showDialog(GPS_NO_PROVIDERS_DIALOG);
	}

	@Override
	public void alertNoNetworkProviders() {
		stopProgress();
		showDialog(GPS_NO_NETWORK_PROVIDER_DIALOG);
	}

	@Override
	public void startNewSearch(Position search) {
		// The form is taken from a clone, so the new screen edits its own copy. It starts with no
		// stations and no route, in the Edition state.
		ActivityData newData = mData.clone();
		OrlenMapActivityData data = new OrlenMapActivityData(
				new StationDescriptionsList(), newData.getFormData(),
				newData.getMyPosition(), search,
				SearchActivityData.ActivityState.Edition, new PositionsList(), null);

		// Route or single-point mode is chosen by form size, as in activityMode.
		if (newData.getFormData().size() > 1) {
			ActivityDispatcher.showMapActivity(this, data,
					MapRunMode.NewRoute);
		} else {
			ActivityDispatcher.showMapActivity(this, data,
					MapRunMode.NewSearchPoint);
		}

	}

	@Override
	public void onKeyboardVisibleChanged(boolean keyboardVisible) {
		// Hiding the bar gives the map the space the keyboard takes; the layout requests make the
		// change show at once.
		if (keyboardVisible == true) {
			mBottomMenu.setVisibility(View.GONE);
		} else {
			mBottomMenu.setVisibility(View.VISIBLE);
		}
		mMapView.requestLayout();
		mBottomMenu.requestLayout();
		mBottomMenu.invalidate();
		mRootLayout.invalidate();
	}

	@Override
	public void hideStationMark() {
		// The overlay is null until stations have been drawn once.
		GasStationsOverlay stationsOverlay = mController.getStationsOverlay();
		if (stationsOverlay != null) {
			stationsOverlay.hidePanel();
			mMapView.invalidate();
		}
	}

	public int getTopPadding() {
		RelativeLayout paddingTopLayout = (RelativeLayout) findViewById(R.id.paddingView);
		// Active panel height minus the padding view height, e.g. 120 minus 40 gives 80.
		return mPanelsManager.getActivePanelSize().height
				- paddingTopLayout.getHeight();
	}

	@Override
	public void cancelWaitDialog() {
		// Cancelling runs the cancel listener from onCreate, which clears overlays, route and
		// stations; the back press may then ask to quit if this is the last screen.
		mWaitDialog.cancel();
		this.onBackPressed();
	}

	@Override
	public void dismissWaitDialog() {
		stopProgress();
	}
}
