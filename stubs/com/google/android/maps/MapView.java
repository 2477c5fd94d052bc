// Stand-in for the Google Maps add-on's MapView (com.google.android.maps), which no registry serves.
// It renders no map tiles: it shows a plain background (dark for satellite, light for the street
// map), draws its overlays over it and hands them its touches.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSatellite(false);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setSatellite(boolean on) {
		setBackgroundColor(on ? Color.rgb(20, 60, 30) : Color.rgb(235, 230, 220));
	}

	/** The stand-in has no zoom controls to show. */
	public void setBuiltInZoomControls(boolean on) {
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	/**
	 * Touches never pan or zoom this stub, unlike the add-on's MapView.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (Overlay overlay : overlays) {
			if (overlay.onTouchEvent(event, this)) {
				break;
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}
}
