/*
 * Adds nothing to the base list controller; the constructor only calls super.
 */
package pl.milania.ui.views;

public class GasStationsListController extends GasStationsBaseListController {

    public GasStationsListController()
    {
    	super();
    }
}
