package pl.milania;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import pl.milania.ui.views.SplashScreenActivity;
import stubs.StubServer;

/**
 * Robolectric plays the device and the system around the app: this class does the host's part for
 * the start command and the tests. It starts the replacement servers, gives the device a position,
 * runs the app's posted and background work, builds each activity the app starts with the intent it
 * gave, and shows a screen as a PNG and as its visible texts.
 */
public final class Host {

	/** The device's position, by default in Warsaw, near the replacement data. */
	public static final double LATITUDE = Double.parseDouble(System.getProperty("start.lat", "52.2297"));
	public static final double LONGITUDE = Double.parseDouble(System.getProperty("start.lon", "21.0122"));

	private Host() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void startServers() {
		StubServer.start();
	}

	/** Turns the location providers on or off. */
	public static void setProviders(boolean gps, boolean network) {
		ShadowLocationManager lm = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
	}

	/** A fix from the given provider, delivered to whoever listens. */
	public static void givePosition(String provider, double latitude, double longitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(10);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Moves the clock, running timers and delayed posts. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs posted work, letting background threads post theirs, until the condition holds. */
	public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Background work done: no AsyncTask running and nothing left posted. */
	public static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int quiet = 0; quiet < 5; ) {
			idleUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty(), 20000);
			quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
			idleUntil(() -> false, 50);
		}
	}

	/** The next activity the app asked to start, built and shown, or null when it asked for none. */
	public static Activity follow(long timeoutMillis) {
		Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null, timeoutMillis);
		if (next[0] == null || next[0].getComponent() == null) {
			return null;
		}
		try {
			Class<? extends Activity> cls = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, next[0]).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The launcher, touched to skip its wait, and the map it opens, once that map's work is done. */
	public static Activity openMap() {
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		splash.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Activity map = follow(5000);
		settle();
		return map;
	}

	/** The map, then a GPS fix at the device's position. */
	public static Activity openMapAtPosition() {
		Activity map = openMap();
		givePosition(LocationManager.GPS_PROVIDER, LATITUDE, LONGITUDE);
		settle();
		return map;
	}

	/** Writes the screen to target/screens/NAME.png and returns its visible texts, one a line. */
	public static String show(Activity activity, String name) {
		idle();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File(System.getProperty("screens.dir", "target/screens"));
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		return texts(root);
	}

	public static String texts(View root) {
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		return texts.toString();
	}

	private static void collectTexts(View view, StringBuilder texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.append(text.toString().trim()).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
