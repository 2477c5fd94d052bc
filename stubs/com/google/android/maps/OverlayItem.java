// Stand-in for the Google Maps add-on's OverlayItem (com.google.android.maps), which no registry
// serves. The title and snippet are not shown by the stand-in.
package com.google.android.maps;

public class OverlayItem {
	private final GeoPoint point;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
