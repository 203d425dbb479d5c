/*
 * Reorder panel for route points. A draggable list shows each form address by its label; a drop
 * moves an entry and a tap removes it. On show, the adapter holds the list that getFormData
 * returned, so edits change that list directly; on hide, it is given an empty list instead. After
 * a removal, and on the finish button, the next panel is chosen by how many points remain.
 */
package pl.milania.ui.views.panels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import pl.milania.R;
import pl.milania.common.Position;
import pl.milania.common.PositionsList;
import pl.milania.common.helpers.ActivityDispatcher;
import pl.milania.common.helpers.ISearchPanelListener;
import pl.milania.common.ui.DraggableListView;
import pl.milania.models.ExtendedAddress;
import pl.milania.models.ExtendedAddressesList;
import pl.milania.models.StationDescriptionsList;
import pl.milania.ui.views.OrlenMapActivity;
import pl.milania.ui.views.OrlenMapActivityData;
import pl.milania.ui.views.SearchActivityData;

public class RouteModify extends ControlPanel {
	
	/**
	 * Assigned in createMainView during the base constructor; onShow and onHide rely on it being
	 * set.
	 */
	private VIAEditAdapter mDragableAdapter;

	
	public RouteModify(Context context, ViewGroup parentView,
			PanelsManager pManager, ISearchPanelListener pListener,
			OrlenMapActivityData activityData) {
		super(context, parentView, pManager, pListener, activityData);
	}

	@Override
	protected void onShow(PanelsManager.PanelsMode mode) {
		mAddressesList = mActivityData.getFormData();
		// The adapter keeps this same list object, so drags and removals act on it.
		mDragableAdapter.setAddreses(mAddressesList);
		mDragableAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onHide() {
		// Detaches the adapter from the form list while the panel is hidden.
		mDragableAdapter.setAddreses(new ExtendedAddressesList());
		mDragableAdapter.notifyDataSetChanged();
	}

	@Override
	protected View createMainView() {
		 final View mainView = LayoutInflater.from(mContext).inflate(R.layout.stations_route_top_view_3, null);
		 mParent.addView(mainView);
		 
		 DraggableListView listView = (DraggableListView) mainView.findViewById(R.id.dlvRouteViaList);
		 mDragableAdapter = new VIAEditAdapter(mContext);
		 listView.setAdapter(mDragableAdapter);
		 
		 listView.setDropListener(new DraggableListView.DropListener() {
			 public void drop(int from, int to) {
				 // Moves the dragged entry, then redraws the list.
				 mDragableAdapter.replaceItems(from, to);
				 mDragableAdapter.notifyDataSetChanged();	
			 }
		 });
		 
		 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				 // Tapping a row removes that point.
				 mDragableAdapter.remove(position);
				 mDragableAdapter.notifyDataSetChanged();				 
				 
				 // With no points left it returns to the search view, and with one left to
				 // single-address editing; with two or more it stays on this panel.
				 if(mDragableAdapter.getCount() == 0) {
					 mPanelsManager.activateSearchViewPanel();
				 }
				 else if(mDragableAdapter.getCount() == 1) {
					 mPanelsManager.activateSearchEditPanel();
				 }
			 }			   
		 });
		 
		 ImageButton editionFinished = (ImageButton) mainView.findViewById(R.id.ibEdidionFinished);
		 editionFinished.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
					// Two or more points return to route creation; one or none go to address
					// editing.
					if(mDragableAdapter.getCount() > 1)	{
						mPanelsManager.activateRouteEditPanel();
					}
					else {
						mPanelsManager.activateSearchEditPanel();
					}
				}
			});
		 
		 // Nothing is shown yet, because the items stay empty until onShow.
		 mDragableAdapter.notifyDataSetChanged();
		 
		 ImageButton home = (ImageButton) mainView.findViewById(R.id.ibHomeButton);
		 home.setOnClickListener( new View.OnClickListener() {
			 public void onClick(View v) {
				// Calls showMapActivity with fresh data holding one empty address, as the route
				// creation panel's home button does.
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
			 // Consumes touches on the panel's background.
			 public boolean onTouch(View v, MotionEvent event){
				 // do nothing
				 return true;
			 }
		 });
		 
		 return mainView;		
	}

	@Override
	public PanelTypeId getType() {
		return PanelTypeId.RouteModify;
	}
	
	/**
	 * List adapter over an ExtendedAddressesList; the count, items and removals all act on mItems
	 * directly.
	 */
	class VIAEditAdapter extends BaseAdapter {
		ExtendedAddressesList mItems = null;
		LayoutInflater mInflater = null;
		Context mContext;

		public VIAEditAdapter(Context context) {
			mContext = context;
			mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mItems = new ExtendedAddressesList();
		}
		
		public void setAddreses(ExtendedAddressesList list) {
			mItems = list;
		}
		
		public void addAddress(ExtendedAddress address) {
			mItems.add(address);
		}
		
		public void addAddresses(ExtendedAddressesList addresses) {
			mItems.addAll(addresses);
		}
		
		public void remove(int position) {
			mItems.remove(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on each call and fills its text field with the address label.
			LinearLayout layout = (LinearLayout)mInflater.inflate(R.layout.route_edit_item, null);
			EditText nameVIAPoint = (EditText)layout.findViewById(R.id.etVIAPointName);
			ExtendedAddress address = getItem(position);
			String name = address.getLabel();
			nameVIAPoint.setText(name);
			return layout;
		}
		
		// moves the item at item1 to position item2
		void replaceItems(int item1, int item2) {
			// With [A, B, C], replaceItems(0, 2) removes A to give [B, C], then inserts it at 2 to
			// give [B, C, A].
			ExtendedAddress it1 = mItems.get(item1);
			mItems.remove(item1);
			mItems.add(item2, it1);
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public ExtendedAddress getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the current position, so it changes when items move.
			return position;
		}		
	}

}
