/*
 * Adapts a mixed list of station entries and separator labels for an Android list view, showing
 * station rows in pages of ten followed by a trailing expander row that reveals ten more when
 * tapped. getCount recomputes the visible size and the expander flag on every call, and getView
 * and isEnabled call it first so the flag they read matches the current size. Each station row is
 * a SwipeViewFlipper holding a normal view and an action view with show-on-map, route, call and
 * favorite buttons, and the row whose position equals mFlinged opens on the action child. The map
 * buttons wrap the station and a labelled address into OrlenMapActivityData for
 * ActivityDispatcher, while the favorite button writes to Favorites and then rebuilds every row.
 */
package pl.milania.common.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import pl.milania.R;
import pl.milania.common.DictionaryAdapter;
import pl.milania.common.Position;
import pl.milania.common.PositionsList;
import pl.milania.common.exceptions.OrlenMobileException;
import pl.milania.common.helpers.ActivityDispatcher;
import pl.milania.common.helpers.MetricsHelper;
import pl.milania.models.CustomAddress;
import pl.milania.models.ExtendedAddress;
import pl.milania.models.ExtendedAddressesList;
import pl.milania.models.Favorites;
import pl.milania.models.StationBrand;
import pl.milania.models.StationDescription;
import pl.milania.models.StationDescriptionsList;
import pl.milania.ui.views.ActivityData;
import pl.milania.ui.views.OrlenMapActivity;
import pl.milania.ui.views.OrlenMapActivityData;
import pl.milania.ui.views.SearchActivityData;

/**
 * Items live in mItemsList, which is inherited from the base adapter; this class fills in only the
 * paging, the row views and the click handling.
 */
public class GasStationListAdapter extends BaseStationListAdapter {
    /**
     * Page size: the number of station rows visible is this step times mActualMaxVisibleFactor, so
     * a factor of 3 shows up to 30 rows.
     */
    public final static int GAS_STATIONS_SHOWING_STEP = 10;
    private Context mContext;
    private LayoutInflater mInflater;
    /* Actual factor */
    private int mActualMaxVisibleFactor = 1;
    /**
     * Used by the show-on-map action as the source of the user and search positions passed to the
     * map screen.
     */
    private ActivityData mActivityData;
    /* Does the list displays 'more' item? */
    private boolean mHasExpander = false;
    /* id (index no) of flinged element */
    private int mFlinged;

    /**
     * The visible factor starts at 1 (one page of ten) and mFlinged at -1, which matches no
     * position, so every row first shows its normal view.
     */
    public GasStationListAdapter(Context context, ActivityData activityData) {
        super();
        mContext = context;
        mItemsList = new ArrayList<ListDataItem<?>>();
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mActualMaxVisibleFactor = 1;
        mFlinged = -1;
        mActivityData = activityData;

    }

    @Override
    public int getCount() {
        // Not a plain size read: calculateListSize also updates mHasExpander as a side effect,
        // which getView and isEnabled rely on.
        return calculateListSize();
    }

    @Override
    public Object getItem(int position) {
        // getView and isEnabled reach list items only through this method.
        int separatorsCount = 0;
        for (int i = 0; i < mItemsList.size(); i++) {
            if (mItemsList.get(i).getType() == StationListItemType.SEPARATOR_ITEM) {
                separatorsCount++;
            } else {
                int pos = i - separatorsCount;
                if (pos == position) {
                    return mItemsList.get(pos);
                }
            }
        }
        return mItemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private void increseMaxVisibleItemsFactor() {
        mActualMaxVisibleFactor += 1;
    }

    /**
     * Counts rows of both DATA_ITEM and FLING_ITEM type, so a row switched to FLING_ITEM still
     * counts toward the page limit.
     */
    private int dataItemsCount() {
        int counter = 0;
        for (ListDataItem<?> item : mItemsList) {
            if (item.getType() == StationListItemType.DATA_ITEM
                    || item.getType() == StationListItemType.FLING_ITEM) {
                counter++;
            }
        }
        return counter;
    }

    /**
     * Walks the list until it has passed more than dataItemsCount non-separator items, so the
     * result includes separators that come after the last visible item. For example, with
     * S,D,D,S,D and dataItemsCount 2 the loop counts both S entries and then stops.
     */
    private int separatorsCountWithinDataItems(int dataItemsCount) {
        int i = 0;
        int counter = 0;

        for (int index = 0; mItemsList.size() > index; index++) {
            if (i > dataItemsCount) {
                break;
            }
            ListDataItem<?> item = mItemsList.get(index);
            if (item.getType() == StationListItemType.SEPARATOR_ITEM) {
                counter++;
            } else {
                i++;
            }
        }
        return counter;
    }

    /**
     * Example: 25 station rows with the factor at 1 gives a limit of 10, so 10 rows are shown plus
     * one expander plus the separators counted among them; with only 8 rows all 8 are shown and
     * the expander flag is cleared.
     */
    private int calculateListSize() {
        int maxVisibleDataItems = mActualMaxVisibleFactor * GAS_STATIONS_SHOWING_STEP;
        int dataItemsCount = dataItemsCount();

        int visibleDataItems;
        int expander;

        if (dataItemsCount <= maxVisibleDataItems) {
            visibleDataItems = dataItemsCount;
            expander = 0;
            this.mHasExpander = false;
        } else {
            visibleDataItems = maxVisibleDataItems;
            expander = 1;
            this.mHasExpander = true;
        }

        int separatorsCount = separatorsCountWithinDataItems(visibleDataItems);

        return visibleDataItems + separatorsCount + expander;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // Must run before the expander check, because getCount is what refreshes mHasExpander for
        // the current factor.
        final int count = this.getCount();

        // The expander always takes the last position, and only when more station rows exist than
        // the current limit allows.
        if (this.mHasExpander && position + 1 == count) {
            // Here we will build and add expander part.
            convertView = mInflater.inflate(
                    R.layout.stations_list_expander_view, null);
            convertView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // Raising the factor by one and notifying the list makes the next getCount
                    // admit ten more station rows.
                    increseMaxVisibleItemsFactor();
                    notifyDataSetChanged();
                }
            });

        } else {
            // A fresh view is inflated on each call and convertView is never reused, so every row
            // is built again from its item data.
            ListDataItem<?> item = (ListDataItem<?>) this.getItem(position);

            switch (item.getType()) {

                case DATA_ITEM:
                    SwipeViewFlipper root = (SwipeViewFlipper) mInflater.inflate(
                            R.layout.stations_list_item_view, null);
                    StationDescription stationDesc = (StationDescription) item
                            .getData();

                    RelativeLayout normal = (RelativeLayout) root.findViewById(R.id.rlListItemNormal);
                    createNormalItem(normal, stationDesc);

                    LinearLayout fling = (LinearLayout)root.findViewById(R.id.llListItemFling);
                    createFlingItem(fling, stationDesc);

                    convertView = root;

                    // Child index 1 of the flipper is shown for the row recorded through
                    // setFlinged; all other rows keep the child shown on inflation.
                    if (mFlinged == position) {
                        root.setDisplayedChild(1);
                    }
                    break;
                case SEPARATOR_ITEM:
                    convertView = mInflater.inflate(R.layout.stations_list_separator_view, null);
                    TextView tv = (TextView) convertView.findViewById(R.id.separatorlabel);
                    tv.setText((String) item.getData());
                    // The separator label is made non-focusable and non-clickable so that touches
                    // on it are not handled as row clicks.
                    tv.setFocusable(false);
                    tv.setClickable(false);
                    tv.setFocusableInTouchMode(false);
                    break;

            }
        }
        return convertView;
    }

    /**
     * This method fill normal view of list item using given StationDescription.
     *
     * @param rootView    - root view of normal view
     * @param stationDesc - StationDescription instance
     */
    private void createNormalItem(View rootView, StationDescription stationDesc) {
        // Starts as the Orlen brand and falls back to it again if the brand lookup throws, so the
        // logo always gets some resource.
        StationBrand stationBrand = StationBrand.Orlen;
        try {
            stationBrand = StationBrand.getBrandById(stationDesc.getGasStationTypeId());
        } catch (OrlenMobileException e) {
            stationBrand = StationBrand.Orlen;
        }

        TextView nameTv = (TextView) rootView
                .findViewById(R.id.stationName);
        String name = DictionaryAdapter
                .getGasStationName(stationDesc.getGasStationTypeId());
        nameTv.setText(name.toUpperCase());
        TextView addressTv = (TextView) rootView
                .findViewById(R.id.stationAddress);
        String address = stationDesc.getStreetAdress() + " "
                + stationDesc.getStreetNumber();
        addressTv.setText(address);
        TextView postOfficeTv = (TextView) rootView
                .findViewById(R.id.stationPostOffice);
        String postOffice = stationDesc.getPostalCode()
                + ", " + stationDesc.getCity();
        postOfficeTv.setText(postOffice);
        TextView distanceTv = (TextView) rootView
                .findViewById(R.id.tvStationDistance);
        String distance = MetricsHelper
                .getReadableDistance(stationDesc.getDistance());
        distanceTv.setText(distance);

        ImageView logo = (ImageView) rootView.findViewById(R.id.ivStationLogo);
        logo.setImageResource(stationBrand.getListResourceId());

        ImageView favorite = (ImageView) rootView.findViewById(R.id.stationFavorite);
        favorite.setImageResource(R.drawable.star);

        try {
            // The star is hidden with INVISIBLE rather than GONE, so the row layout keeps its
            // space; it is also hidden when the favorite lookup fails.
            if (!Favorites.isFavorite(stationDesc.getId())) {
                favorite.setVisibility(View.INVISIBLE);
            }
        } catch (OrlenMobileException e) {
            favorite.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each handler captures the final station, so a button always acts on the station that was
     * bound when the row was built.
     */
    private void createFlingItem(View rootView, final StationDescription station) {
        RelativeLayout show = (RelativeLayout) rootView.findViewById(R.id.rlFlingShow);
        show.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // showing selected station on map

                ActivityData newAD = mActivityData.clone();
                // The map screen receives a single labelled address at the station, with the
                // longitude passed first to the Position constructor.
                ExtendedAddressesList addressesList = new ExtendedAddressesList();
                CustomAddress address = new CustomAddress(new Position(station.getLongitude(),
                        station.getLatitude()));
                String label = createLabelFromStationDetails(station);
                address.setLabel(label);
                addressesList.add(address);

                StationDescriptionsList sdl = new StationDescriptionsList();
                sdl.add(station);

                // Opens in the Results state with the cloned activity data's own and search
                // positions and an empty positions list.
                OrlenMapActivityData data = new OrlenMapActivityData(sdl, addressesList,
                        newAD.getMyPosition(), newAD.getSearchPosition(), SearchActivityData.ActivityState
                        .Results, new PositionsList(), null);
                ActivityDispatcher.showMapActivity(mContext, data, OrlenMapActivity.MapRunMode.
                        ShowStation);
            }
        });
        RelativeLayout route = (RelativeLayout) rootView.findViewById(R.id.rlFlingRoute);
        route.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // start map navigation from/to this station

                mActivityData.clone();
                // From and to points are needed.
                ExtendedAddressesList addressesList = new ExtendedAddressesList();
                // An empty address goes first, as the comment above notes, so the station becomes
                // the second of the two points.
                addressesList.add(ExtendedAddress.createEmptyAddress());
                CustomAddress address = new CustomAddress(new Position(station.getLongitude(),
                        station.getLatitude()));
                String label = createLabelFromStationDetails(station);
                address.setLabel(label);
                addressesList.add(address);

                StationDescriptionsList sdl = new StationDescriptionsList();
                sdl.add(station);

                // Unlike the show action, no positions are passed and the map opens in the Edition
                // state with the navigation run mode.
                OrlenMapActivityData data = new OrlenMapActivityData(sdl, addressesList,
                        null, null, SearchActivityData.ActivityState.Edition,
                        new PositionsList(), null);
                ActivityDispatcher.showMapActivity(mContext, data,
                        OrlenMapActivity.MapRunMode.NawigationToFromStation);
            }
        });
        RelativeLayout call = (RelativeLayout) rootView.findViewById(R.id.rlFlingCall);
        call.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Make a phone call

                Intent intent = new Intent(Intent.ACTION_CALL);
                String tel = station.getPhone();
                intent.setData(Uri.parse("tel:" + tel));
                mContext.startActivity(intent);
            }
        });

        final ImageView favorites = (ImageView) rootView.findViewById(R.id.ibFlingFavorites);
        // The button background shows the current favorite state; if the lookup throws, the
        // background is left as the layout defines it.
        try {
            if (Favorites.isFavorite(station.getId())) {
                favorites.setBackgroundResource(R.drawable.list_fling_item_favorites);
            } else {
                favorites.setBackgroundResource(R.drawable.list_fling_item_not_favorites);
            }
        } catch (OrlenMobileException e) {
            // Do nothing (we are unaware of correct button state).
        }

        RelativeLayout favs = (RelativeLayout) rootView.findViewById(R.id.rlFlingFavorites);
        favs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // add or remove this station from favorites.
                Integer id = station.getId();
                // success stays true unless a Favorites call throws, and the toast is shown only
                // on success, reporting the state it has just set.
                boolean isFavorite = false;
                boolean success = true;
                try {
                    isFavorite = Favorites.isFavorite(id);
                    if (isFavorite) {
                        Favorites.remove(id);
                        isFavorite = false;
                        favorites.setBackgroundResource(R.drawable.list_fling_item_not_favorites);
                    } else {
                        Favorites.add(id);
                        isFavorite = true;
                        favorites.setBackgroundResource(R.drawable.list_fling_item_favorites);
                    }
                } catch (OrlenMobileException e) {
                    success = false;
                }

                // Show info toast that station was added/removed from favorites
                if (success) {
                    if (isFavorite) {
                        Toast.makeText(mContext, R.string.message_added_to_favorites, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, R.string.message_removed_from_favorites, Toast.LENGTH_SHORT).show();
                    }
                }

                // Runs even after a failure, so every row, including the star in the normal view,
                // is rebuilt from the Favorites data.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Produces a label made from the upper-cased station type and its local id, using a formatted
     * string resource.
     */
    private String createStationLabel(StationDescription details) {
        return mContext.getString(R.string.station_description_label_with_brand_and_number,
                details.getGasStationType().toUpperCase(),
                details.getLocalId());
    }

    private String createLabelFromStationDetails(StationDescription details) {
        String street = details.getStreetAdress();
        // A station with an empty street name is labelled by brand and local id; otherwise the
        // label is the street followed by its number.
        if (street.length() == 0) {
            return createStationLabel(details);
        } else {
            return street + " " + details.getStreetNumber();
        }
    }

    /**
     * @return true if item at given position is enabled
     */
    @Override
    public boolean isEnabled(int position) {

        boolean enabled = true;
        // Calling getCount here refreshes mHasExpander before the check below.
        final int count = this.getCount();

        // expander item is always enabled.
        if (!this.mHasExpander || position + 1 != count) {

            ListDataItem<?> item = (ListDataItem<?>) this.getItem(position);
            // Only separator rows are disabled; station rows and the expander stay enabled.
            switch (item.getType()) {
                case SEPARATOR_ITEM:
                    enabled = false;
            }
        }
        return enabled;
    }


    /**
     * @return true if all elements in list are accessable (every item could
     * be clicked)
     */
    @Override
    public boolean areAllItemsEnabled() {
        // Must be false for Android list views to consult isEnabled per row, which is how
        // separators become unclickable.
        return false;
    }

    /**
     * Takes an adapter position as getView sees it, including separators; -1 or any other
     * non-matching value leaves every row on its normal view.
     */
    public void setFlinged(int flinged) {
        mFlinged = flinged;
    }
}
