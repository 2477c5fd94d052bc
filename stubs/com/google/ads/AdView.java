// Stand-in for the AdMob SDK's AdView (com.google.ads), an ad service that is not rebuilt. It
// shows a plain grey banner-sized placeholder and fetches nothing.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (adSize.width * density));
		setMinimumHeight((int) (adSize.height * density));
		setBackgroundColor(Color.LTGRAY);
	}

	/** Loads no ad: the placeholder stays as it is. */
	public void loadAd(AdRequest request) {
	}
}
