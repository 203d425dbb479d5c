/*
 * Builds a settings list from six rows kept in a map keyed by row position as a string ("0" to
 * "5"). Both PrefAdapter and the list's click listener find a row through that map. Action rows
 * open other screens, the store, a mail chooser or the restore-defaults dialog. Value rows show
 * the stored default map view or language and open single-choice dialogs that write the chosen
 * value to the default SharedPreferences. A change of the language key comes back through
 * onSharedPreferenceChanged, which switches the locale and calls reload to rebuild the rows,
 * adapters and header so every label is read again from the new resources.
 */
package pl.milania.ui.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import pl.milania.R;
import pl.milania.common.helpers.ActivityDataStack;
import pl.milania.common.helpers.ActivityDispatcher;
import pl.milania.common.helpers.Consts.ERRORS;
import pl.milania.common.helpers.LocaleSwitcher;
import pl.milania.common.helpers.MenuItemSelectionHendler;
import pl.milania.common.ui.CustomDialog;
import pl.milania.models.Favorites;
import pl.milania.models.FeatureSet;
import pl.milania.models.filters.FilterManager;

public class SettingsActivity extends ListActivity 
	implements OnSharedPreferenceChangeListener
{
	/**
	 * Enumeracja dostępnych typów elementów w widoku ustawień
	 *
	 */
	enum ItemType
	{
		/**
		 * IntentItem rows show only a label and start an action when tapped.
		 */
		IntentItem,
		/**
		 * NormalItem rows also show the current value of the preference named by their setting
		 * key.
		 */
		NormalItem
	};
	/**
	 * Klasa przechowująca informacje o elemencie w widoku ustawień
	 * 
	 *
	 */
	private class SettingItem
	{
		private ItemType mType;
		private OnClickListener mlistener;
		private String mLabel;
		/**
		 * Empty for IntentItem rows; for NormalItem rows it must be one of the two keys getView
		 * recognises, or the value stays blank and an incorrect-key toast appears.
		 */
		private String mSettingKey;
		
		/**
		 * Konstruktor
		 * @param label Etykieta elementu
		 * @param it Typ elementu
		 * @param listener Listener akcji kliknięcia w element
		 */
		public SettingItem(String label,ItemType it, OnClickListener listener,String key)
		{
			mLabel = label;
			mType = it;
			mlistener = listener;
			mSettingKey = key;
		}
		
		/**
		 * Pobranie typu elementu
		 * @return Typ elementu
		 */
		public ItemType getType()
		{
			return mType;
		}
		
		/**
		 * Pobranie listenera akcji kliknięcia
		 * @return Listener akcji kliknięcia
		 */
		public OnClickListener getListener()
		{
			return mlistener;
		}

		/**
		 * Pobranie etykiety elementu
		 * @return Etykieta elementu
		 */
		public String getLabel()
		{
			return mLabel;
		}
		
		/**
		 * Zwraca nazwę klucza paramteru ustawienia
		 * @return Nazwa klucza paramteru ustawienia
		 */
		public String getSettingKey()
		{
			return mSettingKey;
		}
	}
	
	/**
	 * Adapter do listy ustawień
	 *
	 */
	private class PrefAdapter extends ArrayAdapter<SettingItem> 
	{
		private Context mContext;
        private LayoutInflater mInflater;
        /**
         * The same map object as the activity's mSettingItems, so the count and the items come
         * from it; its keys must be the consecutive positions "0" to "n-1" or getItem returns null
         * for a missing position.
         */
        private Map<String, SettingItem> mItems;
         
        /**
         * Konstruktor
         * @param context Kontekst
         * @param items Mapa elementów
         */
        public PrefAdapter(Context context, Map<String, SettingItem> items) 
        {
                // Resource id 0 because getView builds every row itself instead of letting
                // ArrayAdapter inflate a layout.
                super(context, 0);
                this.mContext = context;
                this.mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                this.mItems  = items;
        }
 
        @Override
        public int getCount() 
        {
                return mItems.size();
        }
 
        @Override
        public SettingItem getItem(int position) 
        {
                // Positions are looked up as string keys, e.g. position 3 reads key "3", the
                // default map view row.
                return mItems.get(Integer.toString(position));
        }
 
        @Override
        public long getItemId(int position) 
        {
                return position;
        }
         
        @Override
        public RelativeLayout getView(int position, View convertView, ViewGroup parent) 
        {
                RelativeLayout item = null;
                SettingItem settingItem = getItem(position);
                 
                // A new row is inflated on every call and convertView is never reused, so each row
                // reflects the preferences at the moment it is drawn and notifyDataSetChanged is
                // enough to show a newly saved value.
                switch(settingItem.getType()) 
                {
	                case IntentItem:
	                    item = createListViewItem(settingItem.getLabel());
	                    break;
	                case NormalItem:
	                    String settingKey = settingItem.getSettingKey();
						String valName = "";
						if (settingKey.compareTo("SETT_defaultMapView")==0)
						{
							// The display name is taken from the entries array at the index the
							// stored value has in the entry-values array, so the two arrays must
							// be parallel: if "ter" sits at index 1 of mViewsEntryValues, names[1]
							// is shown.
							String val = mSharedPreferences.getString(settingKey, "ter");
							int idx = 0;
                			// If the stored value is not in the array, getValueIndex throws, idx
                			// stays 0, the first name is shown and a read-failed toast reports the
                			// error number.
                			try { idx = getValueIndex(val, mViewsEntryValues); } 
                			catch (Exception e) {makeToast(R.string.error_message_preference_read_failed,ERRORS.INVALID_SETTING_VALUE_3).show();}
							Resources res = getResources();
							String[] names = res.getStringArray(R.array.entries_mapview_preference);
                			valName = names[idx];
						}
						else if (settingKey.compareTo("SETT_chooseLanguage")==0)
						{
							// Falls back to LocaleSwitcher's default language when no value is
							// stored, the same fallback the language dialog uses.
							String val = mSharedPreferences.getString(settingKey, LocaleSwitcher.getDefaultLanguage());
							int idx = 0;
                			try { idx = getValueIndex(val, mLanguageEntryValues); } 
                			catch (Exception e) {makeToast(R.string.error_message_preference_read_failed,ERRORS.INVALID_SETTING_VALUE_3).show();}
							Resources res = getResources();
							String[] names = res.getStringArray(R.array.entries_language_preference);
                			valName = names[idx];
						}
						else
						{
							// An unknown key leaves valName empty, so the row shows its label with
							// a blank value.
							makeToast(R.string.error_message_preference_incorrect_key,settingKey).show();
						}
						
	                    item = createListViewItem(settingItem.getLabel(),valName);
	                    break;
                }
                // Padding is in pixels, 15 on each side.
                item.setPadding(15, 15, 15, 15);
                
                return item;
        }
 
        /*                                                                                                                                                                                                                                                        
         * Creating Item Layouts from the given type                                                                                                                                                                                         
         */
        private RelativeLayout createListViewItem(String label,String value) 
        {
        	// Value rows use the normal layout, which has both a label and a value TextView.
        	RelativeLayout item = (RelativeLayout)mInflater.inflate(R.layout.settings_item_normal, null);

        	TextView lab = (TextView) item.findViewById(R.id.tvLabel);
        	lab.setText(label);

        	TextView val = (TextView) item.findViewById(R.id.tvValue);
        	val.setText(value);
        		
        	return item;
        }
 
        private RelativeLayout createListViewItem(String label) 
        {
        	// Action rows use the layout that has a label only.
        	RelativeLayout item = (RelativeLayout)mInflater.inflate(R.layout.settings_item_intented, null);

        	TextView lab = (TextView)item.findViewById(R.id.tvLabel);
        	lab.setText(label);
        		
        	return item;
        }        
	}
	
	/**
     * Klasa adaptera do dialogu ustawień mapy
     *
     */
    private class MapViewAdapter extends ArrayAdapter<String>
    {
    	public MapViewAdapter(Context context)
    	{
    		super(context, R.layout.simple_list_item_single_choice); 	   
    	}
    	
		public void setArray()
		{
			// Reads the names from resources on every call and clears first so the list does not
			// grow; onPrepareDialog calls it before each showing, so a dialog built under the old
			// locale gets the current names.
			String[] data = getResources().getStringArray(R.array.entries_mapview_preference);
			clear();
    		for (String lan : data) {add(lan);}
		}
    }
    
    /**
     * Klasa adaptera do dialogu ustawień języka
     *
     */
    private class LanguageAdapter extends ArrayAdapter<String>
    {
    	public LanguageAdapter(Context context)
    	{
    		super(context, R.layout.simple_list_item_single_choice); 	   
    	}
    	
		public void setArray()
		{
			// Same refill as MapViewAdapter.setArray, but from the language names.
			String[] data = getResources().getStringArray(R.array.entries_language_preference);
			clear();
    		for (String lan : data) {add(lan);}
		}
    }
	
	/**
	 * Default preferences of the application; fetched again in reload and after restoring
	 * defaults.
	 */
	private SharedPreferences mSharedPreferences;
	
	 /**
	  * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	  */
	 final int LANGUAGE_DIALOG = 0;
	 final int MAP_VIEW_DIALOG = 1;
	 final int RESTORE_DEFAULTS = 2;
	 
	 private PrefAdapter mAdapter;
	 private Map<String,SettingItem> mSettingItems;
	 private LanguageAdapter mLanguageAdapter;
	 private MapViewAdapter mMapViewAdapter;
	 /**
	  * Stored values for the language and map view choices; index i of each matches index i of the
	  * entries array used for display names.
	  */
	 private String[] mLanguageEntryValues;
	 private String[] mViewsEntryValues;
	 private TextView mSettingsHeader;
	 
	
	@Override  
    public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.settings_view);
		
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
		// Registered here and again in onResume; onRestoreInstanceState removes it, and onResume,
		// which runs after it, adds it back.
		mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
			
		Resources res = getResources();
		mLanguageEntryValues = res.getStringArray(R.array.entryvalues_language_preference);
		mViewsEntryValues = res.getStringArray(R.array.entryvalues_mapview_preference);
		
		// The rows must exist before PrefAdapter is built, because the adapter keeps the map
		// itself.
		constructSettingItems();
		mAdapter = new PrefAdapter(this, mSettingItems);
		setListAdapter(mAdapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id)
			{
				// A tap goes to the listener of the row under the same position key the adapter
				// used to draw it.
				mSettingItems.get(Integer.toString(position)).getListener().onClick(view);
			}
		});
		mLanguageAdapter = new LanguageAdapter(this);
		mMapViewAdapter = new MapViewAdapter(this);
		mSettingsHeader = (TextView)findViewById(R.id.settingsHeader);
	}

	@Override
	public void onBackPressed()
	{
		// Pops the ActivityDataStack before the normal back handling finishes the activity.
		ActivityDataStack.getInstance().pop();
		super.onBackPressed();
	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();	
		inflater.inflate(R.menu.mainoptionsmenu,menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// Clears and re-inflates each time the menu is shown, so its titles are read from the
		// resources of the current locale.
		menu.clear();
		MenuInflater inflater = getMenuInflater();	
		inflater.inflate(R.menu.mainoptionsmenu,menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// MenuItemSelectionHendler gets the first chance; items it does not handle go to the
		// default handling.
		boolean isHandled = MenuItemSelectionHendler.handle(item,this);
			
		if(isHandled)
		{
			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}
	
	private void constructSettingItems()
	{
		// A new map on each call, so reload replaces all rows and their listeners instead of
		// adding to them.
		mSettingItems = new HashMap<String,SettingItem>();
		int counter = 0; 
		
		OnClickListener listener0 = new OnClickListener() 
		{
            @Override
            public void onClick(View v) 
            {
            	// Opens the application info screen through ActivityDispatcher with a new
            	// BaseActivityData.
            	ActivityDispatcher.showSettingsInfoAcivity(SettingsActivity.this,new BaseActivityData());
            }
        };
		mSettingItems.put(Integer.toString(counter++), new SettingItem(getResources().getString(R.string.settingLabel_applicationInfoRowlabel),ItemType.IntentItem,listener0,""));

		OnClickListener listener1 = new OnClickListener() 
		{
            @Override
            public void onClick(View v) 
            {
        		// Opens the application's store page through an ACTION_VIEW intent with a market
        		// URI.
        		Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=pl.milania"));
        		startActivity(i);
            }
        };
		
		mSettingItems.put(Integer.toString(counter++), new SettingItem(getResources().getString(R.string.settingLabel_rateApplicationRowlabel),ItemType.IntentItem,listener1,""));
		
		OnClickListener listener2 = new OnClickListener() 
		{
            @Override
            public void onClick(View v) 
            {
                // The mail body starts with the diagnostic footer, and the user picks the mail app
                // from a chooser.
                String footer = getFooter();
        		Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","support@company.example", null));
        		i.putExtra(Intent.EXTRA_SUBJECT, getApplicationContext().getResources().getString(R.string.report_mail_subject));
        		i.putExtra(Intent.EXTRA_TEXT, footer);
        		startActivity(Intent.createChooser(i,SettingsActivity.this.getResources().getString(R.string.setting_chooseMailApp)));
            }
        };
		mSettingItems.put(Integer.toString(counter++), new SettingItem(getResources().getString(R.string.settingLabel_reportProblemRowlabel),ItemType.IntentItem,listener2,""));
	
		OnClickListener listener3 = new OnClickListener() 
		{
            @Override
            public void onClick(View v) 
            {
                SettingsActivity.this.showDialog(MAP_VIEW_DIALOG);
            }
        };
        mSettingItems.put(Integer.toString(counter++), new SettingItem(getResources().getString(R.string.settingLabel_defaultMapViewRowLabel),ItemType.NormalItem,listener3,"SETT_defaultMapView"));

        // Created before listener4 but stored last, so restore defaults is row 5 and language is
        // row 4; the order of the counter keys, not the order of creation, sets the list order.
        OnClickListener listener5 = new OnClickListener() 
        {
	        @Override
	        public void onClick(View v) 
	        {
	        	SettingsActivity.this.showDialog(RESTORE_DEFAULTS);
	        }
        };

        OnClickListener listener4 = new OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				SettingsActivity.this.showDialog(LANGUAGE_DIALOG);
			}
        };

        mSettingItems.put(Integer.toString(counter++), new SettingItem(getResources().getString(R.string.settingLabel_chooseLanguageRowLabel),ItemType.NormalItem,listener4,"SETT_chooseLanguage"));
        mSettingItems.put(Integer.toString(counter++), new SettingItem(getResources().getString(R.string.settingLabel_restoreDefaultsRowlabel),ItemType.IntentItem,listener5,""));
	}
	
	protected String getAppVersion()
	{
		// Returns the versionName of this package, or an empty string if the lookup throws
		// NameNotFoundException.
		String versionNo="";

		PackageInfo pInfo = null;

		try {pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);} 
		catch (NameNotFoundException e) {}

		if(pInfo != null)
		{
			versionNo = pInfo.versionName;
		}
		return versionNo;
	}

	protected String getFooter()
	{
		String appVersionLabel = getApplicationContext().getResources().getString(R.string.report_footer_appVer_label);
		String appVersion = getAppVersion();
		String modelLabel = getApplicationContext().getResources().getString(R.string.report_footer_model_label);
		String deviceModel = android.os.Build.BRAND+" "+android.os.Build.MODEL;
		// Starts with two newlines so the user can write above the footer; the result reads
		// "\n\n<version label>: <versionName>\n<model label>: <brand> <model>\n<os label>:
		// <release>\n<language label>: <stored language value>".
		return "\n\n"+
			   appVersionLabel+": "+appVersion+"\n"+
			   modelLabel+": "+deviceModel+"\n"+
			   getApplicationContext().getResources().getString(R.string.report_footer_os_label)+": "+android.os.Build.VERSION.RELEASE+"\n"+
			   getApplicationContext().getResources().getString(R.string.report_footer_app_language)+": "+mSharedPreferences.getString("SETT_chooseLanguage",LocaleSwitcher.getDefaultLanguage());
				   
	}
	
    @Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}
    
    /*
     * Called anytime there is a change to any of the Preferences
     */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
	{
		// Only a language change needs a full rebuild. The map-view row is refreshed by
		// notifyDataSetChanged in its dialog. Restore defaults' clear() reports a null key.
		if("SETT_chooseLanguage".equals(key))
		{
			// Applies the new locale before reload, so reload reads strings, arrays and the header
			// from the new resources.
			LocaleSwitcher.switchAppLocale(SettingsActivity.this, sharedPreferences);
			reload();
		}
	}

	public void reload()
	{
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
		mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
		
		Resources res = getResources();
		mLanguageEntryValues = res.getStringArray(R.array.entryvalues_language_preference);
		mViewsEntryValues = res.getStringArray(R.array.entryvalues_mapview_preference);
		
		// Removes the cached restore-defaults dialog so it is built again with the new locale's
		// title and message; the two choice dialogs stay cached and get fresh names from
		// onPrepareDialog.
		removeDialog(RESTORE_DEFAULTS);
		constructSettingItems();
		mAdapter = new PrefAdapter(this, mSettingItems);
		setListAdapter(mAdapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id)
			{
				mSettingItems.get(Integer.toString(position)).getListener().onClick(view);
			}
		});
		// Set again because the header text was read under the previous locale.
		mSettingsHeader.setText(R.string.settingLabel_ViewHeader);
	}
    
    @Override
    protected void onPause() 
    {
            super.onPause();
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) 
    {
            super.onRestoreInstanceState(savedInstanceState);
            // This runs before onResume, which registers the listener again.
            mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }
    
    @Override
    protected void onResume() 
    {
            super.onResume();
            mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
            super.onSaveInstanceState(outState);
    }
    
    /*
     * Include dialog creation for popup when Preferences that are
     * called from onClick handlers
     */
    @Override
    protected Dialog onCreateDialog(int id) 
    {
            Dialog dialog;
            int idx;
            String val;
            CustomDialog.Builder b;
            // Managed dialogs are built here once per id and cached until removeDialog; each
            // choice case sets the initially checked item from the stored value.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            switch(id) 
            {
            case LANGUAGE_DIALOG:	
            	val = mSharedPreferences.getString("SETT_chooseLanguage",LocaleSwitcher.getDefaultLanguage());
			    idx = 0;
			    	
			    // If the stored language is not found, the first entry is checked and a
			    // read-failed toast shows.
			    try{idx = getValueIndex(val,mLanguageEntryValues);}
			    catch (Exception e){makeToast(R.string.error_message_preference_read_failed,ERRORS.INVALID_SETTING_VALUE_2).show();}
			    	
			    mLanguageAdapter.setArray();	
				dialog = builder.setSingleChoiceItems(mLanguageAdapter, idx, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int whichButton) 
						{	
							try
							{
				        		// Maps the tapped position to its stored value, e.g. position 1
				        		// saves mLanguageEntryValues[1].
				        		String value = getValueByIndex(whichButton,mLanguageEntryValues);
				        		
				        		SharedPreferences.Editor editor = mSharedPreferences.edit();
				        		editor.putString("SETT_chooseLanguage", value);
						    	// When the value differs from the stored one, this commit notifies
						    	// onSharedPreferenceChanged for the language key, which switches
						    	// the locale and reloads the list.
						    	editor.commit();
				        		mAdapter.notifyDataSetChanged();
				            	FeatureSet.getInstance().clear();
				        		Toast.makeText(getApplicationContext(), R.string.message_changes_saved, Toast.LENGTH_SHORT).show();
				            }
							catch(Exception ex)
							{
								makeToast(R.string.error_message_preference_save_failed,ERRORS.INVALID_SETTING_VALUE_4).show();
				            }
							finally
							{
				        		// The finally block dismisses the dialog whether the save
				        		// succeeded or failed.
				        		dialog.dismiss();
				            }
						}
					}).create();
			    	break;
            	
            case MAP_VIEW_DIALOG:
		        // Map view defaults to "ter" when nothing is stored, the same default getView
		        // uses.
		        val = mSharedPreferences.getString("SETT_defaultMapView", "ter");
			    idx = 0;
			    	
			    try{idx = getValueIndex(val,mViewsEntryValues);} 
			    catch (Exception e){makeToast(R.string.error_message_preference_read_failed,ERRORS.INVALID_SETTING_VALUE_1).show();}
			    	
			    mMapViewAdapter.setArray();	
				dialog = builder.setSingleChoiceItems(mMapViewAdapter, idx, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int whichButton) 
						{	
							try
							{
				        		// A failure anywhere in the lookup or save ends in the catch
				        		// below, which shows a save-failed toast with its own error
				        		// number.
				        		String value = getValueByIndex(whichButton,mViewsEntryValues);
				        		
				        		SharedPreferences.Editor editor = mSharedPreferences.edit();
				        		editor.putString("SETT_defaultMapView", value);
						    	editor.commit();
				        		mAdapter.notifyDataSetChanged();
				        		Toast.makeText(getApplicationContext(), R.string.message_changes_saved, Toast.LENGTH_SHORT).show();
				            }
							catch(Exception ex)
							{
								makeToast(R.string.error_message_preference_save_failed,ERRORS.INVALID_SETTING_VALUE_5).show();
				            }
							finally
							{
				        		dialog.dismiss();
				            }
						}
					}).create();
				break;
                
            case RESTORE_DEFAULTS:
                 b = new CustomDialog.Builder(this);
                 dialog = b.setTitle(R.string.settingslabelRestore_dialogTitle)
            		.setMessage(R.string.settingslabelRestore_dialogMessage)
					.setPositiveButton("", new DialogInterface.OnClickListener() 
					{
				        @Override
				        public void onClick(DialogInterface dialog, int whichButton) 
				        {
				        	SharedPreferences.Editor editor = mSharedPreferences.edit();
				        	// clear() and its commit remove every key first; the puts then write
				        	// the two defaults back, and because the language key is new after the
				        	// clear, the second commit makes onSharedPreferenceChanged switch the
				        	// locale and reload.
				        	editor.clear();
				        	editor.commit();
				        	editor.putString("SETT_defaultMapView", "ter");
				        	editor.putString("SETT_chooseLanguage",LocaleSwitcher.getDefaultLanguage());
				        	editor.commit();
				        	
				        	mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				    		
				        	mAdapter.notifyDataSetChanged();
				        	// Filters and favorites are also cleared; an exception from
				        	// Favorites.clear is ignored, so the dialog still closes and the toast
				        	// still shows.
				        	FilterManager.getInstance().clear();
				        	try{Favorites.clear();}catch(Exception e){}
				        	
				        	dialog.dismiss();
				        	Toast.makeText(getApplicationContext(), R.string.message_settings_restore, Toast.LENGTH_SHORT).show();
				        }
				    })
				    .setNegativeButton("", new DialogInterface.OnClickListener() 
				    {
				        @Override
				        public void onClick(DialogInterface dialog, int whichButton) 
				        {
				        	// Cancel only redraws the list and closes the dialog.
				        	mAdapter.notifyDataSetChanged();
				        	dialog.dismiss();
				        }
				    })
            		.create(R.layout.custom_dialog);
					
                 break;

               default:
            	   // Any other id goes to the platform's default handling.
            	   dialog = super.onCreateDialog(id);
                   break;
            }
            return dialog;
    }

    /*
     * Called every time before a dialog is shown;
     * refreshes the contents of the choice adapters.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) 
    {
        if(LANGUAGE_DIALOG==id)
        {
        	mLanguageAdapter.setArray();
        }
        else if(MAP_VIEW_DIALOG == id) 
        {
        	mMapViewAdapter.setArray();
        }
        else super.onPrepareDialog(id, dialog);
    }
    
    private Toast makeToast(int msg, int errorNum)
    {
    	// Formats the message resource with the error number as its format argument.
    	return Toast.makeText(this, getString(msg, errorNum), Toast.LENGTH_SHORT);
    }
    
    private Toast makeToast(int msg, String settingKey)
    {
    	// Same as the other makeToast, but passes the setting key as the format argument.
    	return Toast.makeText(this, getString(msg, settingKey), Toast.LENGTH_SHORT);
    }
    
    private int getValueIndex(String val, String[] table) throws IllegalArgumentException
    {
    	// Linear search for an exact match; the first matching index is returned.
    	for (int i=0; i<table.length; ++i) if (table[i].compareTo(val)==0) return i;
    	// No match throws, and callers catch it to fall back to index 0 with a read-failed toast.
    	throw new IllegalArgumentException();
    }
    
    private String getValueByIndex(int idx, String[] table) throws IllegalArgumentException
    {
    	if ((idx < 0) && (table.length <= idx)) throw new IllegalArgumentException();
    	else return table[idx];
    }
}
