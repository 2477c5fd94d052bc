// Stand-in for the Google Maps add-on's Projection (com.google.android.maps), which no registry
// serves. A plain linear projection around the map view's centre: at zoom z one pixel is
// 360 / (256 * 2^z) degrees, east to the right and north up.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView map;
	private final double degreesE6PerPixel;

	Projection(MapView map) {
		this.map = map;
		degreesE6PerPixel = 360e6 / (256 * Math.pow(2, map.zoom));
	}

	public GeoPoint fromPixels(int x, int y) {
		return new GeoPoint(
				(int) Math.round(map.center.getLatitudeE6() - (y - map.getHeight() / 2) * degreesE6PerPixel),
				(int) Math.round(map.center.getLongitudeE6() + (x - map.getWidth() / 2) * degreesE6PerPixel));
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		out.x = map.getWidth() / 2 + (int) Math.round((in.getLongitudeE6() - map.center.getLongitudeE6()) / degreesE6PerPixel);
		out.y = map.getHeight() / 2 - (int) Math.round((in.getLatitudeE6() - map.center.getLatitudeE6()) / degreesE6PerPixel);
		return out;
	}
}
