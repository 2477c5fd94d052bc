// Stand-in for the Google Maps add-on's MyLocationOverlay (com.google.android.maps), which no
// registry serves. It follows the device's GPS through the LocationManager and draws a blue dot at
// the latest fix.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends Overlay implements LocationListener {
	private final LocationManager manager;
	private final MapView mapView;
	private final List<Runnable> firstFixTasks = new ArrayList<Runnable>();
	private Location lastFix;

	public MyLocationOverlay(Context context, MapView mapView) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.mapView = mapView;
	}

	public boolean enableMyLocation() {
		// This stub listens to GPS only, where the add-on's overlay also uses the network
		// provider.
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		return true;
	}

	public void disableMyLocation() {
		manager.removeUpdates(this);
	}

	/** The latest fix, or null before any. */
	public GeoPoint getMyLocation() {
		if (lastFix == null) {
			return null;
		}
		return new GeoPoint((int) Math.round(lastFix.getLatitude() * 1e6), (int) Math.round(lastFix.getLongitude() * 1e6));
	}

	public Location getLastFix() {
		return lastFix;
	}

	/** Runs the task when the first fix arrives, or at once if there already is one. */
	public boolean runOnFirstFix(Runnable task) {
		if (lastFix != null) {
			task.run();
			return true;
		}
		firstFixTasks.add(task);
		return false;
	}

	@Override
	public void onLocationChanged(Location location) {
		lastFix = location;
		for (Runnable task : firstFixTasks) {
			task.run();
		}
		firstFixTasks.clear();
		mapView.invalidate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (lastFix != null) {
			Point point = mapView.getProjection().toPixels(getMyLocation(), null);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.BLUE);
			canvas.drawCircle(point.x, point.y, 8 * mapView.getResources().getDisplayMetrics().density, paint);
		}
	}
}
