package pl.milania.ui.views.panels;

/**
 * Ids matched against ControlPanel.getType by PanelsManager.showPanel to choose which panel to
 * display.
 */
public enum PanelTypeId {
	SearchView,   //first view in search panel
	SearchEdit,   //address edit in search panel
	RouteView,    //display route (list of routepoints) in route panel
	RouteCreate,  //first view in route panel, with possiblity to add new points and establish route
	RouteModify   //route modification
}
