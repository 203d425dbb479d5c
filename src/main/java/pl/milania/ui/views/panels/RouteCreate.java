/*
 * Route creation panel. A VIAList backed by the form addresses shows the start, destination and
 * via points. The user can add a point before the destination, fill the focused point with the
 * current location, open the reorder panel, or ask the listener to search for the route. Ambiguous
 * geocoding results for one point appear as a hint list; picking a hint replaces that point and
 * repeats the search. The hint state is cleared by hideHints before most button actions.
 */
package pl.milania.ui.views.panels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import java.util.ArrayList;

import pl.milania.OrlenMobileApplication;
import pl.milania.R;
import pl.milania.common.Position;
import pl.milania.common.PositionsList;
import pl.milania.common.helpers.ActivityDispatcher;
import pl.milania.common.helpers.IAmbigousGeocodingListener;
import pl.milania.common.helpers.ICustomLocationListener;
import pl.milania.common.helpers.ISearchPanelListener;
import pl.milania.common.ui.VIAList;
import pl.milania.models.ExtendedAddress;
import pl.milania.models.ExtendedAddressesList;
import pl.milania.models.MyLocationAddress;
import pl.milania.models.StationDescriptionsList;
import pl.milania.ui.views.OrlenMapActivity;
import pl.milania.ui.views.OrlenMapActivityData;
import pl.milania.ui.views.SearchActivityData;

public class RouteCreate extends ControlPanel implements IAmbigousGeocodingListener,ICustomLocationListener   {
	
	private ListView mHintsListView;
	private LinearLayout mHintsView;
	private ExtendedAddressesList mHintAddresses;
	/**
	 * Index in mAddressesList of the point the hints belong to, or -1 when no hints are set.
	 */
	private int mAmbigousIndex;
	
	private ImageButton mNewPoint;
	
	private VIAList mVIAList;
		
	protected RouteCreate(Context context, ViewGroup parentView, PanelsManager pManager, ISearchPanelListener pListener, OrlenMapActivityData activityData)	{
		super(context, parentView,pManager,pListener,activityData);
		// Runs after createMainView, so the hint view already exists and gets hidden.
		hideHints();
	}
	
	public void hideHints() {
		mHintAddresses = null;
		// The -1 makes a later hint click do nothing but hide the hints.
		mAmbigousIndex = -1;
		if (mHintsView != null)
			mHintsView.setVisibility(View.GONE);
	}

	@Override
	public PanelTypeId getType() {
		return PanelTypeId.RouteCreate;
	}

	@Override
	protected void onShow(PanelsManager.PanelsMode mode) {
		// Reloaded on each show so the panel works on the current form data.
		mAddressesList = mActivityData.getFormData();
		
		// A route needs at least a start and a destination, so a single address gets one empty
		// point added.
		while(mAddressesList.size() < 2)
			mAddressesList.add(ExtendedAddress.createEmptyAddress());
		mVIAList.update();
		// The button is only enabled here; the add handler disables it once the list reaches
		// MAX_VIA_POINTS.
		if (mNewPoint != null && mAddressesList.size() < OrlenMobileApplication.MAX_VIA_POINTS)
			mNewPoint.setEnabled(true);
		if (mAddressesList.size() > 0) {
			// Focus goes to the first empty point, or to the first point when none is empty.
			int focus = mAddressesList.getFirstEmptyIndex();
			if (focus < 0) focus = 0;
			requestItemListFocus(focus);
		}
	}

	@Override
	protected void onHide() {}
	
	private void determineRoute() {
		hideHints();
		mPanelListener.search(mAddressesList);
	}
	
	
	@Override
	protected View createMainView() {
		
		final View mainView = LayoutInflater.from(mContext).inflate(R.layout.stations_route_top_view_2, null);
		mParent.addView(mainView);
		
		// Built from the list the base constructor set before calling createMainView.
		mVIAList = new VIAList(mContext,mAddressesList,this);
		ScrollView scroolview = (ScrollView)mainView.findViewById(R.id.svVIALIST);
		scroolview.addView(mVIAList.getView());
		
		ImageButton determineRoute = (ImageButton)mainView.findViewById(R.id.ibDetermineRoute);
		determineRoute.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				hideHints();
				determineRoute();
			}
		});
		
		mNewPoint = (ImageButton)mainView.findViewById(R.id.ibAddNewPoint);
		mNewPoint.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				hideHints();
			 	if (mAddressesList.size() < OrlenMobileApplication.MAX_VIA_POINTS) {
			 		// insert the new point before the destination
			 		int index = mAddressesList.size()-1;
					// Keeps the index valid when the list is empty.
					if (index < 0) index = 0;
			 		mAddressesList.add(index, ExtendedAddress.createEmptyAddress());
			 		mVIAList.update();
					requestItemListFocus(index);
					
					// Reaching the limit disables the button until onShow finds room again.
					if(mAddressesList.size() == OrlenMobileApplication.MAX_VIA_POINTS)
						mNewPoint.setEnabled(false);
			 	}
			}
		});
		
		ImageButton modifyVIAPoints = (ImageButton)mainView.findViewById(R.id.ibModifyViaPoints);
		modifyVIAPoints.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				hideHints();
				// Hides the soft keyboard before switching to the reorder panel.
				InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mainView.getWindowToken(),0);
				mPanelsManager.activateRouteModifyPanel();
			}
		});
		
		ImageButton myLocation = (ImageButton)mainView.findViewById(R.id.ibMyLocation);
		myLocation.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				hideHints();
		 		// This panel is the location listener, so the result arrives in
		 		// localizationComplete.
		 		mPanelListener.getCurrentLocation(RouteCreate.this);
			}
		});
		
		//creating hints 
		mHintsListView = (ListView)mainView.findViewById(R.id.lvHintsList);
		// Starts with an empty adapter; ambigousGeocoding swaps in one that holds the candidates.
		mHintsListView.setAdapter(new ArrayAdapter<String>(mContext, R.layout.hint_item,  new ArrayList<String>() ));
		mHintsListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				// The row position indexes mHintAddresses; the click applies only while hints are
				// set and the position is in range.
				if(mHintAddresses != null && mHintAddresses.size() > position && mAmbigousIndex != -1) {
					mAddressesList.set(mAmbigousIndex, mHintAddresses.get(position));
					mVIAList.update();
					mPanelListener.search(mAddressesList);
				}
			
				hideHints();
			}
		});
		
		mHintsView = (LinearLayout)mainView.findViewById(R.id.didYouMeanLayout);
		hideHints();
		
		ImageButton home = (ImageButton)mainView.findViewById(R.id.ibHomeButton);
		home.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				// Calls showMapActivity with new data holding one empty address, in the results
				// state and start mode.
				ExtendedAddressesList addressesList = new ExtendedAddressesList();
				StationDescriptionsList stations = new StationDescriptionsList();
                ExtendedAddressesList form =  new ExtendedAddressesList();
                Position my = null;
                Position start = null;
				form.add(ExtendedAddress.createEmptyAddress());
				addressesList.add(ExtendedAddress.createEmptyAddress());
				ActivityDispatcher.showMapActivity(mContext,new OrlenMapActivityData(stations, addressesList, my, 
						start, SearchActivityData.ActivityState.Results, new PositionsList(), null), OrlenMapActivity.MapRunMode.Start);
			}
		});
		
		mainView.setOnTouchListener(new View.OnTouchListener(){
	        // Returning true consumes touches on the panel's background.
	        public boolean onTouch(View v, MotionEvent e){
	        	// do nothing
	            return true;
	        }
		});
		
		return mainView;
	}

	@Override
	public void requestItemListFocus(int emptyIndex) {
		mVIAList.requestFocus(emptyIndex);
	}
	
	@Override
	public void alertNoLocationProviders() {}

	@Override
	public void alertNoNetworkProvider() {}

	@Override
	public void localizationComplete(Position position) {
		MyLocationAddress addrExt = new MyLocationAddress(position);
		addrExt.setLabel(mContext.getResources().getString(R.string.current_localization));
		// The focused row gets the location. If no focused row is in range, e.g. -1, the list is
		// unchanged but still redrawn.
		int selected = mVIAList.getFocused();
		if(selected >= 0 && selected < mAddressesList.size()) {
			
			// Removing and then inserting at the same index replaces the point in place.
			mAddressesList.remove(selected);
			mAddressesList.add(selected,addrExt);
		}
		
		mVIAList.update();
	}

	@Override
	public void ambigousGeocoding(int index, ExtendedAddressesList potentialAddresses) {
		mHintAddresses = potentialAddresses;
		mAmbigousIndex = index;
		// Each call replaces the adapter with the readable strings of the new candidates.
		mHintsListView.setAdapter(new ArrayAdapter<String>(mContext, R.layout.hint_item, potentialAddresses.toReadableAddresesList()));
		mHintsView.setVisibility(View.VISIBLE);
	}

	public void hideStationMark() {
		mPanelListener.hideStationMark();
	}

	public void enterChoosen() {
		
	}

}
