/*
 * Shows the saved favourite stations. onCreate reads the screen data from ActivityDataStack and
 * opens the panels. It then either asks for the location first or downloads the favourite station
 * ids through the favourites controller. Downloaded stations are stored in the screen data and
 * appended to the adapter, and a tap on a station opens its details screen.
 */
package pl.milania.ui.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import pl.milania.R;
import pl.milania.common.exceptions.OrlenMobileException;
import pl.milania.common.helpers.ActivityDataStack;
import pl.milania.common.helpers.ActivityDispatcher;
import pl.milania.common.helpers.LocaleSwitcher;
import pl.milania.common.ui.CustomProgressDialog;
import pl.milania.common.ui.FavouritesGasStationListAdapter;
import pl.milania.common.ui.Item;
import pl.milania.common.ui.StationListItemType;
import pl.milania.models.Favorites;
import pl.milania.models.StationDescription;
import pl.milania.ui.views.panels.PanelsManager;

public class GasStationsFavoritesListActivity extends GasStationsBaseListActivity {

	@Override
	public void startGettingLocation()
	{
		// Location lookup is the first step when the own position is unknown, so it opens the wait
		// dialog.
		mWaitDialog.setMessage(this.getString(R.string.progressDialogMessage_Stations));
		mWaitDialog.show();		
	}
	
	@Override
	public void startDistanceCalculation()
	{
		// Changes only the message, relying on the dialog already being open.
		mWaitDialog.setMessage(this.getString(R.string.progressDialogMessage_Stations));
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		Item<?> item = (Item<?>) getListAdapter().getItem(position);
		// Only station rows react; other item types are ignored.
		if(item.getType() == StationListItemType.DATA_ITEM)
		{
			int stationId= ((Item<StationDescription>) item).getData().getId();
			int distance= ((Item<StationDescription>) item).getData().getDistance();
			// The details data is built from a clone whose station list is emptied, plus the
			// tapped station's id and distance.
			ActivityData newData= mData.clone();
			newData.getStations().clear();
			GasStationDetailsActivityData data= new GasStationDetailsActivityData(newData.getStations(), newData.getFormData(), newData.getMyPosition(), newData.getSearchPosition(), stationId, distance);
			ActivityDispatcher.showStationFavouriteDetailsActivity(GasStationsFavoritesListActivity.this, data);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The stored locale is applied, and its language recorded, before super.onCreate builds
		// the screen.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		LocaleSwitcher.switchAppLocale(this, sp);
		mActlang = getResources().getConfiguration().locale.getLanguage();
		
		super.onCreate(savedInstanceState);
		
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.station_list_view);
		mRootLayout = (RelativeLayout)findViewById(R.id.rlRootLayout);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View emptyView = inflater.inflate(R.layout.empty_stations_list, null);
		getListView().setEmptyView(emptyView);
		
		mController = new GasStationsFavouritesListController();
		mController.initialize(this, this);
		
		mWaitDialog = new CustomProgressDialog(this, mController);
		mWaitDialog.setMessage(getString(R.string.progressDialogMessage_Data));

		// Replaces the inflated empty view set just above with the layout's own empty view.
		getListView().setEmptyView(findViewById(R.id.empty));
		// Peeked, not popped; onBackPressed pops it.
		mData = (GasStationsFavoritesListActivityData) ActivityDataStack.getInstance().peek();
		
		mAdapter = new FavouritesGasStationListAdapter(this, mData);		
		setListAdapter(mAdapter);	

		createPanels(PanelsManager.PanelsMode.Favorites);
		
		switch(mData.getState())
		{
		case Edition:
			// A form with fewer than two addresses opens the search edit panel, otherwise the
			// route edit panel.
			if (mData.getFormData().size() < 2) {
				mPanelsManager.activateSearchEditPanel();
			} else {
				mPanelsManager.activateRouteEditPanel();
			}
			break;

		case Results:
			mPanelsManager.activateResultsPanel(mData.getFormData());
			break;
		}
		
		
		
		// If reading the favourites fails, the list stays empty and the screen behaves as if there
		// were none.
		List<Integer> stationsId = new ArrayList<Integer>();
		try {
			stationsId = Favorites.getAll();
		} catch (OrlenMobileException e) {
			e.printStackTrace();
		}
		if (stationsId.size() <= 0)
			getStations();
		
		// With favourites and no own position, the location is requested first; in every other
		// case the stations are requested directly.
		if (mData.getMyPosition() == null && stationsId.size() > 0)
			getCurrentLocation(null);
		else
			getStations();
	}
	
	@Override
	protected void buildStationsList(StationDescription[] stations) {
		// The stations are saved in the screen data, then appended to the adapter items; a null
		// array adds no rows.
		mData.getStations().updateStations(stations);	
		if (stations != null) {
			for (StationDescription station:stations) {			
				mAdapter.addItem(new Item<StationDescription>(station, StationListItemType.DATA_ITEM));
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void getStations() {
		
		List<Integer> stationsId;
		try {
			stationsId = Favorites.getAll();
		} catch (OrlenMobileException e) {
			// If the favourites cannot be read, nothing is downloaded and no error is shown.
			return;
		}
		
		if (stationsId.size() > 0) {
			// The list is copied into an array for the controller's varargs call.
			Integer[] ids = new Integer[stationsId.size()];	
			stationsId.toArray(ids);

			mWaitDialog.setMessage(getString(R.string.progressDialogMessage_Data));
			mController.getFavoritesStations(ids);
		}
	}
		
	@Override
	public void onBackPressed() {
		// Pops the data that onCreate peeked, before the activity closes.
		ActivityDataStack.getInstance().pop();
		super.onBackPressed();
	}

	/**
	 * Left empty, so no no-result dialog or progress stop comes from this class.
	 */
	@Override
	protected void noStationsHandle() {
		
	}	
}
