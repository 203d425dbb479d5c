/*
 * Shows the details of one fuel station, reading its state from the GasStationDetailsActivityData
 * on top of ActivityDataStack. On create it hides the service sections, then either binds details
 * that are already cached or asks GasStationDetailsController to download them. The controller
 * calls back through GasStationDetailsView to show the wait dialog, deliver the details or report
 * an error. Binding fills the header, address, distance and service lists and wires the route,
 * map, call and favourite actions. Leaving by back pops the stack entry, while a language change
 * restarts the screen with the entry still in place.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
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
import pl.milania.common.helpers.MetricsHelper;
import pl.milania.common.ui.CustomProgressDialog;
import pl.milania.models.CustomAddress;
import pl.milania.models.ExtendedAddress;
import pl.milania.models.ExtendedAddressesList;
import pl.milania.models.Favorites;
import pl.milania.models.StationBrand;
import pl.milania.models.StationDescriptionsList;
import pl.milania.models.StationFeature;
import pl.milania.models.StationFullDescription;

public class GasStationDetailsActivity extends Activity implements GasStationDetailsView
{
	/**
	 * The dialog is given the controller, whose cancel stops the download and calls back into
	 * cancelWaitDialog.
	 */
	private ProgressDialog mWaitDialog;

    private GasStationDetailsController mController;
    /**
     * This is the same object held on ActivityDataStack. It also caches the downloaded details, so
     * a restarted instance can bind them without downloading again.
     */
    private GasStationDetailsActivityData mData;


    private LinearLayout mRootView;
    /**
     * Language code this instance was built with; onResume compares it against the saved language
     * preference.
     */
    private String mActlang;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // The locale is switched before super.onCreate and setContentView, so the inflated layout
        // and the strings use the chosen language.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        LocaleSwitcher.switchAppLocale(this, sp);

        // Read after the switch, so it holds the language actually applied to this instance.
        mActlang = getResources().getConfiguration().locale.getLanguage();


        super.onCreate(savedInstanceState);

		// requestWindowFeature must be called before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.station_details_layout);

        mRootView = (LinearLayout)findViewById(R.id.rlRootDetailsView);
        mController = new GasStationDetailsController();
        // The controller must be initialized before the dialog is built and before
        // buildStationsDetailsList, because that call may start a download that calls back into
        // this view.
        mController.initialize(this, this);
        mWaitDialog = new CustomProgressDialog(this, mController);
        mWaitDialog.setMessage(this.getString(R.string.progressDialogMessage_Details));

        // Peek, not pop: the entry stays on the stack while the screen lives and is removed only
        // in onBackPressed. The cast fails with ClassCastException if the top entry is another
        // data type.
        mData = (GasStationDetailsActivityData)ActivityDataStack.getInstance().peek();

        buildStationsDetailsList();
    }

    //----------------------------------------------------------------
    // Techniczne obsluga menu
    //----------------------------------------------------------------
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mainoptionsmenu, menu);
		return true;
    }
    //----------------------------------------------------------------
    @Override
    	public boolean onOptionsItemSelected(MenuItem item) {
    		// Shared menu actions are handled by the helper; only items it does not claim fall
    		// through to the default handling.
    		if(MenuItemSelectionHendler.handle(item, this)) return true;

    		return super.onOptionsItemSelected(item);
	}

    @Override
    protected void onResume()
    {
        super.onResume();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        // Reads the saved language every time the screen comes to the front, using
        // LocaleSwitcher's default when nothing is saved. A value different from mActlang restarts
        // the screen so its texts are rebuilt.
        String newlang = sp.getString("SETT_chooseLanguage", LocaleSwitcher.getDefaultLanguage());
        if(mActlang.compareTo(newlang) != 0)
        {
            mActlang = newlang;
            reload();
        }
    }

    /**
     * Restarts the screen with its own intent. finish() does not go through onBackPressed, so the
     * ActivityDataStack entry stays. The new instance peeks the same data with the details already
     * cached and skips the download.
     */
    public void reload()
    {
        Intent intent = getIntent();
        // overridePendingTransition(0, 0) is called around both finish and startActivity to
        // suppress the exit and enter animations.
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    @Override
    public void onBackPressed()
    {
        // Pops this screen's entry so the previous screen finds its own data on top.
        // cancelWaitDialog also leaves through here.
        ActivityDataStack.getInstance().pop();
        super.onBackPressed();
    }

    int[] stations = new int[]{447, 88, 1714, 1713, 182};

    /**
     * All four service views start hidden, and bindDataToView shows only the sections that have
     * entries. A station with no main services therefore keeps the popular-services block hidden.
     */
    private void buildStationsDetailsList()
	{
        LinearLayout popularServicesView = (LinearLayout) mRootView.findViewById(R.id.llDetailsPopularSevices);
        popularServicesView.setVisibility(View.GONE);

        TextView popularServicesLabel = (TextView) mRootView.findViewById(R.id.tvPopularServicesHeader);
        popularServicesLabel.setVisibility(View.GONE);

        LinearLayout allServicesView = (LinearLayout) mRootView.findViewById(R.id.llDetailsAllSevices);
        allServicesView.setVisibility(View.GONE);

        TextView allServicesLabel = (TextView) mRootView.findViewById(R.id.tvAllSevicesHeader);
        allServicesLabel.setVisibility(View.GONE);

		if(this.mData.isStationDetailsEmpty())
		{
            // jesli nie ma szczegolow to je tu pobieramy
            mController.getStationDetails(this.mData.getId());
		}
        else // jesli szczegaly zostaly uprzednio pobrane i siedza w mData to od razu podpinamy je do widoku
        {
            bindDataToView(mData.getStationDetails());
        }
	}

	/**
	 * Called from the download task's onPreExecute on the UI thread, before the request starts.
	 */
	public void startDownloadingStationDetails()
	{
		mWaitDialog.show();
	}

	/**
	 * Called from the task's onPostExecute on success. The details are cached in mData before
	 * binding, so the route and map actions, which read mData.getStationDetails(), find them.
	 */
	public void stopDownloadingStationDetails(final StationFullDescription details)
	{
        // zapisz szczegoly w mData
        mData.setStationDetails(details);
        // wpnij je do widoku
        bindDataToView(details);

		mWaitDialog.dismiss();
	}

    private String createStationLabel(final StationFullDescription details) {
        // Fills the format string with the brand name in upper case and the station's local id.
        return getString(R.string.station_description_label_with_brand_and_number, details.getBrandTypeName().toUpperCase(), details.getLocalId());
    }

    private String createLabelFromStationDetails(final StationFullDescription details) {
        String street = details.getStreetAddress();
        // An empty street falls back to the brand-and-number label. For street "Main" and number
        // "5" the result is "Main 5".
        return (street.length() == 0) ? this.createStationLabel(details) : street + " " + details.getStreetNumber();
    }

	private void bindDataToView(final StationFullDescription details)
	{
        // Used when StationBrand does not know the dictionary id and the lookup throws, so a logo
        // resource is still chosen.
        StationBrand brand = StationBrand.Orlen;
        try 
        {
            brand = StationBrand.getBrandById(details.getBrandTypeDictionaryId());
        }
        catch (OrlenMobileException ome)
        {
            brand = StationBrand.Orlen;
        }
		ImageView iv = (ImageView)mRootView.findViewById(R.id.ivDetailsStationLogo);
		iv.setImageResource(brand.getDetailsResourceId());

        TextView tv = (TextView)mRootView.findViewById(R.id.tvDetailsTopHeader);
        StringBuilder sb = new StringBuilder();
        sb.append(this.getResources().getString(R.string.stationDetails_TopLabel));
        sb.append(' ');
        sb.append(details.getLocalId());
        // The top header and the station-number field both show the same brand-and-number label
        // from createStationLabel.
        tv.setText(createStationLabel(details));

        sb = new StringBuilder();
        sb.append(this.getResources().getString(R.string.stationDetails_DescriptionStationNr));
        sb.append(' ');
        sb.append(details.getLocalId());
        tv = (TextView) mRootView.findViewById(R.id.tvDescStationNr);
        tv.setText(createStationLabel(details));

        // Street and number are joined with a space even when the street is empty. The map actions
        // use createLabelFromStationDetails instead, which falls back to the brand label.
        String tmp = details.getStreetAddress() + " " + details.getStreetNumber();
        tv = (TextView)mRootView.findViewById(R.id.tvDescAddress);
        tv.setText(tmp);

        tmp = details.getPostalCode() + " " + details.getCity();
        tv = (TextView)mRootView.findViewById(R.id.tvDescPostalCode);
        tv.setText(tmp);

        // show distance
        RelativeLayout kmLayout = (RelativeLayout)findViewById(R.id.rlKilometers);
        TextView kmTextView = (TextView)findViewById(R.id.tvKilometers);
        // The distance comes from the data entry, not from the downloaded details. Zero or a
        // negative value hides the kilometre row; any positive value is formatted by
        // MetricsHelper.
        if(this.mData.getDistance() > 0)
        {
            kmTextView.setText(MetricsHelper.getReadableDistanceInKm(this.mData.getDistance()));
            kmLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            kmLayout.setVisibility(View.GONE);
        }


        // Main services get the icon grid and are not added to the plain list built below.
        List<StationFeature> listOfPopularServices = details.getMainServices();




        if(listOfPopularServices.size() > 0)
        {
            LinearLayout popularServices = (LinearLayout) mRootView.findViewById(R.id.llDetailsPopularSevices);
            popularServices.setVisibility(View.VISIBLE);

            TextView popularServicesLabel = (TextView) mRootView.findViewById(R.id.tvPopularServicesHeader);
            popularServicesLabel.setVisibility(View.VISIBLE);

            createPopularServicesPresentationView(popularServices, listOfPopularServices);
        }





        // Names from five feature groups are flattened into one list in the order gas, services,
        // cards, facilities, food, and each group keeps its own order.
        List<String> listOfRegularServices = new ArrayList<String>();

        for(StationFeature sf : details.getGas())
        {
            listOfRegularServices.add(sf.getName());
        }

        for(StationFeature sf : details.getServices())
        {
            listOfRegularServices.add(sf.getName());
        }

        for(StationFeature sf : details.getCards())
        {
            listOfRegularServices.add(sf.getName());
        }

        for(StationFeature sf : details.getFacilities())
        {
            listOfRegularServices.add(sf.getName());
        }

         for(StationFeature sf : details.getFood())
        {
            listOfRegularServices.add(sf.getName());
        }



        // The plain list stays hidden when all five groups are empty.
        if(listOfRegularServices.size() != 0)
        {
            LinearLayout allServices = (LinearLayout) mRootView.findViewById(R.id.llDetailsAllSevices);
            allServices.setVisibility(View.VISIBLE);

            TextView allServicesLabel = (TextView) mRootView.findViewById(R.id.tvAllSevicesHeader);
            allServicesLabel.setVisibility(View.VISIBLE);

            createOtherServicesPresentationView(allServices, listOfRegularServices);
        }

        // Route action: the waypoint list starts with an empty address as the first point and has
        // the station as the second. It is opened in edition state with the
        // NawigationToFromStation run mode.
        RelativeLayout routeToLayout = (RelativeLayout)mRootView.findViewById(R.id.rlRoutToLayout);
		routeToLayout.setOnClickListener(new OnClickListener()
        {

            public void onClick(View v)
            {
                mData.clone();

               ExtendedAddressesList currentWaypointsList = new ExtendedAddressesList();
                currentWaypointsList.add(ExtendedAddress.createEmptyAddress());
                // Position receives longitude first, then latitude.
                CustomAddress newAddress = new CustomAddress(new Position(details.getLongitude(), details.getLatitude()));
                String tmp = GasStationDetailsActivity.this.createLabelFromStationDetails(details);
                newAddress.setLabel(tmp);
                currentWaypointsList.add(newAddress);

                StationDescriptionsList sdl = new StationDescriptionsList();
                // Reads the details cached in mData rather than the captured parameter. Both are
                // the same object on the download path and on the cached path.
                sdl.add(GasStationDetailsActivity.this.mData.getStationDetails().toStationDescription());

                OrlenMapActivityData data = new OrlenMapActivityData(
                        sdl,
                        currentWaypointsList,
                        null,
                        null,
                        SearchActivityData.ActivityState.Edition,
                        new PositionsList(), null);

                ActivityDispatcher.showMapActivity(GasStationDetailsActivity.this, data, OrlenMapActivity.MapRunMode.NawigationToFromStation);
            }
        });


        // Show-on-map action: the waypoint list holds only the station, opened in results state
        // with the ShowStation run mode.
        RelativeLayout showOnMapLayout = (RelativeLayout)mRootView.findViewById(R.id.rlShowOnMapLayout);
		showOnMapLayout.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                mData.clone();

               ExtendedAddressesList currentWaypointsList = new ExtendedAddressesList();

                CustomAddress newAddress = new CustomAddress(new Position(details.getLongitude(), details.getLatitude()));
                String tmp = GasStationDetailsActivity.this.createLabelFromStationDetails(details);
                newAddress.setLabel(tmp);
                currentWaypointsList.add(newAddress);

                StationDescriptionsList sdl = new StationDescriptionsList();
                sdl.add(GasStationDetailsActivity.this.mData.getStationDetails().toStationDescription());

                OrlenMapActivityData data = new OrlenMapActivityData(
                        sdl,
                        currentWaypointsList,
                        null,
                        null,
                        SearchActivityData.ActivityState.Results,
                        new PositionsList(), null);

                ActivityDispatcher.showMapActivity(GasStationDetailsActivity.this, data, OrlenMapActivity.MapRunMode.ShowStation);
            }
        });


        RelativeLayout callToLayout = (RelativeLayout)mRootView.findViewById(R.id.rlCallToLayout);
		callToLayout.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                // ACTION_CALL dials the number directly, with no confirmation step. On Android
                // this needs the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL);
                String number = details.getPhone();
                intent.setData(Uri.parse("tel:"+number));
                startActivity(intent);
            }
        });


        final ImageButton setFavorites = (ImageButton)mRootView.findViewById(R.id.ibSetFavorites);

        try
        {
            // If the favourites lookup throws, the button keeps the background from the layout.
            if(Favorites.isFavorite(details.getId()))
                setFavorites.setBackgroundResource(R.drawable.details_isfav);
            else
                setFavorites.setBackgroundResource(R.drawable.details_isnotfav);
        }
        catch (OrlenMobileException ome)
        {
        }


		setFavorites.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
               // Toggles the station's membership in Favorites and swaps the icon. The toast
               // appears only when none of the Favorites calls threw, and its text depends on
               // whether the station was added or removed.
               Integer id = details.getId();
               boolean toastNeed = true;
               boolean toastAdd = true;

               try
               {
                  if(Favorites.isFavorite(id))
                  {
                    toastAdd = false;
                    Favorites.remove(id);
                    setFavorites.setBackgroundResource(R.drawable.details_isnotfav);
                  }
                  else
                  {
                    toastAdd = true;
                    Favorites.add(id);
                    setFavorites.setBackgroundResource(R.drawable.details_isfav);
                  }
               }
               catch (OrlenMobileException ome)
               {
                    toastNeed = false;
               }

               if(toastNeed)
               {
                  if(toastAdd)
                      Toast.makeText(GasStationDetailsActivity.this, R.string.message_added_to_favorites, Toast.LENGTH_SHORT).show();
                  else
                      Toast.makeText(GasStationDetailsActivity.this, R.string.message_removed_from_favorites, Toast.LENGTH_SHORT).show();
               }
			}
		});
	}

	/**
	 * Called by the controller when the task reports an exception. It closes the wait dialog and
	 * shows a fixed error text. The service sections stay hidden and mData keeps no details, so a
	 * restart downloads again.
	 */
	public void showOnDownloadingStationDetailsAlert(final String message) {
		mWaitDialog.dismiss();
		Toast.makeText(this, R.string.error_message_station_details_downloading_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Lays the main-service tiles out in two columns, alternating left and right. For five
     * services the left column gets items 0, 2 and 4, and the right gets 1 and 3.
     */
    public void createPopularServicesPresentationView(final LinearLayout base, final List<StationFeature> popularServices)
    {
       ArrayList<View> servicesViews = new ArrayList<View>();

       LayoutInflater inflater  = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

       for(StationFeature sf : popularServices)
       {
            LinearLayout serviceView = (LinearLayout)inflater.inflate(R.layout.details_popular_service_view, null);

            ImageView imageView = (ImageView)serviceView.findViewById(R.id.ivPopulatLogo);
            // Icons come from the application's cache manager, keyed by the feature id.
            imageView.setImageDrawable(OrlenMobileApplication.getMainManager().getCacheManager().getPopularServiceImage(sf.getId()));

            TextView textView = (TextView)serviceView.findViewById(R.id.tvPopularName);
            textView.setText(sf.getName());
            // Text is 15 sp, while the padding set below is in raw pixels, because setPadding
            // takes pixels.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
            textView.setTextColor(0xFF040404);
            textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

            serviceView.setPadding(5, 10, 5, 10);

            servicesViews.add(serviceView);
       }

       int length = servicesViews.size();

        LinearLayout leftLayout = new LinearLayout(this);
        // Weight 1 on both columns splits the base width evenly between them.
        leftLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,1));
        leftLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout rightLayout = new LinearLayout(this);
        rightLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,1));
        rightLayout.setOrientation(LinearLayout.VERTICAL);

        for(int i = 0; i<length; i+=2)
        {
            if(i < length)
                leftLayout.addView(servicesViews.get(i));

            if(i+1 < length)
                rightLayout.addView(servicesViews.get(i+1));
        }

        base.addView(leftLayout);
        base.addView(rightLayout);
}

    public void createOtherServicesPresentationView(final LinearLayout base, final List<String> services)
    {
       // Separators go only between entries: comparing the running counter with the last index
       // skips the one after the last name. Three services give three text views and two one-pixel
       // grey lines; an empty list adds nothing.
       int lastServiceIndex = services.size()-1;
       int servicesCounter = 0;

       for(String str : services)
       {
           LayoutInflater inflater  = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           TextView serviceView =(TextView) inflater.inflate(R.layout.details_other_service_view, null);

           serviceView.setText(str);
           serviceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
           serviceView.setTextColor(0xFF040404);
           serviceView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
           serviceView.setPadding(10, 10, 10, 10);

           base.addView(serviceView);

           if(lastServiceIndex != servicesCounter)
           {
               View v = new View(base.getContext());
               // A one-pixel-high line that spans the full width.
               v.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 1));
               v.setBackgroundColor(0xFFBBBBBB);
               base.addView(v);
           }

           servicesCounter++;
       }
    }

    /**
     * Called by the controller's cancel after it stops the task and the web request. It closes the
     * dialog and leaves through onBackPressed, which also pops the data entry.
     */
    public void cancelWaitDialog()
    {
        mWaitDialog.cancel();
    	this.onBackPressed();
    }
}
