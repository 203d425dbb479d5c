/*
 * Shows a splash screen with the app's version name and starts the app-start info request. A
 * background thread waits up to 4.5 seconds, then calls showMapActivity with empty search data and
 * finishes this activity. A touch on the screen clears mActive, which ends the wait early. The
 * back key is ignored, so it can't cut the wait short.
 */
package pl.milania.ui.views;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.TextView;

import pl.milania.R;
import pl.milania.bll.AppStartInfoRequest;
import pl.milania.common.Position;
import pl.milania.common.PositionsList;
import pl.milania.common.helpers.ActivityDataStack;
import pl.milania.common.helpers.ActivityDispatcher;
import pl.milania.models.ExtendedAddress;
import pl.milania.models.ExtendedAddressesList;
import pl.milania.models.StationDescriptionsList;

public class SplashScreenActivity extends Activity {
	
    /**
     * Cleared by onTouchEvent on the UI thread and read by the splash thread's loop; once it is
     * false, the wait ends at the next 100 ms tick.
     */
    protected boolean mActive = true;
    /**
     * Total wait in milliseconds, counted in 100 ms steps, so 4500 allows at most 45 sleeps.
     */
    protected int mSplashTime = 4500;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hide the window title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.splash_screen_view);
        
        TextView tv = (TextView)findViewById(R.id.splash_version_label);
        
        // Stays empty if the package lookup fails, so the label is still set, just without a
        // version.
        String versionNo = "";
        PackageInfo pInfo = null;
        try {
             pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if(pInfo != null) {
        	versionNo = pInfo.versionName;
        }
        String headerStr = getString(R.string.splash_version,versionNo);
        tv.setText(headerStr);
        
        // Start timer and launch main activity
        Thread splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    int waited = 0;
                    // Ends when the full time has passed or a touch has cleared mActive, whichever
                    // comes first.
                    while(mActive && (waited < mSplashTime)) {
                        sleep(100);
                        // Time is only counted while still active; after a touch the loop
                        // condition fails anyway.
                        if(mActive) {
                            waited += 100;
                        }
                    }
                } catch(InterruptedException e) {
                    // do nothing
                } finally {

 					// The finally block also runs after an interruption, so showMapActivity is
 					// reached however the loop ends.
 					StationDescriptionsList stations = new StationDescriptionsList();
                    ExtendedAddressesList form =  new ExtendedAddressesList();
                    form.add(ExtendedAddress.createEmptyAddress());
                    
                    Position my = null;
                    Position start = null; 
                   	// Clears the shared activity data stack so the map starts without data from
                   	// earlier screens.
                   	ActivityDataStack.getInstance().clear();
                    ActivityDispatcher.showMapActivity(SplashScreenActivity.this, new OrlenMapActivityData(stations, form, my, start, 
             				SearchActivityData.ActivityState.Results, new PositionsList(), null), OrlenMapActivity.MapRunMode.Start);
                    finish();
                }
            }
        };
        
        // Runs before the splash thread starts, so the request proceeds during the wait.
        AppStartInfoRequest.getInstance(getApplicationContext()).execute();
        splashTread.start();
    }
    
    @Override
    public void onBackPressed() {
    	//do nothing
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // Only the initial press stops the wait; returning true consumes every touch event.
        if(evt.getAction() == MotionEvent.ACTION_DOWN) {
            mActive = false;
        }
        return true;
    }
    
  
}
