/*
 * Owns the five panels of the map screen and keeps at most one of them visible. showPanel hides
 * every visible panel, then shows the one of the requested type, passing the stored mode. The
 * active panel is the first visible one in the list. Type, size, focus and ambiguous-geocoding
 * calls all go through it, each with a quiet fallback when none is visible. constructPanels must
 * run before any of these, since the list starts empty.
 */
package pl.milania.ui.views.panels;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;

import pl.milania.common.exceptions.OrlenMobileException;
import pl.milania.common.helpers.Consts.ERRORS;
import pl.milania.common.helpers.IAmbigousGeocodingListener;
import pl.milania.common.helpers.ISearchPanelListener;
import pl.milania.models.ExtendedAddressesList;
import pl.milania.ui.views.OrlenMapActivityData;

public class PanelsManager implements IAmbigousGeocodingListener {
	/**
	 * Filled by constructPanels in the order SearchView, SearchEdit, RouteView, RouteCreate,
	 * RouteModify; getActive scans in this order.
	 */
	ArrayList<ControlPanel> mPanels = new ArrayList<ControlPanel>(5);
	PanelsMode mMode;
	/**
	 * Return id of currently active panel
	 */
	public PanelTypeId getActivePanelType() {
		PanelTypeId type;
		try {
			ControlPanel cp = getActive();
	    	type = cp.getType();
		} catch (OrlenMobileException e) {
			// When no panel is visible, the search view type is reported.
			type = PanelTypeId.SearchView;
		}
	    
	    return type;
	}
	
	public void requestFocusOnPanelItemList(int emptyIndex) {
		try {
			ControlPanel cp = getActive();
			cp.requestItemListFocus(emptyIndex);
		} catch (OrlenMobileException e) {}
	}
	
	@Override
	public void ambigousGeocoding(int index,ExtendedAddressesList potentialAddresses) {
		try {
			ControlPanel cp = getActive();
			// Only panels that handle ambiguous results receive them; with no visible panel, or
			// one that doesn't implement the listener, the candidates are dropped.
			if (cp instanceof IAmbigousGeocodingListener)
				((IAmbigousGeocodingListener)cp).ambigousGeocoding(index,potentialAddresses);
		} catch (OrlenMobileException e) {}
	}

	/**
	 * Construct all possible panels for given activity
	 */
	public void constructPanels(Context context, ViewGroup mainView, ISearchPanelListener listener, OrlenMapActivityData activityData, SearchView.INewSearchStartListener searchStarter) {
		addPanel( new SearchView(context,mainView,this,listener,activityData,searchStarter));
		addPanel( new SearchEdit(context,mainView,this,listener,activityData));
		addPanel( new RouteView(context,mainView,this,listener,activityData));
	    addPanel( new RouteCreate(context,mainView,this,listener,activityData));
		addPanel( new RouteModify(context,mainView,this,listener,activityData));
		
 	    // active panel
	    ExtendedAddressesList addressesList = activityData.getFormData();
		// Two or more form addresses, e.g. a start and a destination, open the route creation
		// panel; one or none open the search view.
		if (addressesList.size() >= 2)
			activateRouteEditPanel();
		else
			activateSearchViewPanel();
	}
	
	private void addPanel(ControlPanel panel) {
		mPanels.add(panel);
	}
	
	public PanelsManager(PanelsMode mode) {
		mMode = mode;
	}
	
	/**
	 * Display defined panel at the top of map
	 * @param panelId id of panel to display
	 */
	public void showPanel(PanelTypeId panelId) {
		// Hides every panel first, so only the requested one is left visible and getActive finds
		// it.
		for(ControlPanel panel : mPanels) {
			if(panel.isVisible())
				panel.hide();
		}

		for(ControlPanel panel : mPanels) {
			PanelTypeId id = panel.getType();
			// compareTo returns 0 only for the same enum constant.
			if(id.compareTo(panelId) == 0) {
				panel.show(mMode);
			}
		}
	}

	/**
	 * Return currently active control panel
	 */
	private ControlPanel getActive() throws OrlenMobileException {
		for(ControlPanel panel : mPanels) {
			if(panel.isVisible())
				return panel;
		}
		
		// no panel is visible
		throw new OrlenMobileException(ERRORS.NO_ACTIVE_PANEL);
	}

	public void activateSearchViewPanel() {
		showPanel(PanelTypeId.SearchView);
	}
	
	public void activateSearchEditPanel() {
		showPanel(PanelTypeId.SearchEdit);
	}
	
	public void activateRouteEditPanel() {
		showPanel(PanelTypeId.RouteCreate);
	}
	
	public void activateRouteViewPanel() {
		showPanel(PanelTypeId.RouteView);
	}
	
	/**
	 * Route results (two or more addresses) show RouteView, other results SearchView.
	 */
	public void activateResultsPanel(ExtendedAddressesList addresses) {
		if (addresses.size() < 2)
			activateSearchViewPanel();
		else
			activateRouteViewPanel();
	}

	public void activateRouteModifyPanel() {
		showPanel(PanelTypeId.RouteModify);
	}

	public ControlPanel.PanelSize getActivePanelSize() {
		ControlPanel.PanelSize size;
		try {
			ControlPanel cp = getActive();
			size = cp.getSize();
		} catch (OrlenMobileException e) {
			// With no visible panel, the size is 0 by 0.
			size = new ControlPanel.PanelSize();
		}
		
		return size;
	}

	public static enum PanelsMode{
		Map,
		List,
		Favorites
	}





}
