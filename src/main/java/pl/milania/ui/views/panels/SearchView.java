/*
 * Shows the read-only top bar for searching around a single point. The field displays the first
 * form entry's readable text. Tapping it resets the form to one empty entry and switches the
 * panels manager to the search edit panel. On each show the list/map toggle is rebound for the
 * mode and the filter button is hidden in Favorites mode. The filter and home handlers are built
 * as in the route panel. The nested INewSearchStartListener declares a callback that takes the
 * position a new search should start from.
 */
package pl.milania.ui.views.panels;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.milania.R;
import pl.milania.common.Position;
import pl.milania.common.PositionsList;
import pl.milania.common.helpers.ActivityDispatcher;
import pl.milania.common.helpers.ISearchPanelListener;
import pl.milania.common.helpers.LocaleSwitcher;
import pl.milania.models.ExtendedAddress;
import pl.milania.models.ExtendedAddressesList;
import pl.milania.models.StationDescriptionsList;
import pl.milania.models.filters.FilterManager;
import pl.milania.ui.views.FiltersActivityData;
import pl.milania.ui.views.GasStationsListActivityData;
import pl.milania.ui.views.OrlenMapActivity;
import pl.milania.ui.views.OrlenMapActivity.MapRunMode;
import pl.milania.ui.views.OrlenMapActivityData;
import pl.milania.ui.views.SearchActivityData.ActivityState;
import pl.milania.ui.views.panels.PanelsManager.PanelsMode;

public class SearchView extends ControlPanel {

	/**
	 * Listener dla startu nowej lokalizcaji filtra
	 *
	 */
	public interface INewSearchStartListener {
		/**
		 * Receives the position that a new search should start from.
		 */
		public void startNewSearch(Position newPos);
	}

	private LinearLayout mTopPointView;
	/**
	 * Declared as TextView but filled with an EditText from the layout; only setText and clicks
	 * are used.
	 */
	private TextView mSearchEdit;
	
	
	protected SearchView(Context context, ViewGroup parent, PanelsManager panelsManager, ISearchPanelListener panelListener,
			OrlenMapActivityData activityData, INewSearchStartListener searchStarter) {
		super(context, parent, panelsManager, panelListener, activityData);
        // Reads the chosen language from default shared preferences and falls back to
        // LocaleSwitcher's default language when it is not set.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		this.lang = sharedPreferences.getString("SETT_chooseLanguage", LocaleSwitcher.getDefaultLanguage());
	}

	private String lang = "";
	@Override
	protected void onShow(PanelsMode mode) {
		// The field is cleared first, so an empty form shows empty text rather than the previous
		// address.
		mAddressesList = mActivityData.getFormData();
		mSearchEdit.setText("");
		if(mAddressesList.size() >= 1)
			mSearchEdit.setText(mAddressesList.get(0).getReadableAddress());
		

    	ImageButton stationsList =(ImageButton)mTopPointView.findViewById(R.id.ibSearchNearList);
    	// In Map mode the toggle shows a list icon and opens the station list; otherwise it shows
    	// a map icon and opens the map in MapFromList mode.
    	if(mode == PanelsManager.PanelsMode.Map) {
    		//pokaż ikonę listy
			stationsList.setBackgroundResource(R.drawable.panel_list_background);
			stationsList.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//pokaz ekran z listą stacji
					OrlenMapActivityData newAD = mActivityData.clone();
					// The state is forced to Results, while the filter handler below keeps the
					// current state from getState().
					GasStationsListActivityData data = new GasStationsListActivityData(newAD.getStations(),newAD.getFormData(), newAD.getMyPosition(),
							newAD.getSearchPosition(), ActivityState.Results, newAD.getAdditionalPositions(), newAD.getRoute());
					ActivityDispatcher.showStationsListAcivity(mContext, data);
				}
			});
		} else {
			//ikona mapy
			stationsList.setBackgroundResource(R.drawable.panel_map_background);
			stationsList.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//pokaz ekran z mapą
					OrlenMapActivityData newAD = mActivityData.clone();
					OrlenMapActivityData data = new OrlenMapActivityData(newAD.getStations(),newAD.getFormData(), newAD.getMyPosition(),
							newAD.getSearchPosition(), ActivityState.Results, newAD.getAdditionalPositions(), newAD.getRoute());
					ActivityDispatcher.showMapActivity(mContext,data, OrlenMapActivity.MapRunMode.MapFromList);
					
				}
			});
		}

		if(mode == PanelsManager.PanelsMode.Favorites) {
				
		}
		//ukrywam filtry w zakładce ulubionych
        ImageButton filterStart =(ImageButton)mTopPointView.findViewById(R.id.ibSearchNearFilter);
    	// GONE also removes the button's space from the layout, unlike the route panel, which only
    	// disables its filter.
    	if(mode == PanelsManager.PanelsMode.Favorites) {
    		filterStart.setVisibility(View.GONE);
    	} else {
    		filterStart.setVisibility(View.VISIBLE);
    	}
	}

	@Override
	protected View createMainView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflating into mParent returns the parent, so the header root is looked up by id on the
        // next line.
        inflater.inflate(R.layout.stations_top_view_1, mParent);
        mTopPointView = (LinearLayout) mParent.findViewById(R.id.llTopView);
        
        //event dla ikony filtry 
        ImageButton filterStart =(ImageButton)mTopPointView.findViewById(R.id.ibSearchNearFilter);
        filterStart.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//pokaz ekran z filtrami
				OrlenMapActivityData newAD = mActivityData.clone();
				// The filter request is built from a clone of mActivityData plus the filter
				// manager's filters and search radius.
				FiltersActivityData data = new FiltersActivityData(newAD.getStations(),newAD.getFormData(), newAD.getMyPosition(),
						newAD.getSearchPosition(), newAD.getState(), newAD.getAdditionalPositions(), newAD.getRoute(),
						FilterManager.getInstance().getAllFilters(), FilterManager.getInstance().getStationSearchRadius());
				ActivityDispatcher.showFilterActivity(mContext, data);
				
			}
		});
        mSearchEdit = (EditText)mTopPointView.findViewById(R.id.etSearchLocation);
        mSearchEdit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Resets this panel's form to a single empty entry before the search edit panel
				// takes over.
				mAddressesList.clear();
				mAddressesList.add(ExtendedAddress.createEmptyAddress());
				mPanelsManager.activateSearchEditPanel();
				mPanelListener.hideStationMark();
			}
		});
        
        //ikona home
        ImageButton home = (ImageButton)mTopPointView.findViewById(R.id.ibHomeButton);
		// Builds a blank start state: no stations, one empty address, null positions and route,
		// state Results. It then opens the map in Start mode.
		home.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//go to home
				ExtendedAddressesList addressesList = new ExtendedAddressesList();
				StationDescriptionsList stations = new StationDescriptionsList();
				ExtendedAddressesList form = new ExtendedAddressesList();
				Position my = null;
				Position start = null;
				form.add(ExtendedAddress.createEmptyAddress());
				addressesList.add(ExtendedAddress.createEmptyAddress());

				ActivityDispatcher.showMapActivity(mContext, new OrlenMapActivityData(stations, addressesList,
						my, start, ActivityState.Results, new PositionsList(), null), MapRunMode.Start);
			}
		});
        
		
        return mTopPointView;
	}

	@Override
	public PanelTypeId getType() {
		return PanelTypeId.SearchView;
	}

	@Override
	protected void onHide() {

	}

}
