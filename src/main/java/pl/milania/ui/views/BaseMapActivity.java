/*
 * Base map screen. onCreate loads the map layout and sets up its map view for clicks and a context
 * menu. onResume picks satellite or terrain display from a stored preference each time the screen
 * comes back. Option items go to a shared handler, and pressing back pops an entry from the shared
 * activity data stack.
 */
package pl.milania.ui.views;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.google.android.maps.MapActivity;

import pl.milania.R;
import pl.milania.common.helpers.ActivityDataStack;
import pl.milania.common.helpers.MenuItemSelectionHendler;
import pl.milania.common.ui.maps.GestureMapView;

public class BaseMapActivity extends MapActivity {
	protected GestureMapView mMapView;
	
	protected OrlenMapActivityData mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		setContentView(R.layout.mapview);

		// The cast requires the view with id baseMapView to be a GestureMapView.
		mMapView = (GestureMapView)findViewById(R.id.baseMapView);
		mMapView.setBuiltInZoomControls(false);
		registerForContextMenu(mMapView);
		
		mMapView.setClickable(true);
		mMapView.setLongClickable(true);
		
		mMapView.setPressed(true);
		registerForContextMenu(mMapView);
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume () {
		super.onResume();

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		String def = "ter";
		String mapDisplayType = sharedPreferences.getString("SETT_defaultMapView", def);
	
		// Only the value ter gives the non-satellite view. A missing setting defaults to ter, and
		// any other stored value turns satellite on.
		if (mapDisplayType.compareTo("ter")==0) {
			mMapView.setSatellite(false);
		} else {
			mMapView.setSatellite(true);
		}
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first keeps items from being added twice if the menu is built again.
		menu.clear();
		
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.mainoptionsmenu, menu);
		
		return true;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.mapcontextmenu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Falls back to the framework's handling when the shared handler returns false.
		return	MenuItemSelectionHendler.handle(item, this)? true: super.onOptionsItemSelected(item);
	}
	
	protected boolean isRouteDisplayed() {
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// remove self from stack
		ActivityDataStack.getInstance().pop();
		super.onBackPressed();
	}
}
