/*
 * Shows the application information screen, with a header formatted from a string resource and the
 * package's versionName, which stays empty if the package lookup fails. Links in one text view are
 * made tappable. The options menu is the shared main menu handled by MenuItemSelectionHendler, and
 * Back pops ActivityDataStack before closing.
 */
package pl.milania.ui.views;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.milania.R;
import pl.milania.common.helpers.ActivityDataStack;
import pl.milania.common.helpers.MenuItemSelectionHendler;

public class SettingsAppInfoActivity extends Activity
{
	private LinearLayout mRootView;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings_app_info_view);
		mRootView = (LinearLayout) findViewById(R.id.llRootAppInfo);
		TextView header = (TextView) mRootView.findViewById(R.id.tvAppInfoHeaderLabel);
		
		TextView tv = (TextView)findViewById(R.id.textView5);
		// LinkMovementMethod lets the user follow the links in this text instead of only seeing
		// them.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		
		String versionNo="";

		PackageInfo pInfo = null;

		try {pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);}
		catch (NameNotFoundException e) {}

		if(pInfo != null)
		{
			versionNo = pInfo.versionName;
		}
		
		// The version name fills the format argument of the header string.
		String headerStr = getString(R.string.settingsAppInfoLabel_appVersion, versionNo);
		header.setText(headerStr);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();	
		inflater.inflate(R.menu.mainoptionsmenu,menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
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
	
	@Override
	public void onBackPressed()
	{
		// Pops ActivityDataStack first, the same Back handling SettingsActivity uses.
		ActivityDataStack.getInstance().pop();
		super.onBackPressed();
	}
}
