/*
 * Shows the details of one fuel station, using details already cached in the activity data peeked
 * from the shared stack or, when there are none yet, asking a controller to download them. The
 * controller reports back through the view callbacks: start shows the wait dialog, stop caches and
 * binds the result, the alert dismisses it with a toast, and cancel leaves the screen. Binding
 * fills the labels, reveals the service sections only when they have content, and wires the route,
 * show-on-map, call and favourite-toggle buttons. A language change seen in onResume restarts the
 * activity so resources load in the new locale.
 */
package pl.milania.ui.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import pl.milania.OrlenMobileApplication;
import pl.milania.R;
import pl.milania.common.Position;
import pl.milania.common.PositionsList;
import pl.milania.common.exceptions.OrlenMobileException;
import pl.milania.common.helpers.ActivityDataStack;
import pl.milania.common.helpers.ActivityDispatcher;
import pl.milania.common.helpers.LocaleSwitcher;
import pl.milania.common.helpers.MenuItemSelectionHendler;
import pl.milania.common.ui.CustomProgressDialog;
import pl.milania.models.CustomAddress;
import pl.milania.models.ExtendedAddress;
import pl.milania.models.ExtendedAddressesList;
import pl.milania.models.Favorites;
import pl.milania.models.StationBrand;
import pl.milania.models.StationDescriptionsList;
import pl.milania.models.StationFeature;
import pl.milania.models.StationFullDescription;

/**
 * Acts as the controller's view: the controller drives the wait dialog and delivers downloaded
 * details through the GasStationDetailsView callbacks below.
 */
public class GasStationFavouriteDetailsActivity extends Activity implements GasStationDetailsView {

	private GasStationDetailsController mController;
	private GasStationDetailsActivityData mData;
	private ProgressDialog mWaitDialog;
	private LinearLayout mRootView;
	private String mActlang;

	int[] stations = { 447, 88, 1714, 1713, 182 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The locale is switched before super.onCreate and setContentView, so the layout and
		// strings inflate in the chosen language; mActlang keeps that language for the comparison
		// in onResume.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		LocaleSwitcher.switchAppLocale(this, sp);
		mActlang = this.getResources().getConfiguration().locale.getLanguage();
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.station_favourite_details_layout);
		mRootView = (LinearLayout) findViewById(R.id.rlRootDetailsView);
		mController = new GasStationDetailsController();
		// The activity is passed both as context and as the view that receives the download
		// callbacks.
		mController.initialize(this, this);
		// The dialog exists before buildStationsDetailsList runs, because that call may start a
		// download that shows it at once.
		mWaitDialog = new CustomProgressDialog(this, mController);
		mWaitDialog.setMessage(getString(R.string.progressDialogMessage_Details));
		// The entry is only peeked, so it stays on the stack across a reload; onBackPressed pops
		// it.
		mData = (GasStationDetailsActivityData) ActivityDataStack.getInstance().peek();
		buildStationsDetailsList();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mainoptionsmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The shared handler returns true when it consumed the item; otherwise the platform
		// default runs.
		if (MenuItemSelectionHendler.handle(item, this))
			return true;
		else
			return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();

		//check for language modifications
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// The stored preference is compared with the language captured at creation, e.g. created
		// in "pl" and the setting is now "en", so the screen is rebuilt.
		String newlang = sp.getString("SETT_chooseLanguage", LocaleSwitcher.getDefaultLanguage());
		if (mActlang.compareTo(newlang) != 0) {
			mActlang = newlang;
			this.reload();
		}
	}

	/**
	 * Restarts this activity with its own intent, so onCreate runs again and applies the new
	 * locale. The data-stack entry is not popped here, so the new instance peeks the same data and
	 * reuses any cached details.
	 */
	public void reload() {
		Intent intent = getIntent();
		// Transitions are suppressed both before finish and before the restart, so the swap does
		// not animate.
		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Pops the entry peeked in onCreate, keeping the stack balanced; cancelWaitDialog also
		// leaves through here.
		ActivityDataStack.getInstance().pop();
		super.onBackPressed();
	}

	/**
	 * Both service sections start hidden; bindDataToView reveals each one only if it has entries.
	 * Cached details are bound at once, otherwise the controller fetches them by id.
	 */
	private void buildStationsDetailsList() {

		LinearLayout popularServicesView = (LinearLayout) mRootView.findViewById(R.id.llDetailsPopularSevices);
		popularServicesView.setVisibility(View.GONE);
		TextView popularServicesLabel = (TextView) mRootView.findViewById(R.id.tvPopularServicesHeader);
		popularServicesLabel.setVisibility(View.GONE);
		LinearLayout allServicesView = (LinearLayout) mRootView.findViewById(R.id.llDetailsAllSevices);
		allServicesView.setVisibility(View.GONE);
		TextView allServicesLabel = (TextView) mRootView.findViewById(R.id.tvAllSevicesHeader);
		allServicesLabel.setVisibility(View.GONE);

		if (mData.isStationDetailsEmpty()) {
			mController.getStationDetails(mData.getId());
		} else
			bindDataToView(mData.getStationDetails());
	}

	@Override
	public void startDownloadingStationDetails() {
		mWaitDialog.show();
	}

	@Override
	public void showOnDownloadingStationDetailsAlert(String message) {
		// The dialog is dismissed and a fixed error string is shown; the service sections stay
		// hidden because nothing is bound.
		mWaitDialog.dismiss();
		Toast.makeText(this, R.string.error_message_station_details_downloading_failed, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void stopDownloadingStationDetails(StationFullDescription details) {
		// Caching the details in the stack data lets a reload or re-entry bind them without
		// downloading again.
		mData.setStationDetails(details);
		bindDataToView(details);
		mWaitDialog.dismiss();
	}

	/**
	 * Format string filled with the upper-cased brand name and the station's local id.
	 */
	private String createStationLabel(StationFullDescription details) {
		return getString(R.string.station_description_label_with_brand_and_number, details.getBrandTypeName().toUpperCase(), details.getLocalId());
	}

	private String createLabelFromStationDetails(StationFullDescription details) {
		String street = details.getStreetAddress();
		// An empty street falls back to the brand label; a street "Main" with number "5" gives
		// "Main 5".
		return street.length() == 0 ? createStationLabel(details) : street + " " + details.getStreetNumber();
	}

	private void bindDataToView(final StationFullDescription details) {

		// An unknown brand id makes getBrandById throw, and the default brand logo is used
		// instead.
		StationBrand brand = StationBrand.Orlen;
		try {
			brand = StationBrand.getBrandById(details.getBrandTypeDictionaryId());
		} catch (OrlenMobileException e) {
			brand = StationBrand.Orlen;
		}

		// set station logo
		ImageView logo = (ImageView) mRootView.findViewById(R.id.ivDetailsStationLogo);
		logo.setImageResource(brand.getDetailsResourceId());

		// set top header
		TextView topHeader = (TextView) mRootView.findViewById(R.id.tvDetailsTopHeader);
		StringBuilder header = new StringBuilder();
		header.append(this.getResources().getString(R.string.stationDetails_TopLabel));
		header.append(' ');
		header.append(details.getLocalId());
		// Both the top header and the station-number label show the brand-and-id label.
		topHeader.setText(createStationLabel(details));

		// set Station Number label
		StringBuilder stationNr = new StringBuilder();
		stationNr.append(this.getResources().getString(R.string.stationDetails_DescriptionStationNr));
		stationNr.append(' ');
		stationNr.append(details.getLocalId());
		((TextView) mRootView.findViewById(R.id.tvDescStationNr)).setText(createStationLabel(details));
		
		// set address label
		String address = details.getStreetAddress() + " " + details.getStreetNumber();
		((TextView) mRootView.findViewById(R.id.tvDescAddress)).setText(address);

		// set postal code label
		String postal = details.getPostalCode() + " " + details.getCity();
		((TextView) mRootView.findViewById(R.id.tvDescPostalCode)).setText(postal);

		// set popular services
		List<StationFeature> mainServices = details.getMainServices();
		// The popular section is revealed only for a non-empty list, so an empty list leaves it
		// hidden as set in buildStationsDetailsList.
		if (mainServices.size() > 0) {
			LinearLayout popularServicesView = (LinearLayout) mRootView.findViewById(R.id.llDetailsPopularSevices);
			popularServicesView.setVisibility(View.VISIBLE);
			TextView popularServicesLabel = (TextView) mRootView.findViewById(R.id.tvPopularServicesHeader);
			popularServicesLabel.setVisibility(View.VISIBLE);
			this.createPopularServicesPresentationView(popularServicesView, mainServices);
		}

		// set all other services
		ArrayList<String> services = new ArrayList<String>();
		// All names are flattened into one list in a fixed order: gas, services, cards,
		// facilities, then food.
		for (StationFeature feature : details.getGas())
			services.add(feature.getName());
		for (StationFeature feature : details.getServices())
			services.add(feature.getName());
		for (StationFeature feature : details.getCards())
			services.add(feature.getName());
		for (StationFeature feature : details.getFacilities())
			services.add(feature.getName());
		for (StationFeature feature : details.getFood())
			services.add(feature.getName());

		if (services.size() != 0) {
			LinearLayout allServicesView = (LinearLayout) mRootView.findViewById(R.id.llDetailsAllSevices);
			allServicesView.setVisibility(View.VISIBLE);
			TextView allServicesLabel = (TextView) mRootView.findViewById(R.id.tvAllSevicesHeader);
			allServicesLabel.setVisibility(View.VISIBLE);
			this.createOtherServicesPresentationView(allServicesView, services);
		}

		// configure routeTo button action
		RelativeLayout routeTo = (RelativeLayout) mRootView.findViewById(R.id.rlRoutToLayout);
		routeTo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mData.clone();
				ExtendedAddressesList addressesList = new ExtendedAddressesList();
				// The route list holds an empty address first and the station second, marking the
				// station as one end of the route with the other left open.
				ExtendedAddress emptyAddress = ExtendedAddress.createEmptyAddress();
				addressesList.add(emptyAddress);
				// Position receives longitude before latitude.
				CustomAddress address = new CustomAddress(new Position(details.getLongitude(), details.getLatitude()));
				String label = createLabelFromStationDetails(details);
				address.setLabel(label);
				addressesList.add(address);

				StationDescriptionsList sdl = new StationDescriptionsList();
				sdl.add(mData.getStationDetails().toStationDescription());

				// Edition state and the navigation run mode open the map ready to plan a route to
				// or from this station.
				OrlenMapActivityData mapActivityData = new OrlenMapActivityData(sdl, addressesList, null, null, SearchActivityData.ActivityState.Edition, new PositionsList(),
					null);

				ActivityDispatcher.showMapActivity(GasStationFavouriteDetailsActivity.this, mapActivityData,
					OrlenMapActivity.MapRunMode.NawigationToFromStation);
			}
		});

		// configure showOnMap button action
		RelativeLayout showOnMap = (RelativeLayout) mRootView.findViewById(R.id.rlShowOnMapLayout);
		showOnMap.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mData.clone();
				// Unlike the route action, only the station's address is passed, and the map opens
				// in Results state to show the station itself.
				ExtendedAddressesList addressesList = new ExtendedAddressesList();
				CustomAddress address = new CustomAddress(new Position(details.getLongitude(), details.getLatitude()));
				String label = createLabelFromStationDetails(details);
				address.setLabel(label);
				addressesList.add(address);

				StationDescriptionsList sdl = new StationDescriptionsList();
				sdl.add(mData.getStationDetails().toStationDescription());

				OrlenMapActivityData mapActivityData = new OrlenMapActivityData(sdl, addressesList, null, null, SearchActivityData.ActivityState.Results, new PositionsList(),
					null);
				ActivityDispatcher.showMapActivity(GasStationFavouriteDetailsActivity.this, mapActivityData, OrlenMapActivity.MapRunMode.ShowStation);
			}
		});

		// configure call button action
		RelativeLayout callTo = (RelativeLayout) mRootView.findViewById(R.id.rlCallToLayout);
		callTo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL dials the number directly rather than opening the dialer, which
				// needs the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL);
				String tel = details.getPhone();
				intent.setData(Uri.parse("tel:" + tel));
				startActivity(intent);
			}
		});

		// configure favourites button state & action
		final ImageButton setFavorites = (ImageButton) mRootView.findViewById(R.id.ibSetFavorites);
		// The icon reflects the stored state; if the lookup throws, the background set in the
		// layout remains.
		try {
			if (Favorites.isFavorite(details.getId()))
				setFavorites.setBackgroundResource(R.drawable.details_isfav);
			else
				setFavorites.setBackgroundResource(R.drawable.details_isnotfav);
		} catch (OrlenMobileException e) {
		}

		setFavorites.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the stored favourite state, updating the icon right after the add or
				// remove succeeds.
				Integer id = details.getId();
				boolean isFavorite = false;
				boolean success = true;
				try {
					isFavorite = Favorites.isFavorite(id);
					if (isFavorite) {
						Favorites.remove(id);
						isFavorite = false;
						setFavorites.setBackgroundResource(R.drawable.details_isnotfav);
					} else {
						Favorites.add(id);
						isFavorite = true;
						setFavorites.setBackgroundResource(R.drawable.details_isfav);
					}
				} catch (OrlenMobileException e) {
					// On a failed lookup or update, no toast is shown.
					success = false;
				}

				// The toast reports the new state: added when the station became a favourite,
				// removed otherwise.
				if (success == true) {
					if (isFavorite)
						Toast.makeText(GasStationFavouriteDetailsActivity.this, R.string.message_added_to_favorites, Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(GasStationFavouriteDetailsActivity.this, R.string.message_removed_from_favorites, Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	// presentation methods
	public void createPopularServicesPresentationView(LinearLayout base, List<StationFeature> popularServices) {

		// Each feature is inflated into its own view first, then the views are dealt into two
		// equal-weight columns.
		ArrayList<View> servicesViews = new ArrayList<View>();

		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (StationFeature sf : popularServices) {

			// Inflating with a null parent drops the layout params of the XML root, which is why
			// the padding is set here.
			LinearLayout serviceView = (LinearLayout) mInflater.inflate(R.layout.details_popular_service_view, null);
			ImageView imageView = (ImageView) serviceView.findViewById(R.id.ivPopulatLogo);
			// The icon comes from the application's cache manager, keyed by the feature id.
			imageView.setImageDrawable(OrlenMobileApplication.getMainManager().getCacheManager().getPopularServiceImage(sf.getId()));
			TextView textView = (TextView) serviceView.findViewById(R.id.tvPopularName);
			textView.setText(sf.getName());
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			textView.setTextColor(0xFF040404);
			textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			serviceView.setPadding(5, 10, 5, 10);

			servicesViews.add(serviceView);
		}

		int length = servicesViews.size();

		// build & fill left column
		LinearLayout left = new LinearLayout(this);
		LinearLayout.LayoutParams ll1param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		left.setLayoutParams(ll1param);
		left.setOrientation(LinearLayout.VERTICAL);
		// build & fill right column
		LinearLayout right = new LinearLayout(this);
		LinearLayout.LayoutParams ll2param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		right.setLayoutParams(ll2param);
		right.setOrientation(LinearLayout.VERTICAL);

		// Even indexes fill the left column and odd ones the right; five services give left 0, 2,
		// 4 and right 1, 3.
		for (int i = 0; i < length; i = i + 2) {

			if (i < length)
				left.addView(servicesViews.get(i));
			if (i + 1 < length)
				right.addView(servicesViews.get(i + 1));
		}

		// add to base
		base.addView(left);
		// Left is added before right, so the left column appears first in the base layout.
		base.addView(right);
	}

	public void createOtherServicesPresentationView(LinearLayout base, List<String> services) {

		// With an empty list this is -1 and the loop never runs, so nothing is added.
		int lastServiceIndex = services.size() - 1;
		int servicesCounter = 0;

		for (String str : services) {
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			TextView serviceView = (TextView) mInflater.inflate(R.layout.details_other_service_view, null);
			serviceView.setText(str);
			serviceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			serviceView.setTextColor(0xFF040404);
			serviceView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			serviceView.setPadding(10, 10, 10, 10);
			base.addView(serviceView);

			// separator line between entries
			if (lastServiceIndex != servicesCounter) {
				View line = new View(base.getContext());
				line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
				line.setBackgroundColor(0xFFBBBBBB);
				base.addView(line);
			}
			servicesCounter++;
		}
	}

	@Override
	public void cancelWaitDialog() {
		// The dialog is cancelled, then the back-press path pops the stack entry and closes the
		// screen.
		mWaitDialog.cancel();
		this.onBackPressed();
	}
}
