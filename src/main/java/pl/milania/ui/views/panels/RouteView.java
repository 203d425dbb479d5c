/*
 * Shows the top bar for route mode. createMainView inflates the route header into the parent once
 * and wires the filter button, the search field and the home button. onShow runs on every display
 * and rebinds the list/map toggle and enables or disables the filter for the current panel mode,
 * so createMainView must run first. Most navigation handlers build a request from a clone of
 * mActivityData and hand it to ActivityDispatcher. The home button instead opens the map with
 * fresh, empty data, and tapping the search field hands over to the panels manager's route edit
 * panel.
 */
package pl.milania.ui.views.panels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import pl.milania.R;
import pl.milania.common.Position;
import pl.milania.common.PositionsList;
import pl.milania.common.helpers.ActivityDispatcher;
import pl.milania.common.helpers.ISearchPanelListener;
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

/**
 * Lista stacji widok dla punktów orientacyjnych na trasie 
 */
public class RouteView extends ControlPanel{

	/**
	 * Root of the inflated route header. createMainView sets it and onShow uses it to find the
	 * toggle and filter buttons.
	 */
	private View mTopPointView;
					
	protected RouteView(Context context, ViewGroup parent, PanelsManager panelsManager, ISearchPanelListener panelListener,
			OrlenMapActivityData activityData) {
		super(context, parent, panelsManager, panelListener, activityData);
	}

	@Override
	public PanelTypeId getType() {
		return PanelTypeId.RouteView;
	}
	
	@Override
	protected View createMainView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflating with a parent attaches the layout to mParent and returns the parent, not the
        // new root, so the header is found by id on the next line.
        inflater.inflate(R.layout.stations_route_top_view_1, mParent);
        mTopPointView = mParent.findViewById(R.id.llRouteTopView);
        
        //event dla ikony filtry 
        ImageButton filterStart =(ImageButton)mTopPointView.findViewById(R.id.ibRouteStationsFilter);
        filterStart.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//pokaz ekran z filtrami
				OrlenMapActivityData newAD = mActivityData.clone();
				FiltersActivityData data = new FiltersActivityData(newAD.getStations(),newAD.getFormData(), newAD.getMyPosition(),
						newAD.getSearchPosition(), newAD.getState(), newAD.getAdditionalPositions(), newAD.getRoute(),
						FilterManager.getInstance().getAllFilters(), FilterManager.getInstance().getStationSearchRadius());
				ActivityDispatcher.showFilterActivity(mContext, data);
				
			}
		});
        EditText searchView = (EditText)mTopPointView.findViewById(R.id.etSearchLocation);
        // The route points are not edited here; tapping the field only switches to the route edit
        // panel.
        searchView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//uruchom edycję point trasy
				mPanelsManager.activateRouteEditPanel();				
			}
		});
        
        //ikona home
        ImageButton home = (ImageButton)mTopPointView.findViewById(R.id.ibHomeButton);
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
	protected void onHide() {

	}

	@Override
	protected void onShow(PanelsMode mode) {
    	// The toggle is looked up and rebound on every show because its icon and target screen
    	// depend on the mode.
    	ImageButton stationsList =(ImageButton)mTopPointView.findViewById(R.id.ibRouteStationsList);
    	// In Map mode the button shows a list icon and opens the station list. In any other mode
    	// it shows a map icon and opens the map in MapFromList mode.
    	if(mode == PanelsManager.PanelsMode.Map) {
    		//pokaż ikonę listy
			stationsList.setBackgroundResource(R.drawable.list);
			stationsList.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//pokaz ekran z listą stacji
					OrlenMapActivityData newAD = mActivityData.clone();
					// The state is forced to Results whatever mActivityData holds, so the list
					// opens as a result screen.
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
          
        //wyłączam filtry w zakładce ulubionych
        ImageButton filterStart =(ImageButton)mTopPointView.findViewById(R.id.ibRouteStationsFilter);
    	// Favorites disables the filter button but keeps it visible; SearchView hides its filter
    	// button instead.
    	if(mode == PanelsManager.PanelsMode.Favorites) {
    		filterStart.setEnabled(false);
    	} else {
    		filterStart.setEnabled(true);
    	}
	}

}
