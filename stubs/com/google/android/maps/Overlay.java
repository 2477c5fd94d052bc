// Stand-in for the Google Maps add-on's Overlay (com.google.android.maps), which no registry serves.
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

/** Something drawn over the map that may also take the map's touches. */
public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Returns true when the touch is used up and no later overlay should get it. */
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}
}
