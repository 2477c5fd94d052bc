// Stand-in for the Google Maps add-on's MapController (com.google.android.maps), which no registry
// serves. It moves the map's centre and sets its zoom level at once, with no animation.
package com.google.android.maps;

public class MapController {
	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	public void animateTo(GeoPoint point) {
		map.center = point;
		map.invalidate();
	}

	public void setZoom(int zoomLevel) {
		map.zoom = zoomLevel;
		map.invalidate();
	}
}
