/*
 * Per-screen state for the station details view: the station id to fetch, the distance to show
 * and, once downloaded, the full details cached for reuse. The shared lists and positions are kept
 * by the ActivityData base.
 */
package pl.milania.ui.views;

import pl.milania.common.Position;
import pl.milania.models.ExtendedAddressesList;
import pl.milania.models.StationDescriptionsList;
import pl.milania.models.StationFullDescription;

public class GasStationDetailsActivityData extends ActivityData
{
    /***
     * Identyfiaktor stacji ktora trzeba wyswietlic
     */
    private int mStationId;

    /***
     * Obiekt ze szczegolami,
     * Jeśli = null to poprstu stacja nie jest parcowana
     */
    private StationFullDescription mStationDetails;
    /**
     * Distance shown on the details screen; only values above zero are displayed.
     */
    private int mDistance;

    public GasStationDetailsActivityData(
            final StationDescriptionsList stationsData,
            final ExtendedAddressesList formData,
            final Position myPosition,
            final Position searchPosition,
            final int id,
            final int distance)
    {
        super(stationsData, formData, myPosition, searchPosition);
        this.mStationId = id;

        // Starts empty, so the first display of this entry triggers a download.
        mStationDetails = null;
        mDistance = distance;
    }

    public int getId() {
        return this.mStationId;
    }

    public boolean isStationDetailsEmpty()
    {
        return this.mStationDetails == null;
    }

    public StationFullDescription getStationDetails()
    {
        return this.mStationDetails;
    }

    /**
     * Stored by the view after a successful download; later instances that peek the same entry
     * bind it directly.
     */
    public void setStationDetails(StationFullDescription details)
    {
        this.mStationDetails = details;
    }

    public int getDistance()
    {
        return this.mDistance;
    }

}
