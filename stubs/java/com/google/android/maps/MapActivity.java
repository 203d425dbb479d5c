/*
 * Stand-in for Google's Maps v1 add-on library (com.google.android.maps), written for this
 * project from how the app calls it. It is not Google's code.
 */
package com.google.android.maps;

import android.app.Activity;

/**
 * Base activity of a screen that shows a MapView.
 */
public abstract class MapActivity extends Activity {

	/** Whether the screen shows route information. */
	protected abstract boolean isRouteDisplayed();
}
