/*
 * Supplies a ListView with rows for favourite stations, held in mItemsList as ListDataItem entries
 * of data, fling or separator type. Rows are shown in pages of GAS_STATIONS_SHOWING_STEP data
 * rows, followed by an expander row that reveals the next page when tapped. getCount recomputes
 * the visible size and the mHasExpander flag on every call, and getView and isEnabled read that
 * flag right after calling it. Each data row is a SwipeViewFlipper whose second child holds map,
 * route, call and favourite buttons. CustomListView reports the swiped row through setFlinged, and
 * getView reopens that child for the matching position.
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
 * Adapter list stacji do wyświetlania listy ulubionych stacji
 */
public class FavouritesGasStationListAdapter extends BaseStationListAdapter{
	/**
	 * Liczba elementów dokładanych do widocznej listy przy każdym rozwinięciu
	 */
	public static final int GAS_STATIONS_SHOWING_STEP = 10;
	/**
	 * Kontekst wykonywanej aplikacji
	 */
	private Context mContext;
	/**
	 * Fabryka kreator widoków
	 */
	private LayoutInflater mInflater;
	/**
	 * Współczynnik Maksymalnej wartości widocznych elementów 
	 */
	private int mActualMaxVisibleFactor = 1;
	/**
	 *  Flaga oznaczjąca obecność elementu rozwijania listy
	 */
	private boolean mHasExpander = false;
	/**
	 * Ostatnia pozycja przesunięta
	 */
	private int mFlinged;
	/**
	 * Obiekt klasy zawierającej dane aktywności (wyniki wyszukiwania)
	 */
	private ActivityData mActivityData;

	  /**
  	 * Konstruktor
  	 * @param context Kontekst wykonywango programu
  	 * @param activityData Obiekt klasy zawierającej dane aktywności (wyniki wyszukiwania)
  	 * @see ActivityData
     */
	public FavouritesGasStationListAdapter(Context context, ActivityData activityData) {
		mContext = context;
		// The list starts empty and is filled through addItem. Until then getCount returns 0 and
		// no expander is shown.
		mItemsList = new ArrayList<ListDataItem<?>>();
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mActualMaxVisibleFactor = 1;
		// -1 matches the value CustomListView passes when no row is swiped, so no row opens on its
		// action side at first.
		mFlinged = -1;
		mActivityData = activityData;
	}
	
	/**getcount
	 * @return Liczba elementów list (przefiltrowanych o separatory)
	 */
	@Override
	public int getCount() {
		// The count depends on the current page factor, so it grows after each expander tap
		// without any item being added.
		return calculateListSize();
	}

	/** getitem
	 * @param position Pozycja (indeks) elementu menu 
	 * @return Element listy (przefiltrowany o separatory) o pozycji position 
	 */
	@Override
	public Object getItem(int position) {
		int separatorsCount = 0;
		for (int i = 0; i < mItemsList.size(); i++) {
			if (mItemsList.get(i).getType() != StationListItemType.SEPARATOR_ITEM) {
				int pos = i - separatorsCount;
				if (pos == position) {
					return mItemsList.get(pos);
				}
			} else {
				separatorsCount++;
			}
		}

		// Reached only when the loop finds no match. A position at or past the list size makes get
		// throw IndexOutOfBoundsException.
		return mItemsList.get(position);
	}

	/** (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The id is the row position itself, so it changes whenever rows before it shift.
		return position;
	}
	
	/** increseMaxVisibleItemsFactor
	 * Zwiększa Współczynnik Maksymalnej wartości widocznych elementów 
	 */
	private void increseMaxVisibleItemsFactor() {
		// Each increment lets GAS_STATIONS_SHOWING_STEP more data rows through calculateListSize;
		// the factor is never lowered.
		mActualMaxVisibleFactor++;
	}

	/** dataItemsCount
	 * @return Liczba elementów Ddata_item + fling_item listy
	 */
	private int dataItemsCount() {
		int counter = 0;
		for (ListDataItem<?> item : mItemsList) {
			// Separators and any other types are left out, so only station rows count against the
			// page limit.
			if (item.getType() == StationListItemType.DATA_ITEM 
					|| item.getType() == StationListItemType.FLING_ITEM) {
				counter++;
			}
		}

		return counter;
	}

	/** separatorsCountWithinDataItems
	 * @param dataItemsCount Liczba elementów Ddata_item + fling_item listy
	 * @return Liczba separatorów wśród elementów dataItemsCount
	 */
	private int separatorsCountWithinDataItems(int dataItemsCount) {
		int i = 0;
		int counter = 0;
		// The loop keeps going while i is at most dataItemsCount, so separators up to the next
		// non-separator after the last visible one are counted too. With visible 2 and [SEP, A, B,
		// SEP, C], it counts both separators, stops after C and returns 2.
		for (int index = 0; mItemsList.size() > index && i <= dataItemsCount; index++) {
			ListDataItem<?> item =  mItemsList.get(index);
			if (item.getType() == StationListItemType.SEPARATOR_ITEM) {
				counter++;
			} else {
				i++;
			}
		} 

		return counter;
	}

	/** calculateListSize
	 * Sprawdza, czy ma zostać utworzony element rozwijania listy oraz ustawia liczbę wyświetlanych elementów
	 * @return Liczba wyświetlanych elementów
	 */
	private int calculateListSize() {
		// For example, factor 2 gives 20 visible data rows at most.
		int maxVisibleDataItems = mActualMaxVisibleFactor * GAS_STATIONS_SHOWING_STEP;
		int dataItemsCount = dataItemsCount();
		int expander, visibleDataItems;
		// With 25 data rows and factor 1: 25 > 10, so 10 rows are visible, the expander adds 1,
		// and the separators counted among them are added on top.
		if (dataItemsCount <= maxVisibleDataItems) {
			expander = 0;
			visibleDataItems = dataItemsCount;
			// This flag is a side effect that getView and isEnabled depend on, so they must call
			// getCount before reading it.
			mHasExpander = false;
		} else {
			visibleDataItems = maxVisibleDataItems;
			expander = 1;
			mHasExpander = true;
		}

		int separatorsCount = separatorsCountWithinDataItems(visibleDataItems);
		return separatorsCount + visibleDataItems + expander;
	}		

	/** (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, View, ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int count = getCount();
		// The expander is always the final row, and only when more data rows remain hidden.
		if (mHasExpander && position + 1 == count) { // insert expander item
			// A fresh view is inflated on every call, so convertView from the ListView is never
			// reused here.
			convertView = mInflater.inflate(R.layout.stations_list_expander_view, null);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					increseMaxVisibleItemsFactor();
					// notifyDataSetChanged makes the ListView ask getCount again, which now allows
					// the next GAS_STATIONS_SHOWING_STEP rows.
					notifyDataSetChanged();
				}
			});
		} else {
			ListDataItem<?> item = (ListDataItem<?>)getItem(position);
			switch (item.getType()) {
			case DATA_ITEM:
				SwipeViewFlipper root = (SwipeViewFlipper)mInflater.inflate(R.layout.stations_favourite_list_item_view, null);
				final StationDescription stationDesc = (StationDescription)item.getData();
				RelativeLayout normal = (RelativeLayout) root.findViewById(R.id.rlListItemNormal);
				createNormalItem(normal, stationDesc);
				final LinearLayout fling = (LinearLayout) root.findViewById(R.id.llListItemFling);
				createFlingItem(fling, stationDesc);

				convertView = root;
				// Child 1 of the flipper is the action column, so the row CustomListView last
				// swiped stays open after the list redraws.
				if(mFlinged == position){
					root.setDisplayedChild(1);
				}
				break;
			case FLING_ITEM:
				break;
			case SEPARATOR_ITEM:
				convertView = mInflater.inflate(R.layout.stations_list_separator_view, null);
				TextView tv = (TextView)convertView.findViewById(R.id.separatorlabel);
				tv.setText((String)item.getData());
				tv.setFocusable(false);
				tv.setClickable(false);
				tv.setFocusableInTouchMode(false);
				break;
			default:
				break;
			}
		}
		return convertView;
	}

	/**
	 * @param rootView Widok
	 * @param stationDesc Obiekt klasy StationDescription
	 */
	private void createNormalItem(View rootView, StationDescription stationDesc) {
		StationBrand stationBrand = StationBrand.Orlen; 
		try {
			// An unknown type id throws, and the default brand set above is used instead, so a
			// logo is always shown.
			stationBrand = StationBrand.getBrandById(stationDesc.getGasStationTypeId());
		} catch (OrlenMobileException e) {
			stationBrand = StationBrand.Orlen;
		}

		TextView nameTv = (TextView) rootView.findViewById(R.id.stationName);
		String name = DictionaryAdapter.getGasStationName(stationDesc.getGasStationTypeId());
		nameTv.setText(name.toUpperCase());

		TextView addressTv = (TextView) rootView.findViewById(R.id.stationAddress);
		String address = stationDesc.getStreetAdress() + " " + stationDesc.getStreetNumber();
		addressTv.setText(address);

		TextView postOfficeTv = (TextView) rootView.findViewById(R.id.stationPostOffice);
		String postOffice = stationDesc.getPostalCode() + ", " + stationDesc.getCity();
		postOfficeTv.setText(postOffice);

		ImageView logo = (ImageView) rootView.findViewById(R.id.ivStationLogo);
		logo.setImageResource(stationBrand.getListResourceId());

		ImageView favorite = (ImageView) rootView.findViewById(R.id.stationFavorite);
		favorite.setImageResource(R.drawable.star);
		try {
			// The star is hidden when the station is not a favourite or the lookup fails. Since
			// every row is freshly inflated, no hidden state carries over between stations.
			if (Favorites.isFavorite(stationDesc.getId()) == false) {
				favorite.setVisibility(View.INVISIBLE);
			}
		} catch (OrlenMobileException e) {
			favorite.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * @param rootView Widok
	 * @param station Obiekt klasy StationDescription
	 */
	private void createFlingItem(View rootView, final StationDescription station) {
		RelativeLayout show = (RelativeLayout) rootView.findViewById(R.id.rlFlingShow);
		show.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The clone supplies the user and search positions for the map, leaving
				// mActivityData itself unchanged.
				ActivityData newAD = mActivityData.clone();
				ExtendedAddressesList addressesList = new ExtendedAddressesList();
				CustomAddress  address = new CustomAddress(new Position(station.getLongitude(), station.getLatitude()));
				String label = createLabelFromStationDetails(station);
				address.setLabel(label); 
				addressesList.add(address);

				StationDescriptionsList sdl = new StationDescriptionsList();
				sdl.add(station);
				OrlenMapActivityData data = new OrlenMapActivityData(sdl, addressesList, newAD.getMyPosition(), newAD.getSearchPosition(),
						SearchActivityData.ActivityState.Results, new PositionsList(), null);

				ActivityDispatcher.showMapActivity(mContext, data, OrlenMapActivity.MapRunMode.ShowFavouriteStation);	
			}
		});

		RelativeLayout route = (RelativeLayout) rootView.findViewById(R.id.rlFlingRoute);
		route.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				mActivityData.clone();
				ExtendedAddressesList addressesList = new ExtendedAddressesList();
				// The empty address comes first and the station second, so the route opens in edit
				// mode with the station as the last point and the first point left blank.
				addressesList.add(ExtendedAddress.createEmptyAddress());
				CustomAddress address = new CustomAddress(new Position(station.getLongitude(), station.getLatitude()));
				String label = createLabelFromStationDetails(station);
				address.setLabel(label);
				addressesList.add(address);

				StationDescriptionsList sdl = new StationDescriptionsList();
				sdl.add(station);
				OrlenMapActivityData data = new OrlenMapActivityData(sdl, addressesList, null, null,
						SearchActivityData.ActivityState.Edition, new PositionsList(), null);

				ActivityDispatcher.showMapActivity(mContext, data, OrlenMapActivity.MapRunMode.NawigationToFromStation);	
			}
		});

		RelativeLayout call = (RelativeLayout) rootView.findViewById(R.id.rlFlingCall);
		call.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_CALL);
				String tel = station.getPhone();
				// ACTION_CALL dials the number at once rather than opening the dialer.
				intent.setData(Uri.parse("tel:" + tel));
				mContext.startActivity(intent);
			}
		});

		final ImageView favorites = (ImageView) rootView.findViewById(R.id.ibFlingFavorites);
		// If the lookup throws, the button keeps its layout background and shows no favourite
		// state.
		try {
			if (Favorites.isFavorite(station.getId())) {
				favorites.setBackgroundResource(R.drawable.list_fling_item_favorites);
			} else {
				favorites.setBackgroundResource(R.drawable.list_fling_item_not_favorites);
			}
		} catch (OrlenMobileException e) {
		}

		RelativeLayout favs = (RelativeLayout) rootView.findViewById(R.id.rlFlingFavorites);
		favs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {			
				boolean isFavorite = false;
				boolean success = true;
				Integer id = station.getId();
				try {
					// The state is read again on click, not taken from when the row was built, so
					// the toggle matches the stored favourites.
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

				// No toast is shown when Favorites throws, but the list is still redrawn.
				if (success) {
					if (isFavorite) {
						Toast.makeText(mContext, R.string.message_added_to_favorites, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, R.string.message_removed_from_favorites, Toast.LENGTH_SHORT).show();
					}
				}		

				// Redrawing rebuilds the normal side of the row, so its star matches the new
				// favourite state.
				notifyDataSetChanged();
			}
		});	
	}
	
	/** createStationLabel
	 * Tworzy nazwę stacji
	 * @param details Obiekt klasy StationDescription
	 * @return Nazwa stacji
	 */
	private String createStationLabel(StationDescription details) {
		// The type is upper-cased and combined with the local id through a format string resource.
		return mContext.getString(R.string.station_description_label_with_brand_and_number, details.getGasStationType().toUpperCase(), details.getLocalId());
	}
	
	/** createLabelFromStationDetails
	 * Tworzy etykietę na podstawie szczegółów stacji
	 * @param details Obiekt klasy StationDescription
	 * @return Etykieta 
	 */
	private String createLabelFromStationDetails(StationDescription details) {
		String label = "";
		String street = details.getStreetAdress();
		// An empty street falls back to brand and number. For example, street "Main" and number
		// "5" give "Main 5".
		if (street.length() == 0) {
			label = createStationLabel(details);
		}
		else {
			label = street + " " + details.getStreetNumber();
		}
			
		return label;
	}

	/** (non-Javadoc)
	 * @see android.widget.Adapter#isEnabled(int)
	 */
	@Override
	public boolean isEnabled(int position) {
		int count = getCount();
		// The expander must stay enabled so its click listener can grow the list.
		if (mHasExpander && position + 1 == count) {
			return true;
		} else {
			ListDataItem<?> item = (ListDataItem<?>)getItem(position);
			// Separator rows are disabled, so they cannot be selected or clicked.
			return item.getType() != StationListItemType.SEPARATOR_ITEM;
		}
	}

	/** (non-Javadoc)
	 * @see android.widget.BaseAdapter#areAllItemsEnabled()
	 */
	@Override
	public boolean areAllItemsEnabled() {
		// Must be false because isEnabled returns false for separators; ListView relies on this to
		// check isEnabled for each row.
		return false;
	}

	/** setFlinged
	 * Ustawia ostatni element do przewijania
	 * @param flinged Pozycja która ma zostać przewinięta
	 */
	public void setFlinged(int flinged) {
		// Only stored here. It takes effect on the next getView, which happens once the ListView
		// redraws.
		mFlinged = flinged;
	}
}
