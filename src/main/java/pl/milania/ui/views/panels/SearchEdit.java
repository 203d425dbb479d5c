/*
 * Provides the editable single-point search panel, which also receives current-location results
 * and ambiguous geocoding results. The inherited mAddressesList holds the search form, loaded from
 * the activity's form data, and its first entry mirrors the text field. Typing sets mTextChanged,
 * and searchExecute then swaps the first entry's address for the typed label before calling the
 * panel listener's search. A location fix replaces the form with a single CustomAddress. An
 * ambiguous result fills the hint list, and picking a hint replaces the ambiguous entry and
 * searches again. hideHints clears the pending hint state whenever the panel hides, the field is
 * tapped or a hint is chosen.
 */
package pl.milania.ui.views.panels;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.ArrayList;

import pl.milania.R;
import pl.milania.common.Position;
import pl.milania.common.PositionsList;
import pl.milania.common.helpers.ActivityDispatcher;
import pl.milania.common.helpers.IAmbigousGeocodingListener;
import pl.milania.common.helpers.ICustomLocationListener;
import pl.milania.common.helpers.ISearchPanelListener;
import pl.milania.models.CustomAddress;
import pl.milania.models.ExtendedAddress;
import pl.milania.models.ExtendedAddressesList;
import pl.milania.models.StationDescriptionsList;
import pl.milania.ui.views.OrlenMapActivity.MapRunMode;
import pl.milania.ui.views.OrlenMapActivityData;
import pl.milania.ui.views.SearchActivityData.ActivityState;
import pl.milania.ui.views.panels.PanelsManager.PanelsMode;

public class SearchEdit extends ControlPanel 
	implements ICustomLocationListener, IAmbigousGeocodingListener {
	
	/**
	 * Container for the hint list; it stays null until createMainView, which is why hideHints
	 * checks it.
	 */
	private LinearLayout mHintsView;
	private ListView mHintsListView;
	/**
	 * Candidate addresses from the last ambiguous geocoding; null when no choice is pending.
	 */
	protected ArrayList<ExtendedAddress> mHintAddresses;
	/**
	 * Index of the form entry that a chosen hint replaces; -1 means no choice is pending.
	 */
	protected int mAmbigousIndex;
	private AutoCompleteTextView mSearchEdit;
	/**
	 * Set by any text change, including setText, so code that fills the field itself resets it
	 * straight after.
	 */
	private boolean mTextChanged;
	
	
	protected SearchEdit(Context context, ViewGroup parent, PanelsManager panelsManager, ISearchPanelListener panelListener,
			OrlenMapActivityData activityData) {
		super(context, parent, panelsManager, panelListener, activityData);
		// Runs before any view exists: it clears the hint state and leaves mHintsView untouched.
		hideHints();
		mTextChanged = false;
	}

	private void hideHints() {
		mHintAddresses = null;
		mAmbigousIndex = -1;
		
		if(mHintsView != null)
			mHintsView.setVisibility(View.GONE);
	}

	/**
	 * Example: after typing "Main St" the flag is true, so entry 0 loses its address and gets the
	 * label "Main St". The listener then searches with that label. An untouched field sends the
	 * entry as it was.
	 */
	private void searchExecute() {
		// Guarantees an entry at index 0 for the steps below.
		if(mAddressesList.size() == 0)
			mAddressesList.add(ExtendedAddress.createEmptyAddress());
		
		if (mTextChanged) {
			// zmiana adresu - na nullal addresa, by zmienic na label
			mAddressesList.get(0).setAddress(null);
			mAddressesList.get(0).setLabel(
					mSearchEdit.getText().toString());
		}
		
		mPanelListener.search(mAddressesList);
	}
	
	@Override
	protected View createMainView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
        inflater.inflate(R.layout.stations_top_view_2, mParent);
        View mainView = mParent.findViewById(R.id.editOnePointLayout);
        
    	mSearchEdit = (AutoCompleteTextView) mainView.findViewById(R.id.actvLocationToSearch);
    	mSearchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// setText also lands here, which is why onShow and localizationComplete clear the
				// flag after setting text.
				mTextChanged = true;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Copies every change into the first entry's label, so the form needs an entry at
				// index 0 before the field can change.
				mAddressesList.get(0).setLabel(s.toString());
			}
		});		
        mSearchEdit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the field drops any pending hint choice and asks the listener to hide
				// the station mark.
				hideHints();
				mPanelListener.hideStationMark();
			}
		});
        
        mSearchEdit.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean ret = false;
				// Only the keyboard's search action is consumed; for any other action this returns
				// false so default handling still runs.
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchExecute();	
					ret = true;
				}
				return ret;
			}
		});
    
        ImageButton searchButton = (ImageButton) mainView.findViewById(R.id.ibSearchButton);
        searchButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchExecute();
			}
		});
        
        ImageButton newPoint = (ImageButton) mainView.findViewById(R.id.ibNewPoint);
		newPoint.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPanelsManager.activateRouteEditPanel();
			}
		});
        
		ImageButton myLocation =(ImageButton)mainView.findViewById(R.id.ibMyLocation);
		myLocation.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is given this panel and reports back through localizationComplete.
				hideHints();
				//TODO wyswietl bufor wybranej lokalizacji
				mPanelListener.getCurrentLocation(SearchEdit.this);
			}
		});
		
		mHintsView = (LinearLayout) mainView.findViewById(R.id.llDidYouMeanLayout);
		mHintsListView = (ListView) mainView.findViewById(R.id.lvHintsList);
		// Starts with an empty adapter; ambigousGeocoding installs a new adapter for each set of
		// hints.
		mHintsListView.setAdapter(new ArrayAdapter<String>(mContext, R.layout.hint_item, new ArrayList<String>()));
		
		mHintsListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				

				// A click counts only while hints are pending and the position lies within them;
				// otherwise it just hides the list.
				if(mHintAddresses != null && mHintAddresses.size() > position && mAmbigousIndex != -1) {
					// Example: with mAmbigousIndex 0, tapping the second hint puts potential
					// address 1 at form entry 0 and reruns the search.
					mAddressesList.set(mAmbigousIndex, mHintAddresses.get(position));
					mPanelListener.search(mAddressesList);
				}
				
				hideHints();
			}
		});
		
		ImageView home = (ImageView)mainView.findViewById(R.id.ibHomeButton);
		// Builds a blank start state and opens the map in Start mode, as the home buttons in the
		// other panels do.
		home.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//go to home
				ExtendedAddressesList addressesList = new ExtendedAddressesList();
				StationDescriptionsList stations = new StationDescriptionsList();
				ExtendedAddressesList form = new ExtendedAddressesList();
				Position my = null;
				Position start = null;
				form.add(ExtendedAddress.createEmptyAddress());
				addressesList.add(ExtendedAddress.createEmptyAddress());
				
				ActivityDispatcher.showMapActivity(mContext, new OrlenMapActivityData(stations, addressesList,
						my, start, ActivityState.Results, new PositionsList(), null), MapRunMode.Start);
			}
		});
		
		// When the first form entry is a CustomAddress marked current with no label of its own
		// (the user's position), the field shows the localized current-location text instead of
		// an address. A station or a chosen point keeps its label.
		mAddressesList = mActivityData.getFormData();
		if(mAddressesList.size() > 0 && mAddressesList.get(0) instanceof CustomAddress) {
			CustomAddress customAddress = (CustomAddress) mAddressesList.get(0);
			
			if(customAddress != null && customAddress.isCurrent() && customAddress.getLabel().trim().length() == 0) {
				mSearchEdit.setText(R.string.current_localization);
			}	
		}
		
        return mainView;
	}

	@Override
	protected void onShow(PanelsMode mode) {
		// Each show reloads the form from the activity data and adds an empty entry if none
		// exists, so index 0 is always present.
		if (mSearchEdit != null)
			mSearchEdit.requestFocus();
		
		mAddressesList = mActivityData.getFormData();
		if(mAddressesList.size() < 1)
			mAddressesList.add(ExtendedAddress.createEmptyAddress());
		
		// setText triggers the watcher, which sets the flag and copies the readable text into the
		// label. Clearing the flag makes an unedited search keep the original address.
		mSearchEdit.setText(mAddressesList.get(0).getReadableAddress());
		mTextChanged = false;
		
		mSearchEdit.setVisibility(View.VISIBLE);
		mSearchEdit.requestFocus();
		// Asks for the soft keyboard without forcing it, after focus is on the field.
		InputMethodManager mgr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(mSearchEdit, InputMethodManager.SHOW_IMPLICIT);	
	}

	@Override
	protected void onHide() {
		hideHints();
	}
	
	@Override
	public PanelTypeId getType() {
		return PanelTypeId.SearchEdit;
	}

	@Override
	public void requestItemListFocus(int emptyIndex) {
		// There is only one field, so the index is ignored.
		mSearchEdit.requestFocus();
	}

	@Override
	public void localizationComplete(Position position) {
		// Replaces the whole form with one CustomAddress at the fixed position, labelled with the
		// localized current-location text. The flag is cleared so that searchExecute keeps the
		// position instead of turning the label into a text query.
		CustomAddress addrExt = new CustomAddress(position);
		addrExt.setLabel(mContext.getResources().getString(R.string.current_localization));
		mSearchEdit.setText(addrExt.getLabel());
		mTextChanged = false;		
		mAddressesList.clear();
		mAddressesList.add(addrExt);
	}

	@Override
	public void alertNoLocationProviders() {
		
	}

	@Override
	public void ambigousGeocoding(int index, ExtendedAddressesList potentialAddresses) {
		// Remembers the candidates and which form entry they belong to, so the click handler can
		// apply a choice.
		mHintAddresses = potentialAddresses;
		mAmbigousIndex = index;
		// The list shows the candidates' readable texts in the same order, so a clicked row's
		// position indexes mHintAddresses directly.
		mHintsListView.setAdapter(new ArrayAdapter<String>(mContext, R.layout.hint_item, potentialAddresses.toReadableAddresesList()));
		mHintsView.setVisibility(View.VISIBLE);
	}

	@Override
	public void alertNoNetworkProvider() {
		
	}

}
