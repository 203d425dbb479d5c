/*
 * Android Application subclass that, in onCreate, records itself as the process instance, applies
 * the saved app locale from the default shared preferences and builds the main manager around a
 * new cache manager. The static getters expose that state, so getMainManager returns null until
 * onCreate has run. The never-show flag lives only in a static field, so it starts false in every
 * new process.
 */
package pl.milania;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import pl.milania.common.helpers.Consts.CONNECTION;
import pl.milania.common.helpers.LocaleSwitcher;
import pl.milania.uipl.managers.ICacheManager;
import pl.milania.uipl.managers.OrlenMobileMainManager;
import pl.milania.uipl.managers.impl.CacheManager;

public class OrlenMobileApplication extends Application {

	public static int														GEOCODING_LOCATION_MIN_LENGHT	= 2;
	public static int														MAX_VIA_POINTS = 8;
	private static OrlenMobileApplication	mInstance											= null;
	private static boolean								mIsNeverShow									= false;

	private static OrlenMobileMainManager	mMainManager									= null;

	public static synchronized OrlenMobileMainManager getMainManager() {
		return mMainManager;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;

		// ustaw jezyk aplikacji
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		LocaleSwitcher.switchAppLocale(this, sp);

		ICacheManager cache = new CacheManager(this);
		mMainManager = OrlenMobileMainManager.init(cache);
	}

	public static OrlenMobileApplication getInstance() {
		if (mInstance == null)
			mInstance = new OrlenMobileApplication();

		return mInstance;
	}

	/**
	 * Wywolywane przy zmianie konfiguracji (np. orientacji ekranu).
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * @return 3 - polaczenie WiFi, 1 - polaczenie komorkowe, 0 - brak polaczenia
	 */
	public static byte getConnectionState() {

		// mInstance must already have been set by onCreate, otherwise this dereferences null.
		ConnectivityManager cm = (ConnectivityManager) mInstance.getSystemService(
				Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// No active network, an unavailable one, or an available network of any type other than
		// Wi-Fi and mobile all fall through to CONNECTION.NO.
		if ((netInfo != null) && netInfo.isAvailable()) {
			if (netInfo.getType() == ConnectivityManager.TYPE_WIFI)
				return CONNECTION.WIFI;
			else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE)
				return CONNECTION.MOBILE;

		}
		return CONNECTION.NO;
	}

	public static void setNeverShow(boolean neverShow) {
		mIsNeverShow = neverShow;
	}

	public static boolean isNeverShow() {
		return mIsNeverShow;
	}
}
