/*
 * Shows stations found by a search. onCreate reads the screen data from ActivityDataStack and
 * opens the panels. getStations then either reuses stations already held in that data or downloads
 * them. The download goes by route, by the first form address, or by the own position. The list
 * puts a separator label before the first station beyond the filter's search radius.
 */
package pl.milania.ui.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import pl.milania.R;
import pl.milania.common.Position;
import pl.milania.common.exceptions.OrlenMobileException;
import pl.milania.common.helpers.ActivityDataStack;
import pl.milania.common.helpers.LocaleSwitcher;
import pl.milania.common.ui.CustomProgressDialog;
import pl.milania.common.ui.GasStationListAdapter;
import pl.milania.common.ui.Item;
import pl.milania.common.ui.StationListItemType;
import pl.milania.models.StationDescription;
import pl.milania.models.filters.FilterManager;
import pl.milania.ui.views.panels.PanelsManager;

public class GasStationsListActivity extends GasStationsBaseListActivity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		LocaleSwitcher.switchAppLocale(this, sp);
		
		mActlang = getResources().getConfiguration().locale.getLanguage();
		
		super.onCreate(savedInstanceState);
		
		

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.station_list_view);
		mRootLayout = (RelativeLayout)findViewById(R.id.rlRootLayout);
			
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View emptyView = inflater.inflate(R.layout.empty_stations_list, null);
		getListView().setEmptyView(emptyView);

		// Uses the base controller, whose location lookup may show the no-GPS notice.
		mController = new GasStationsBaseListController();
		mController.initialize(this, this);
		
		mWaitDialog = new CustomProgressDialog(this, mController);
		mWaitDialog.setMessage(getString(R.string.progressDialogMessage_Data));
		getListView().setEmptyView(findViewById(R.id.empty));
		
		
		mData = (GasStationsListActivityData) ActivityDataStack.getInstance().peek();
		mAdapter = new GasStationListAdapter(this, mData);


		setListAdapter(mAdapter);

		createPanels(PanelsManager.PanelsMode.List);

		switch(mData.getState())
		{
		case Edition:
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

		getStations();
	}

	@Override
	protected void buildStationsList(StationDescription[] stations) {

		// Building a list marks the screen data as showing results.
		mData.setState(SearchActivityData.ActivityState.Results);
		boolean separated = false;
		int i=0;
		if (stations != null) {

			// The radius is in kilometres and is converted to metres. With radius 5, that is 5000;
			// if the stations come at 1200, 4800 and 6300 metres, the label goes before the 6300
			// station. No label is added when the first station is already beyond the radius (i is
			// 0).
			int radiusInMeters= FilterManager.getInstance().getStationSearchRadius()*1000;
			for (StationDescription station:stations) {
				if (station.getDistance() > radiusInMeters && !separated) {
					separated = true;
					//FURTHER STATIONS LABEL
					if (i != 0)
						mAdapter.addItem(new Item<String>(getResources().getString(R.string.stationListLabel_furtherStations), StationListItemType.SEPARATOR_ITEM));
					mAdapter.addItem(new Item<StationDescription>(station, StationListItemType.DATA_ITEM));
				}
				else {
					mAdapter.addItem(new Item<StationDescription>(station, StationListItemType.DATA_ITEM));
				}
				++i;
			}
		}

		mAdapter.notifyDataSetChanged();
	}


	@Override
	protected void getStations()
	{

		// Stations already held in the screen data are shown without a new download.
		if (mData.getStations().size() == 0) {
			int nonEmptyCount = mData.getFormData().getNonEmptyAddressesCount();
			mWaitDialog.setMessage(getString(R.string.progressDialogMessage_Data));

			// With no filled addresses, stations around the own position are downloaded only if
			// that position is known; otherwise nothing happens.
			if (nonEmptyCount == 0) {
				if (mData.getMyPosition() != null)
					mController.downloadStationsByPoints(mData.getMyPosition());
			} else {
				// More than one form entry plus a stored route downloads along the route.
				if (mData.getFormData().size() > 1 && mData.hasRoute()) {
					mController.downloadStationsByRoute(mData.getRoute());
				} else {
					Position pos = mData.getMyPosition();
					
					try {
						// The first address's position replaces the own position; if it throws,
						// the own position is used.
						pos = mData.mFormData.get(0).getPosition();
					} catch (OrlenMobileException e1) {
					}
					
					mController.downloadStationsByPoints(pos);
				}
			}
		} else {
			buildStationsList(mData.getStations().getStationsArray());
		}
	}

	@Override
	public void onBackPressed()
	{
		// Pops the data that onCreate peeked, before the activity closes.
		ActivityDataStack.getInstance().pop();
		super.onBackPressed();
	}
	
	@Override
	protected void noStationsHandle() {
		// Shows the no-search-result dialog and stops the progress indicator.
		showDialog(NO_SEARCH_RESULT);
		stopProgress();
	}
}
