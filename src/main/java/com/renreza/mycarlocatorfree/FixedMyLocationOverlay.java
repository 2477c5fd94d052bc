package com.renreza.mycarlocatorfree;

import android.content.Context;

import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

/**
 * The map screen's overlay for the user's own location.
 */
public class FixedMyLocationOverlay extends MyLocationOverlay {

	/**
	 * Passes both arguments to MyLocationOverlay and adds nothing of its own.
	 */
	public FixedMyLocationOverlay(Context context, MapView mapView) {
		super(context, mapView);
	}

}
