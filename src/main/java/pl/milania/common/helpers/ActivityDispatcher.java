package pl.milania.common.helpers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import pl.milania.common.helpers.Consts.BUNDLE_EXTRA_KEY;
import pl.milania.ui.views.BaseActivityData;
import pl.milania.ui.views.FiltersActivity;
import pl.milania.ui.views.FiltersActivityData;
import pl.milania.ui.views.GasStationDetailsActivity;
import pl.milania.ui.views.GasStationDetailsActivityData;
import pl.milania.ui.views.GasStationFavouriteDetailsActivity;
import pl.milania.ui.views.GasStationsFavoritesListActivity;
import pl.milania.ui.views.GasStationsFavoritesListActivityData;
import pl.milania.ui.views.GasStationsListActivity;
import pl.milania.ui.views.GasStationsListActivityData;
import pl.milania.ui.views.OrlenMapActivity;
import pl.milania.ui.views.OrlenMapActivity.MapRunMode;
import pl.milania.ui.views.OrlenMapActivityData;
import pl.milania.ui.views.SettingsActivity;
import pl.milania.ui.views.SettingsAppInfoActivity;

/**
 * Klasa uruchamiająca inne Activity
 */
public class ActivityDispatcher {

    /**
     * Metoda uruchamiająca ekran mapy z wybranego miejsca.
     * 
     * @param start
     *            Activity z którego ma zostać uruchomione mapa
     * @param mapMode
     *            Rodzaj wywołania MapActivity
     */
    public static void showMapActivity(Context start,
            OrlenMapActivityData activityData, MapRunMode mapMode) {
        // The mode is passed as its code, and the map screen reads it back under
        // BUNDLE_EXTRA_KEY.mapMode.
        Intent intent = new Intent(start, OrlenMapActivity.class);

        intent.putExtra(BUNDLE_EXTRA_KEY.mapMode, mapMode.getCode());

        showActivity(start, intent, activityData);
    }

    /**
     * Metoda uruchamiająca ekran filtrów
     * 
     * @param start
     *            Activity z którego ma zostać uruchomiony ekran filtrów
     */
    public static void showFilterActivity(Context start,
            FiltersActivityData activityData) {
        Intent intent = new Intent(start, FiltersActivity.class);
        showActivity(start, intent, activityData);
    }

    /**
     * Metoda uruchamiająca ekran szczegółów stacji
     * 
     * @param start
     *            Activity z którego ma zostać uruchomiony ekran
     * @param activityData
     *            Dane ekranu, zawierające identyfikator stacji.
     */
    public static void showStationDetailsActivity(Context start,
            GasStationDetailsActivityData activityData) {

        Intent intent = new Intent(start, GasStationDetailsActivity.class);

        Bundle bundle = new Bundle();
        // activityData must not be null here, because its id is read before showActivity pushes
        // it.
        bundle.putInt(BUNDLE_EXTRA_KEY.stationID, activityData.getId());
        
        intent.putExtras(bundle);

        
        showActivity(start, intent, activityData);
    }

    /**
     * Metoda uruchamiająca ekran szczegółów ulubionej stacji
     * 
     * @param start
     *            Activity z którego ma zostać uruchomiony ekran
     * @param activityData
     *            Dane ekranu, zawierające identyfikator stacji.
     */
    public static void showStationFavouriteDetailsActivity(Context start,
            GasStationDetailsActivityData activityData) {

        // Favourite details use the same stationID extra key as the regular details screen.
        Intent intent = new Intent(start,
                GasStationFavouriteDetailsActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_EXTRA_KEY.stationID, activityData.getId());
        
        intent.putExtras(bundle);

        showActivity(start, intent, activityData);
    }
    
    /**
     * Metoda uruchamiająca ekran Wyniki wyszukiwania stacji.
     * 
     * @param start
     *            Activity z którego ma zostać uruchomiona strona.
     */

    public static void showStationsListAcivity(Context start,
            GasStationsListActivityData activityData) {
        Intent intent = new Intent(start, GasStationsListActivity.class);
        showActivity(start, intent, activityData);
    }

    public static void showFavoritesAcivity(Context start,
            GasStationsFavoritesListActivityData activityData) {
        Intent intent = new Intent(start, GasStationsFavoritesListActivity.class);
        showActivity(start, intent, activityData);
    }

    
    public static void showSettingsAcivity(Context start, BaseActivityData activityData, boolean onlyReload) {
        Intent intent = new Intent(start, SettingsActivity.class);
        // A reload pushes nothing onto ActivityDataStack, and activityData is ignored. NEW_TASK
        // allows starting from a non-Activity context, and NO_ANIMATION hides the transition so
        // the screen appears to refresh in place.
        if (onlyReload) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            start.startActivity(intent);
        } else {
            showActivity(start, intent, activityData);
        }
    }

    public static void showSettingsInfoAcivity(Context start, BaseActivityData activityData) {
        Intent intent = new Intent(start, SettingsAppInfoActivity.class);
        showActivity(start, intent, activityData);
    }
    
    /**
     * Every normal launch adds exactly one stack entry, including a null one. The push comes
     * before startActivity so the entry is already on top when the new screen starts.
     */
    private static void showActivity(Context start, Intent intent,
            BaseActivityData activityData) {
        ActivityDataStack.getInstance().push(activityData);
        start.startActivity(intent);
    }
}
