/*
 * Turns an options-menu selection into the screen it opens and returns whether the item was
 * recognised. Every call builds fresh, empty screen data: an empty station description list, no
 * start or map-centre position, an empty positions list and a null last argument. The selected
 * branch then adds empty address slots as needed and hands the data to ActivityDispatcher, which
 * pushes it onto ActivityDataStack before starting the screen.
 */
package pl.milania.common.helpers;

import android.content.Context;
import android.view.MenuItem;

import pl.milania.R;
import pl.milania.common.Position;
import pl.milania.common.PositionsList;
import pl.milania.models.ExtendedAddress;
import pl.milania.models.ExtendedAddressesList;
import pl.milania.models.StationDescriptionsList;
import pl.milania.ui.views.BaseActivityData;
import pl.milania.ui.views.GasStationsFavoritesListActivityData;
import pl.milania.ui.views.OrlenMapActivity.MapRunMode;
import pl.milania.ui.views.OrlenMapActivityData;
import pl.milania.ui.views.SearchActivityData.ActivityState;

public class MenuItemSelectionHendler {

    public static boolean handle(MenuItem item, Context callerContext) {

        // Starts as true; only the default branch clears it.
        boolean result = true;

        ExtendedAddressesList startAddresses = new ExtendedAddressesList();
        StationDescriptionsList stationDescriptionsList = new StationDescriptionsList();

        ExtendedAddressesList searchAddresses = new ExtendedAddressesList();
        searchAddresses.add(ExtendedAddress.createEmptyAddress());

        // Both positions stay null for every screen opened here.
        Position start = null;
        Position mapCenter = null;
        
        switch (item.getItemId()) {

        case R.id.menu_option_nearest:

            // One empty address slot; the map opens in Results state with the Start run mode.
            startAddresses.add(ExtendedAddress.createEmptyAddress());

            ActivityDispatcher
                    .showMapActivity(
                            callerContext,
                            new OrlenMapActivityData(
                                    stationDescriptionsList, startAddresses,
                                    start, mapCenter, ActivityState.Results,
                                    new PositionsList(),
                                    null), MapRunMode.Start);
            break;

        case R.id.menu_option_route:

            // Two empty address slots; the map opens in Edition state with the
            // NawigationToFromStation run mode.
            startAddresses.add(ExtendedAddress.createEmptyAddress());
            startAddresses.add(ExtendedAddress.createEmptyAddress());

            
            ActivityDispatcher
            .showMapActivity(
                    callerContext,
                    new OrlenMapActivityData(
                            stationDescriptionsList, startAddresses,
                            start, mapCenter, ActivityState.Edition,
                            new PositionsList(),
                            null), MapRunMode.NawigationToFromStation);
            
            break;

        case R.id.menu_option_favorites:
            // No branch adds to startAddresses before this point, so the favourites screen gets an
            // empty address list.
            ActivityDispatcher
                    .showFavoritesAcivity(
                            callerContext,
                            new GasStationsFavoritesListActivityData(
                                    stationDescriptionsList, startAddresses,
                                    start, mapCenter, ActivityState.Results,
                                    new PositionsList(),
                                    null));
            break;

        case R.id.menu_option_settings:

            // With onlyReload false, the settings screen goes through showActivity, so this empty
            // BaseActivityData is pushed onto the stack.
            ActivityDispatcher.showSettingsAcivity(callerContext,
                    new BaseActivityData(), false);
            break;

        default:
            // An unknown item id returns false, leaving the caller to handle it.
            result = false;
        }

        return result;
    }

}
