/*
 * Shows the station filter screen: a list of feature categories, the features of the selected
 * category as checkable rows, a search radius seek bar, and a footer with the number of stations
 * the filters match. Choices are written straight into the shared FilterManager. A backup taken in
 * onCreate lets the back button undo them and lets the list and map buttons tell whether anything
 * changed. FiltersController runs the feature download and the station count in the background and
 * reports through FiltersView. onResume starts this by requesting features, which builds the lists
 * and triggers the first count.
 */
package pl.milania.ui.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import pl.milania.OrlenMobileApplication;
import pl.milania.R;
import pl.milania.common.Position;
import pl.milania.common.PositionsList;
import pl.milania.common.exceptions.OrlenMobileException;
import pl.milania.common.helpers.ActivityDataStack;
import pl.milania.common.helpers.ActivityDispatcher;
import pl.milania.common.helpers.LocaleSwitcher;
import pl.milania.common.helpers.MenuItemSelectionHendler;
import pl.milania.common.ui.CustomProgressDialog;
import pl.milania.models.ExtendedAddressesList;
import pl.milania.models.FeatureCategory;
import pl.milania.models.FeatureSet;
import pl.milania.models.StationDescriptionsList;
import pl.milania.models.StationFeature;
import pl.milania.models.StationFeatureCategory;
import pl.milania.models.filters.FilterManager;

public class FiltersActivity extends Activity implements FiltersView, ICategorySelectedListener {
    private ListView mCategoryListView;
    private ListView mItemsListView;
    private CategoriesAdapter mCategoryAdapter;
    private FilterItemsAdapter mItemsAdapter;  
    private SeekBar mRadius;
    private TextView mRadiusLabel;
    private TextView mRadiusHeader;
    private LinearLayout mRadiusLayout;
    private RelativeLayout mRootView;
    private FiltersController mController;
    private TextView mActualStationsCount;
    private ProgressDialog mWaitDialog;
    /**
     * Read from the top of ActivityDataStack without removing it; onBackPressed pops it when the
     * screen is left.
     */
    private FiltersActivityData mData;
    /**
     * Stays null until the controller delivers a feature set; categorySelected and both adapters
     * read it, so nothing list-related can run before that.
     */
    private FeatureSet mFeatureSet;
    /**
     * Snapshot of the filters taken when the screen starts, used to restore them on back and to
     * test for changes in the list and map buttons.
     */
    private FilterManager.FiltersBackup mFiltersBackup;
    /**
     * Language code in effect when the screen was created, compared against the saved setting in
     * onResume.
     */
    private String mActlang;
    
    @Override
     protected void onCreate(Bundle savedInstanceState) {

        // The saved locale is applied before super.onCreate and setContentView so that the layout
        // and strings below are inflated in that language.
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        LocaleSwitcher.switchAppLocale(this, sp);
        mActlang =  getResources().getConfiguration().locale.getLanguage();
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.filter_view);
        mData = (FiltersActivityData) ActivityDataStack.getInstance().peek();
        
        mController = new FiltersController();
        mController.initialize(this, this);
        mWaitDialog = new CustomProgressDialog(this, mController);
        mWaitDialog.setMessage(getString(R.string.progressDialogMessage_Filters)); 
        
        mRootView = (RelativeLayout)findViewById(R.id.llFilterRootLayout);
        mCategoryListView = (ListView) mRootView.findViewById(R.id.lvFilterCategoriesList);
        mItemsListView = (ListView) mRootView.findViewById(R.id.lvFilterItemsList);
        // Rows handle their own clicks in FilterItemsAdapter, so focusable children are turned off
        // and several rows may be checked at once.
        mItemsListView.setItemsCanFocus(false);
        mItemsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        
        final Button showList = (Button) mRootView.findViewById(R.id.bShowList);
        showList.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Works on a clone of mData, which itself stays on the stack for this screen.
                OrlenMapActivityData newAD = mData.clone();
                GasStationsListActivityData data = new GasStationsListActivityData(newAD.getStations(), newAD.getFormData(), newAD.getMyPosition(), newAD.getSearchPosition(), SearchActivityData.ActivityState.Results, newAD.getAdditionalPositions(), newAD.getRoute());
                newAD.setState(SearchActivityData.ActivityState.Results);
                // When the filters differ from the snapshot, an empty station list is handed on
                // instead of the stations found under the earlier filters.
                if (FilterManager.getInstance().wasChanged(mFiltersBackup))
                	data.setStations(new StationDescriptionsList());
                ActivityDispatcher.showStationsListAcivity(FiltersActivity.this, data);
            }
        });

        final Button showMap = (Button) mRootView.findViewById(R.id.bShowMap);
        showMap.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                OrlenMapActivityData newAD = mData.clone();
                newAD.setState(SearchActivityData.ActivityState.Results);
                if (FilterManager.getInstance().wasChanged(mFiltersBackup))
                	newAD.setStations(new StationDescriptionsList());
                // With a route the map opens in route mode, otherwise around the search point.
                OrlenMapActivity.MapRunMode mode = (mData.hasRoute() ? OrlenMapActivity.MapRunMode.RouteAfterFilter : OrlenMapActivity.MapRunMode.SearchPointAfterFilter);
                ActivityDispatcher.showMapActivity(FiltersActivity.this, newAD, mode);
            }
        });

        mRadiusLabel = (TextView) mRootView.findViewById(R.id.tvDistanceLabel);
        mRadiusHeader = (TextView) mRootView.findViewById(R.id.tvRadiusSeekBarLabel);
        mRadius = (SeekBar) mRootView.findViewById(R.id.sbRadiusSeekbar);
        mRadiusLayout = (LinearLayout) mRootView.findViewById(R.id.llRadiusLayout);
        
        int savedRadius = FilterManager.getInstance().getStationSearchRadius();
        // The seek bar works in steps of 5: progress p means a radius of (p + 1) * 5. A saved
        // radius of 25 becomes progress 4, and progress 0 means 5; integer division drops any
        // remainder.
        mRadius.setProgress((savedRadius / 5) - 1);
        String label = Integer.toString(savedRadius);
        mRadiusLabel.setText(label);
        
        mRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Counting starts only when the finger lifts, not on every step of a drag.
                countStations();
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int calulatedProgress = (progress + 1) * 5; 
                String label = Integer.toString(calulatedProgress);
                mRadiusLabel.setText(label);
                // Each step writes the radius into FilterManager at once, so the next count and
                // the back button's restore both see it.
                FilterManager.getInstance().setStationSearchRadius(calulatedProgress);
            }
        });

        // radius can be changed only if search point is not a route
        if (mData.hasRoute()) {
        	mRadiusLayout.setVisibility(View.GONE);
        	mRadiusHeader.setVisibility(View.GONE);
        }
        else {
        	mRadiusLayout.setVisibility(View.VISIBLE);
        	mRadiusHeader.setVisibility(View.VISIBLE);
        }
        
        final Button buttonClear = (Button) mRootView.findViewById(R.id.bClear);
        buttonClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	FilterManager filters = FilterManager.getInstance();
            	filters.makeBackup();
            	filters.clear();
            	// Both adapters are refreshed because item check marks and category marks are read
            	// from FilterManager whenever rows are built.
            	mCategoryAdapter.notifyDataSetChanged();
            	mItemsAdapter.notifyDataSetChanged();

            	// The radius is read again after clear so the seek bar and label show whatever
            	// value clear left.
            	int savedRadius = filters.getStationSearchRadius();
                mRadius.setProgress((savedRadius / 5) - 1);
                String label = Integer.toString(savedRadius);
                mRadiusLabel.setText(label);

                countStations();
            }
        });
        
        
        mActualStationsCount = (TextView)mRootView.findViewById(R.id.tvActualStationsCount);
        // The footer starts with the number of stations already in mData but stays hidden until a
        // count finishes.
        String footer = getString(R.string.filter_footer_stations_founded_count, mData.getStations().getStationsArray().length);  
        mActualStationsCount.setText(footer);
        mActualStationsCount.setVisibility(View.INVISIBLE);
        
        mFeatureSet = null;
        // Taken after the views are set up; this snapshot is what onBackPressed restores.
        mFiltersBackup = FilterManager.getInstance().makeBackup();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();

		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		String newlang = sp.getString("SETT_chooseLanguage", LocaleSwitcher.getDefaultLanguage());
		// A changed language setting restarts the screen and empties the shared feature set, so
		// the restarted screen downloads features again instead of reusing these.
		if (mActlang.compareTo(newlang) != 0) {
			mActlang = newlang;
			reload();
			clearFeatures(); // to have features loaded new language
		}
		else {
			// The controller either downloads features or passes the cached set straight to
			// stopDownloadStationFeatures, which builds the lists and counts stations.
			getFeatures();
		}
    }

    /**
     * Restarts the activity with its own intent; the zero transitions and
     * FLAG_ACTIVITY_NO_ANIMATION keep the swap from animating.
     */
    public void reload() {
    	Intent intent = getIntent();
		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
	}    

    /**
     * With a route, the route's positions are counted. Otherwise the points are the first form
     * address's position, or the search position when the form throws, followed by every
     * additional position. For example, a search position and two additional positions give
     * [search, a0, a1].
     */
    private void countStations() {
        if (mData.hasRoute())
            mController.countStationsByRoute(mData.getRoute());
        else {
            PositionsList additional = mData.getAdditionalPositions();
            Position pos;
            try {
                ExtendedAddressesList form =  mData.getFormData();
                pos = form.get(0).getPosition();
            }
            catch (OrlenMobileException e) {
                // form can be empty
                pos = mData.getSearchPosition();
            }
            Position[] points;
            // A null position is left out, so the array then holds only the additional positions.
            if (pos != null) {
                points = new Position[additional.size() + 1];
                points[0] = pos;
                for (int i = 1; i <= additional.size(); i++)
                    points[i] = additional.get(i-1);
            } 
            else {
                points = new Position[additional.size()];
                for (int i = 0; i < additional.size(); i++)
                    points[i] = additional.get(i);
            }
            // anything to count?
            if (points.length > 0)
                mController.countStationsByPoints(points);
            else {
                // no points set to count
                String footer = getString(R.string.filter_footer_stations_founded_count, 0);  
                mActualStationsCount.setText(footer);
                mActualStationsCount.setVisibility(View.VISIBLE);
                // No controller call is made in this case, so the footer is set to 0 here and any
                // open wait dialog is closed directly.
                if (mWaitDialog.isShowing())
                    mWaitDialog.dismiss();
            }
        }
    }
    
    @Override
    public void onBackPressed() {
    	// restore old filters list
    	FilterManager.getInstance().restore(mFiltersBackup);
    	// remove data from stack
    	ActivityDataStack.getInstance().pop();
    	// Also reached after a failed feature download and after the wait dialog is cancelled, so
    	// those paths undo filter changes too.
    	super.onBackPressed();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mainoptionsmenu, menu);
        return true;
    }
  
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // MenuItemSelectionHendler gets the first chance at the item; items it does not handle
        // fall through to the default.
        if (MenuItemSelectionHendler.handle(item, this))
            return true;
        else
            return super.onOptionsItemSelected(item);
    }

    public void getFeatures() {
        mController.getFeatures();
    }
    
    public void clearFeatures() {
        mController.clearFeatures();
    }
    
    /**
     * Runs after features arrive. The radius controls are reset from FilterManager, then one
     * category row is made for each FeatureCategory value, in enum order, that the feature set
     * contains.
     */
    private void buildFilterLists() {
        // set radius
    	int savedRadius = FilterManager.getInstance().getStationSearchRadius();
        mRadius.setProgress((savedRadius / 5) - 1);
        String label = Integer.toString(savedRadius);
        mRadiusLabel.setText(label);
        
        // build filter list
        ArrayList<CategoryItem> categories = new ArrayList<CategoryItem>();
        for(FeatureCategory cat : FeatureCategory.values()) {
         StationFeatureCategory category = mFeatureSet.getCategoryFeatures(cat);
         if (category != null)
           categories.add(new CategoryItem(category.getId(), getResources().getString(category.getName())));
        }
        if (categories.size() > 0) {
            // select first item when the view is shown
            categories.get(0).setChecked(true);
            // The items list opens on the Popular category, and this happens before the category
            // adapter exists.
            categorySelected(FeatureCategory.Popular.getId());
            mCategoryAdapter = new CategoriesAdapter(this, this, R.layout.filter_category_view, categories);
        
            mCategoryListView.setAdapter(mCategoryAdapter);
        }
    }

    @Override
    public void onCategorySelected(int categoryId) {
        categorySelected(categoryId);
    }

    /**
     * Row model for a category: its id, the display name resolved from the category's string
     * resource, and whether it is the selected row.
     */
    class CategoryItem {
        private int mId;
        private boolean mChecked;
        private String mName;
            
        public CategoryItem(int id, String name) {
            mId = id;
            mChecked = false;
            mName = name;
        }
            
        public boolean isChecked() {
            return mChecked;
        }
            
        public void setChecked(boolean _checked) {
            mChecked = _checked;
        }
            
        public String getName() {
            return mName;
        }
        
        public int getId() {
            return mId;
        }
    }
        
    /**
     * Category rows are rebuilt on every getView and convertView is ignored. Row taps switch
     * the selected category.
     */
    class CategoriesAdapter extends ArrayAdapter<CategoryItem> {
        private ICategorySelectedListener mListener;
            
        public CategoriesAdapter(ICategorySelectedListener listener, Context context, int rowLayoutId, List<CategoryItem> items) {
            super(context, rowLayoutId, items);
            mListener = listener;
        }
            
        public View getView(final int position, View convertView, ViewGroup parent) {  
            RelativeLayout categoryView = new RelativeLayout(getContext(), null);
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.filter_category_view, categoryView, true);
                
            categoryView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A tap on the row selects it; a drag is left to the list, which scrolls.
                    if (mListener != null) {
                        // unselect last one
                        int count = getCount();
                        // Clearing every item first keeps exactly one category checked.
                        for(int i = 0; i < count; i++)
                            getItem(i).setChecked(false);
                        // select new one
                        getItem(position).setChecked(true);
                        notifyDataSetChanged();
                        // The listener swaps the item list to the tapped category.
                        mListener.onCategorySelected(getItem(position).getId());
                    }
                }
            });
                
            TextView categoryName = (TextView) categoryView.findViewById(R.id.tvFilterCategoryName);
            ImageView categoryChoosenMark = (ImageView) categoryView.findViewById(R.id.ivCategoryChoosenMark);
                
            // set category's name
            categoryName.setText(getItem(position).getName());
            
            // set choosen mark
            List<Integer> choosen = FilterManager.getInstance().getChosenFiltersByCategory(FeatureCategory.getFilterCategoryById(getItem(position).getId()), mFeatureSet);
            // The mark is shown when FilterManager holds any chosen filter from this category.
            if (!choosen.isEmpty())
            	categoryChoosenMark.setVisibility(View.VISIBLE);
            else
            	categoryChoosenMark.setVisibility(View.INVISIBLE);
            
            // set style
            if (getItem(position).isChecked()) {
                // The selected row gets the pressed colours; all others get the normal ones.
                categoryName.setTextColor(getResources().getColor(R.color.filter_category_pressed_text_color));
                categoryView.setBackgroundResource(R.color.filter_category_pressed_background_color);
            } 
            else {
                categoryName.setTextColor(getResources().getColor(R.color.filter_category_normal_text_color));
                categoryView.setBackgroundResource(R.color.filter_category_normal_background_color);
            }
            return categoryView;
        }
    }
        
    /**
     * Replaces the item adapter with one over the category's features taken from mFeatureSet, so
     * mFeatureSet must already be set when this runs.
     */
    private void categorySelected(int categoryId) {
        // set new list of items 
        StationFeatureCategory category = mFeatureSet.getCategoryFeatures(FeatureCategory.getFilterCategoryById(categoryId));
        mItemsAdapter = new FilterItemsAdapter(getApplicationContext(), R.layout.filter_item_view, category.getFeatureList());
        mItemsListView.setAdapter(mItemsAdapter);
    }

    class FilterItemsAdapter extends ArrayAdapter<StationFeature> {
            
        public FilterItemsAdapter(Context context, int rowLayoutId, List<StationFeature> items) {
            super(context, rowLayoutId, items);
        }
            
        /**
         * Like the category rows, each call inflates a new row and ignores convertView.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            LinearLayout itemView = new LinearLayout(getContext());
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.filter_item_view, itemView, true);
            
            final StationFeature feature = getItem(position);  
              
            CheckedTextView itemName = (CheckedTextView)itemView.findViewById(R.id.tvFilterItemName);
            itemName.setText(feature.getName());
            // load image if exists
			if (feature.isDrawable()) {
	        	// Features marked as drawable get an image from the cache manager, keyed by
	        	// feature id, drawn to the left of the name.
	        	Drawable image = OrlenMobileApplication.getMainManager().getCacheManager().getPopularServiceImage(feature.getId());
	        	itemName.setCompoundDrawablePadding(5);
	        	itemName.setCompoundDrawables(image, null, null, null);
			}
			// set item state
			itemName.setChecked(FilterManager.getInstance().isChecked(feature.getId()));
            // The check mark drawable follows the state read from FilterManager, since rows are
            // rebuilt from it on every refresh.
            if (itemName.isChecked())
            	itemName.setCheckMarkDrawable(R.drawable.filter_item_checked);
            else
            	itemName.setCheckMarkDrawable(null);
            // listener for toggle actions
            itemView.setOnClickListener(new View.OnClickListener() {
            	public void onClick(View v) {
                	StationFeature feature = getItem(position);
                	// The toggle's new state is then copied to every related feature, so checking
                	// one checks all of them and unchecking clears them all.
                	FilterManager.getInstance().toggle(feature.getId());
                	// check if some features are really related
                	ArrayList<Integer> related = feature.getRelated();
 					if (related != null) {
 						boolean check = FilterManager.getInstance().isChecked(feature.getId());
 						for (Integer id : related) {
 							FilterManager.getInstance().setChecked(id, check);
 						}
 					}
                	// The count reruns, and both lists are redrawn because a toggle can change the
                	// category's chosen mark.
                	countStations();
                	notifyDataSetChanged();
                	mCategoryAdapter.notifyDataSetChanged();
            	}
            });
            return itemView;
        }
    }

    // FilterView interface
    
    private void showProgress() {
        // Both helpers test isShowing, so repeated calls do not show or dismiss the dialog twice.
        if (!mWaitDialog.isShowing())
            mWaitDialog.show();        
    }
    
    private void stopProgress() {
        if (mWaitDialog.isShowing())
            mWaitDialog.dismiss();        
    }
   
    public void startDownloadStationFeatures() {
        showProgress();
    }
    
    /**
     * The message is not shown; a fixed error toast appears and the screen is left through
     * onBackPressed, which restores the filters.
     */
    public void showOnDownloadStationFeaturesAlert(String message) {
        stopProgress();
        Toast.makeText(this, R.string.error_message_getting_filters_list, Toast.LENGTH_SHORT).show();
        onBackPressed();
    }

    /**
     * Called with either a freshly downloaded set or the cached one; buildFilterLists needs
     * mFeatureSet, so it is stored first.
     */
    public void stopDownloadStationFeatures(FeatureSet featureSet) {
        mFeatureSet = featureSet;
        buildFilterLists();
        countStations();
    }
    
    public void startCountingStations() {
        // The dialog text switches to the counting message and keeps it for later dialogs on this
        // screen.
        mWaitDialog.setMessage(getString(R.string.progressDialogMessage_Filters_Counting_Stations));
        mWaitDialog.show();
    }
    
    /**
     * The footer shows the received count and becomes visible, and the dialog closes.
     */
    public void stopCountingStation(Integer count) {
        String footer = getString(R.string.filter_footer_stations_founded_count, count);  
        mActualStationsCount.setText(footer);
        mActualStationsCount.setVisibility(View.VISIBLE);
        mWaitDialog.dismiss();
    }

    /**
     * On failure the footer keeps its previous text and visibility.
     */
    public void showOnCountingStationAlert(String message) {
        mWaitDialog.dismiss();
        Toast.makeText(this, R.string.error_message_counting_stations_failed, Toast.LENGTH_SHORT).show();
    }

    public void dissmissWaitDialog() {
        mWaitDialog.dismiss();
    }
    
    public void cancelWaitDialog() {
        mWaitDialog.cancel();
        // Cancelling the dialog also leaves the screen, restoring the filters from the backup.
        onBackPressed();
    }
}
