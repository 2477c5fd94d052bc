// Stand-in for the Google Maps add-on's MapActivity (com.google.android.maps), which no registry serves.
package com.google.android.maps;

import android.app.Activity;

/** An activity that holds a MapView. */
public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
