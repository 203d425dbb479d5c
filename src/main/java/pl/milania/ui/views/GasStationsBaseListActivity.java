/*
 * Runs the shared flow of the gas station list screens, showing a progress dialog while the
 * controller geocodes the typed addresses, finds the device location, downloads stations and
 * measures distances, and the controller answers through the callback methods here. The path runs
 * from search, to geocodingComplete, to startNewSearch, which opens a fresh list screen. On that
 * screen, localizationComplete sets the positions and calls the subclass getStations. The stations
 * come back in stopDownloadingStations, pass through countDistance and stopDistanceCalculation
 * when there is a search position, and end in buildStationsList. mData holds the search state and
 * is cloned to build the data for every other screen opened from here. mWaitDialog, mController,
 * mData, mRootLayout and mActlang are used without null checks, so subclasses must set them before
 * any callback or onResume runs.
 */
package pl.milania.ui.views;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import pl.milania.R;
import pl.milania.common.Position;
import pl.milania.common.PositionsList;
import pl.milania.common.exceptions.OrlenMobileException;
import pl.milania.common.helpers.ActivityDispatcher;
import pl.milania.common.helpers.IAmbigousGeocodingListener;
import pl.milania.common.helpers.ICustomLocationListener;
import pl.milania.common.helpers.ISearchPanelListener;
import pl.milania.common.helpers.LocaleSwitcher;
import pl.milania.common.helpers.MenuItemSelectionHendler;
import pl.milania.common.helpers.OrlenMobileLocationManager;
import pl.milania.common.ui.BaseStationListAdapter;
import pl.milania.common.ui.CustomDialog;
import pl.milania.common.ui.Item;
import pl.milania.common.ui.StationListItemType;
import pl.milania.models.ExtendedAddress;
import pl.milania.models.ExtendedAddressesList;
import pl.milania.models.MyLocationAddress;
import pl.milania.models.StationDescription;
import pl.milania.models.filters.FilterManager;
import pl.milania.ui.views.panels.PanelsManager;
import pl.milania.ui.views.panels.SearchView;

public abstract class GasStationsBaseListActivity extends ListActivity implements GasStationsBaseListView, ISearchPanelListener, SearchView.INewSearchStartListener
{
    /**
     * These ids go to showDialog and are matched in onCreateDialog to choose which dialog to
     * build.
     */
    protected final int GPS_NO_PROVIDERS_DIALOG = 2;
    protected final int GPS_NO_NETWORK_PROVIDER_DIALOG = 3;
    protected final int NO_SEARCH_RESULT = 5;
    public final static int STATIONS_CHANGED = 2;

    protected BaseStationListAdapter mAdapter;
    protected GasStationsBaseListController mController;
    /**
     * Holds the search state: form addresses, own and search positions, stations and the screen
     * state.
     */
    protected OrlenMapActivityData mData;

    protected RelativeLayout mRootLayout;
    protected ProgressDialog mWaitDialog;
    protected CustomDialog mNoGpsProvidersDialog;
    protected CustomDialog mNoNetworkProviderDialog;
    protected PanelsManager mPanelsManager;
    protected IAmbigousGeocodingListener mAmbigousGeocodingListener;
    /**
     * The language code in use when the screen was built, compared against the preference on every
     * resume.
     */
    protected String mActlang;

    @Override
    protected void onResume()
    {
        super.onResume();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String newlang = sp.getString("SETT_chooseLanguage", LocaleSwitcher.getDefaultLanguage());
        // When the language preference differs from the one the screen was built with, the screen
        // restarts itself, and mActlang is updated first so the next resume does not restart it
        // again.
        if (mActlang.compareTo(newlang) != 0)
        {
            mActlang = newlang;
            reload();
        }
    }

    /**
     * Restarts this activity with its own intent. Calling overridePendingTransition(0, 0) around
     * finish and startActivity, together with FLAG_ACTIVITY_NO_ANIMATION, turns off the exit and
     * enter animations, so the restart does not show a transition.
     */
    public void reload()
    {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return super.onTouchEvent(event);
    }

    protected void createPanels(PanelsManager.PanelsMode mode)
    {
        mPanelsManager = new PanelsManager(mode);
        mPanelsManager.constructPanels(this, mRootLayout, this, mData, this);
        // In Edition state, one address (or none) opens the single search editor and two or more
        // open the route editor. In Results state the results panel shows the form data. Any other
        // state opens no panel.
        switch (mData.getState())
        {
        case Edition:
            if (mData.getFormData().size() < 2)
            	mPanelsManager.activateSearchEditPanel();
            else
            	mPanelsManager.activateRouteEditPanel();
            break;
        case Results:
            mPanelsManager.activateResultsPanel(mData.getFormData());
            break;
        default:
            break;
        }
        // Ambiguous geocoding results from geocodingAmbigous are passed on to the panels manager,
        // which lets the user pick an address.
        mAmbigousGeocodingListener = mPanelsManager;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mainoptionsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The shared menu handler gets the item first, and the default handling runs only when the
        // shared handler returns false.
        return MenuItemSelectionHendler.handle(item, this) ? true : super.onOptionsItemSelected(item);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);

        // The list can hold rows that are not DATA_ITEM, and clicks on them are ignored. The type
        // check is what makes the unchecked cast to a StationDescription item below valid.
        Item<?> item = (Item<?>)getListAdapter().getItem(position);
        if (item.getType() == StationListItemType.DATA_ITEM)
        {
            Item<StationDescription> dataItem = (Item<StationDescription>)item;
            int stationId = dataItem.getData().getId();
            int distance = dataItem.getData().getDistance();
            // The details screen gets the station id and distance plus the cloned form data and
            // positions.
            ActivityData newData = mData.clone();
            // lista stacji nie jest przekazywana do ekranu szczegolow
            newData.getStations().clear();
            GasStationDetailsActivityData data = new GasStationDetailsActivityData(newData.getStations(), newData.getFormData(),
                    newData.getMyPosition(), newData.getSearchPosition(), stationId, distance);
            ActivityDispatcher.showStationDetailsActivity(this, data);
        }
    }

    private void showProgress()
    {
        // The isShowing guards let showProgress and stopProgress be called any number of times
        // without stacking or failing.
        if (!mWaitDialog.isShowing())
            mWaitDialog.show();
    }

    protected void stopProgress()
    {
        if (mWaitDialog.isShowing())
            mWaitDialog.dismiss();
    }

    private void showAlert(String message)
    {
        // The progress dialog is closed first so the toast is the only feedback left on screen.
        stopProgress();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the fixed timeout string; the message argument is not used.
     */
    public void showOnDownloadingStationsAlert(String message)
    {
        showAlert(getString(R.string.message_AfterIITimeout));
    }

    /**
     * For an empty array the subclass handles the no-result case and the dialog is closed. With a
     * search position, the distances are worked out by the controller, and the progress dialog
     * stays open until stopDistanceCalculation. Without one, the list is built at once in the
     * order received. A null array throws here.
     */
    public void stopDownloadingStations(StationDescription[] stations)
    {
        if (stations.length == 0)
        {
            noStationsHandle();
            mWaitDialog.dismiss();
        }
        else
        {
            Position pos = mData.getSearchPosition();
            if (pos != null)
            {
                mController.countDistance(stations, pos);
            }
            else
            {
                // Unlike stopDistanceCalculation, this branch does not store the stations in
                // mData.
                mPanelsManager.activateResultsPanel(mData.getFormData());
                buildStationsList(stations);
                stopProgress();
            }
        }
    }

    protected abstract void buildStationsList(StationDescription[] stations);

    protected abstract void noStationsHandle();

    protected abstract void getStations();

    public void stopDistanceCalculation(StationDescription[] stations)
    {
        // Callback from countDistance. It stores the stations in mData before building the list,
        // so later clones carry them.
        mData.setStations(stations);
        mPanelsManager.activateResultsPanel(mData.getFormData());
        buildStationsList(stations);
        stopProgress();
    }

    public void startDownloadingStations()
    {
        // With any filter active the message becomes the stations text, a space and the
        // filters-used text; with no filters it is the stations text alone.
        StringBuilder builder = new StringBuilder();
        builder.append(getString(R.string.progressDialogMessage_Stations));
        if (!FilterManager.getInstance().getAllFilters().isEmpty())
        {
            builder.append(' ');
            builder.append(getString(R.string.progressDialogMessage_FiltersUsed));
        }
        mWaitDialog.setMessage(builder.toString());
        showProgress();
    }

    /**
     * Only changes the text of the dialog that is already showing from the download step; it does
     * not show the dialog.
     */
    public void startDistanceCalculation()
    {
        StringBuilder builder = new StringBuilder();
        builder.append(getString(R.string.progressDialogMessage_Distance));
        if (!FilterManager.getInstance().getAllFilters().isEmpty())
        {
            builder.append(' ');
            builder.append(getString(R.string.progressDialogMessage_FiltersUsed));
        }
        mWaitDialog.setMessage(builder.toString());
    }

    public void search(ExtendedAddressesList addresses)
    {
        mController.geocodeAdressesList(addresses);
    }

    public void hideStationMark()
    {}

    public void getCurrentLocation(ICustomLocationListener locationListener)
    {
        mController.getCurrentLocation(locationListener);
    }

    public OrlenMobileLocationManager.UsedLocationProvider getLocationSource()
    {
        return mController.getLocationSource();
    }

    public void alertNoLocationProviders()
    {
        // The wait dialog is closed before the alert so the two dialogs do not overlap.
        mWaitDialog.dismiss();
        showDialog(GPS_NO_PROVIDERS_DIALOG);
    }

    public void alertNoNetworkProviders()
    {
        mWaitDialog.dismiss();
        showDialog(GPS_NO_NETWORK_PROVIDER_DIALOG);
    }

    /**
     * Also called with null from the OK button of the no-providers dialog, so the search goes on
     * without a device position.
     */
    public void localizationComplete(Position position)
    {
        if (mNoGpsProvidersDialog != null)
        {
            if (mNoGpsProvidersDialog.isShowing())
            {
                mNoGpsProvidersDialog.dismiss();
            }
        }

        mWaitDialog.dismiss();
        mData.setMyPosition(position);
        // The search position is taken from the first form address. If that fails for any reason,
        // such as an empty form or an address with no position, it falls back to the device
        // position, which may itself be null.
        try
        {
            mData.setSearchPosition(mData.getFormData().get(0).getPosition());
        }
        catch (Exception e)
        {
            mData.setSearchPosition(mData.getMyPosition());
        }
        // Station download is done by the subclass, and its result is expected back in
        // stopDownloadingStations.
        getStations();
    }

    public void startGettingLocation()
    {
        mWaitDialog.setMessage(getString(R.string.progressDialogMessage_Localization));
        // Shows the dialog directly, without the isShowing guard that showProgress uses.
        mWaitDialog.show();
    }

    /**
     * index points into the form addresses. Focus moves to that field, and the message names its
     * label.
     */
    public void geocodingNoResult(int index)
    {
        stopProgress();
        mPanelsManager.requestFocusOnPanelItemList(index);
        ExtendedAddressesList addressesList = mData.getFormData();
        showAlert(getString(R.string.error_message_map_geocoding_not_found, addressesList.get(index).getLabel()));
    }

    public void geocodedAddressToShort(int index)
    {
        stopProgress();
        mPanelsManager.requestFocusOnPanelItemList(index);
        showAlert(getString(R.string.error_message_map_geocoding_to_short));
    }

    public void showGettingGeocodedLocalizationAlert(String message)
    {
        stopProgress();
        showAlert(message);
    }

    public void geocodingComplete()
    {
        InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard bound to the root layout's window before the screen changes.
        mgr.hideSoftInputFromWindow(mRootLayout.getWindowToken(), 0);
        stopProgress();
        // Old stations are cleared so the new list screen, built from a clone of mData, starts
        // empty.
        mData.getStations().clear();
        Position search = null;
        // For a route (two or more addresses), the first address marked as my location with a
        // position it can resolve wins; otherwise the first address is used. For example, a form
        // with a typed address followed by my location searches around my location. If neither
        // resolves, search stays null.
        if (mData.getFormData().size() > 1)
        {
        	for (ExtendedAddress addr : mData.getFormData())
        	{
        		if (addr instanceof MyLocationAddress)
        		{
        			MyLocationAddress myAddres = (MyLocationAddress) addr;
        			if (myAddres.isMyLocation())
        			{
        				try {
							search = myAddres.getPosition();
							break;
						} catch (OrlenMobileException e) {}
        			}
        		}
			}
        	if (search == null)
	        	try
		        {
					search = mData.getFormData().get(0).getPosition();
				} catch (OrlenMobileException e){}
        }
        else
        {
        	// For a single search, the device position is the default, and it is replaced by the
        	// first address position whenever that one resolves.
        	search = mData.getMyPosition();
        	try
	        {
				search = mData.getFormData().get(0).getPosition();
			} catch (Exception e){}
        }
        startNewSearch(search);
    }

    /**
     * The keyboard and progress dialog are closed and focus moves to the ambiguous field before
     * the candidate addresses are passed to the listener.
     */
    public void geocodingAmbigous(int index, ExtendedAddressesList potentialAddresses)
    {
        InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(mRootLayout.getWindowToken(), 0);
        stopProgress();
        mPanelsManager.requestFocusOnPanelItemList(index);
        mAmbigousGeocodingListener.ambigousGeocoding(index, potentialAddresses);
    }

    public void startGeocoding()
    {
        mWaitDialog.setMessage(getString(R.string.progressDialogMessage_Geocoding));
        showProgress();
    }

	public void startNewSearch(Position search)
	{
		// Opens a new list screen in Edition state with the chosen search position, an empty list
		// of additional positions and a null final argument.
		ActivityData newData = mData.clone();
        GasStationsListActivityData data = new GasStationsListActivityData(newData.getStations(), newData.getFormData(),
                newData.getMyPosition(), search, SearchActivityData.ActivityState.Edition,
                new PositionsList(), null);
        ActivityDispatcher.showStationsListAcivity(this, data);
	}

	public void cancelWaitDialog()
	{
		// Unlike dismiss, cancel also runs the dialog's cancel listener, if one is set.
		mWaitDialog.cancel();
	}
	
	public void dismissWaitDialog()
	{
		mWaitDialog.dismiss();
	}

    /**
     * Android builds a managed dialog only on the first showDialog for an id and reuses it after
     * that. The fields keep these instances so localizationComplete can close the no-providers
     * dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog result;
        switch (id)
        {
        case GPS_NO_PROVIDERS_DIALOG:
            mNoGpsProvidersDialog = new CustomDialog.Builder(this).setTitle(R.string.alert_dialog_no_gps_providers)
                    .setPositiveButton(R.string.alert_dialog_settings, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            // Opens the system location source settings so the user can turn on a
                            // provider.
                            Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(i, 123456);
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            dialog.dismiss();
                            // The negative button closes the dialog and carries on with a null
                            // position, so the search still runs on the form addresses.
                            localizationComplete(null);
                        }
                    }).create(R.layout.custom_yes_no_dialog);
            result = mNoGpsProvidersDialog;
            break;
        case GPS_NO_NETWORK_PROVIDER_DIALOG:
            mNoNetworkProviderDialog = new CustomDialog.Builder(this).setTitle(R.string.alert_dialog_no_network_provider)
                    .setPositiveButton(R.string.alert_dialog_settings, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(i, 123456);
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            // Unlike the no-providers dialog, OK here only closes the dialog and
                            // does not continue the search.
                            dialog.dismiss();
                        }
                    }).create(R.layout.custom_empty_dialog);
            result = mNoNetworkProviderDialog;
            break;
        case NO_SEARCH_RESULT:
            result = new CustomDialog.Builder(this).setTitle(R.string.alert_dialog_no_serach_result)
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    }).setNeutralButton(R.string.alert_dialog_filters, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The filters screen gets a clone of the full state plus the current
                            // filters and search radius. This activity then finishes, so going
                            // back from the filters does not return to it.
                            OrlenMapActivityData newAD = mData.clone();
                            FiltersActivityData data = new FiltersActivityData(newAD.getStations(), newAD.getFormData(),
                                    newAD.getMyPosition(), newAD.getSearchPosition(), newAD.getState(),
                                    newAD.getAdditionalPositions(), newAD.getRoute(),
                                    FilterManager.getInstance().getAllFilters(),
                                    FilterManager.getInstance().getStationSearchRadius());
                            ActivityDispatcher.showFilterActivity(GasStationsBaseListActivity.this, data);
                            dialog.dismiss();
                            GasStationsBaseListActivity.this.finish();
                        }
                    }).create(R.layout.custom_empty_dialog);
            break;
        default:
            // Any other id goes to the default ListActivity handling.
            result = super.onCreateDialog(id);
        }

        return result;
    }
}
