/*
 * Shows a GPS-tracked map, lets the user save a parking spot and then guides them back to it. A
 * spot comes either from the current fix (park button) or from a double-tapped map point. It is
 * kept in the activity's private preferences as microdegree latitude and longitude plus a park
 * time, next to free-text notes. Location updates recompute distance and bearing to that spot, and
 * orientation sensor updates turn the bearing into a compass-point arrow image. Dialogs cover
 * parking, clearing, notes, elapsed time and missing GPS; a walking-directions link and a run
 * counter that prompts for a comment complete it.
 */
package com.renreza.mycarlocatorfree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own GPS location listener and orientation sensor listener, so onPause unregisters it
 * from both and onResume registers it again.
 */
public class MyCarLocatorFree extends MapActivity implements LocationListener, SensorEventListener 
{
	static final String TAG = "LocatorB";

	MapController controller;
	MapView map;
	List<Overlay> mapOverlays;

	Button store, timerButton, notesButton, moreButton, navigateButton, findMeButton;
	FixedMyLocationOverlay me;
	private LocationManager mgr;
	
	TextView dText;
	
	SensorManager sm;
	
	Drawable parkImage;
	
	Drawable marker, arrow;
	ImageView arrowView;
	
	/**
	 * Time of the last unmatched tap down in milliseconds; -1 means no first tap is pending,
	 * because the difference from -1 is never under 350.
	 */
	long lastTouchTime = -1;
	
	/**
	 * Map point under the second tap of the last double tap; tapStore reads it, so it only holds a
	 * spot once MyOverlay has set it.
	 */
	GeoPoint p;
	
	/**
	 * Overlay positions read by setDistance and setBearing; onLocationChanged and directionLink
	 * test myPtA to decide whether a position exists.
	 */
	GeoPoint myPtA, myPtB;
	
	float bear;
	/**
	 * Bearing to the saved spot rounded to whole degrees, in the -180 to 180 range that
	 * Location.bearingTo returns; getDirection reads it on every sensor update.
	 */
	int bearing;
	int sParked;
	int mParked;
	int hParked;
	
	String notes;
	
	long nTime;
	long sTime;
	long timeParked;
	
	
	GeoPoint storePt;
	
	FrameLayout frame;
	
	SharedPreferences mapPreferences, viewPrefs, unitPrefs;
	SharedPreferences.Editor editor2;
	
	int mapInit;
	Boolean viewMode;
	
	Intent more;
	
	/**
	 * A boxed Boolean that stays null until onCreate assigns it, so it must have a value before
	 * any button handler unboxes it.
	 */
	Boolean noFix;
	ImageView dBack;
	Location here, dest;
	
	float myAzimuth;
	Drawable bLine;
	/**
	 * Clockwise angle from where the device faces to the saved spot, kept between 0 and under 360
	 * by the branches of getDirection.
	 */
	float arrowDirection;
	float accu;
	/**
	 * Last device position in microdegrees, kept between calls so setDistance and setBearing reuse
	 * it when the overlay has no location; latd2 and lond2 serve directionLink the same way.
	 */
	double lat1, lon1, latd2, lond2;
	

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters below: requestWindowFeature must come before setContentView, and
		// initMapView must run before initMyLocation, drawDot and the overlay add, since all of
		// them use map.
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		
		mapPreferences = getPreferences(MODE_PRIVATE);
		// text view
		dText = (TextView) findViewById(R.id.distance);
		//sensor
		sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		//arrow
		arrowView = (ImageView) findViewById(R.id.arrow);
	    // This drawable is also the fallback image that setArrow shows when no sector matches.
	    arrow = getResources().getDrawable(R.drawable.arrow);
	    arrowView.setImageDrawable(arrow);
	    arrowView.setAlpha(250);
	    
	   

		// button stuff
		// notes
		notesButton = (Button) findViewById(R.id.notes_button);
		
		notesButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				storeNotes();

			}
		});
		
		//timerButton
		timerButton = (Button) findViewById(R.id.timer_button);
		
		timerButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
							
				showTime();

			}
		});

		// park
		store = (Button) findViewById(R.id.park_button);
		
		
		store.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// noFix is true until onLocationChanged sees a fix, so the park, find-me and
				// navigate buttons show a GPS dialog instead.
				if (!noFix) {

				storeAlert();
				}
				else if(noFix){
					
					noFixAlert();
					
				}
			}
		});

		// find me
		findMeButton = (Button) findViewById(R.id.find_me_button);


		findMeButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {


				if (!noFix){
				
				animateToMyLocation();

				}
				else if(noFix){
					
					noFixAlertAnimation();
					
				}
				
			}
		});
		
		// navigate
		navigateButton = (Button) findViewById(R.id.navigate_button);

		navigateButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (!noFix) {
					
					directionLink();
				}
				else if (noFix){
					
					noFixAlertAnimation();
				}
				

			}
		});
		
		
		// settings
		moreButton = (Button) findViewById(R.id.more_button);

		more = new Intent(this, CustomSettings.class);

		moreButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				startActivity(more);

			}
		});
 
		

		// Bounds at intrinsic size let the marker draw; SitesOverlay2 later re-bounds it around
		// its center.
		marker = getResources().getDrawable(R.drawable.reddot);
		
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());
		initMapView();
		initZoomControls();
		initMyLocation();
		
		// Shows a spot saved in an earlier session, if there is one, before any fix arrives.
		drawDot();
		
		
			noFix = true;
		
			// Added after the location overlay, so the double-tap overlay comes later in the
			// overlay list.
			map.getOverlays().add(new MyOverlay());
		
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.ad_layout); 
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");

		adLayout.addView(adView);
		AdRequest request = new AdRequest();
		adView.loadAd(request); 
		
	}

		/**
		 * Centers on the overlay's current location at zoom 19; the buttons call it only when
		 * noFix is false.
		 */
		public void animateToMyLocation(){
			

			
			GeoPoint thisLoc = me.getMyLocation();
			
				controller.animateTo(thisLoc);
				controller.setZoom(19);	
			
		}


	/**
	 * Asks for GPS updates at most every 2000 ms with no minimum distance, delivered to
	 * onLocationChanged here.
	 */
	public void initMyLocation() {

		mgr = (LocationManager) getSystemService(LOCATION_SERVICE);

		mgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, this);
		
		
	

		me = new FixedMyLocationOverlay(this, map);
		 
		// The runnable zooms to 19 and centers on the first fix; it only uses controller and me,
		// both of which exist by this point.
		me.runOnFirstFix(new Runnable() {
			public void run() {
				controller.setZoom(19);
				controller.animateTo(me.getMyLocation());
			}
		});
		map.getOverlays().add(me);

	}

	private void initZoomControls() {

		// built-in zoom controls place themselves on the map
		map.setBuiltInZoomControls(true);

	}
	
	/**
	 * Watches map touches for a double tap and offers to park at the tapped point.
	 */
	public class MyOverlay extends Overlay {

		public boolean onTouchEvent(MotionEvent event, MapView map) {
			// Two downs less than 350 ms apart count as a double tap. The
			// timer is reset after a tap so a third tap does not count again.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {   
				long thisTime = System.currentTimeMillis();
				if (thisTime - lastTouchTime < 350) {
					// Double tap
					p = map.getProjection().fromPixels(
							(int) event.getX(), 
							(int) event.getY());
					
					// The dialog's Park button hands p, just converted from screen pixels to a map
					// point, to tapStore.
					tapNotify();
					lastTouchTime = -1;
				} else {
					// Too slow   
					lastTouchTime = thisTime;   
					}   
				}   
			// Returning false leaves the touch to the map, so panning and zooming keep working.
			return false;   
			}  
	  
	}
		
	
	

	

	/**
	 * Reads viewType from the default preferences; 1 or unset gives satellite and any other value
	 * gives the street map. Because onResume calls this again, a changed value takes effect on
	 * return.
	 */
	private void initMapView() {
		
		frame =	(FrameLayout) findViewById(R.id.frame);
		 map = (MapView) findViewById(R.id.map);
		 controller = map.getController();
		
		 viewPrefs =  PreferenceManager.getDefaultSharedPreferences(this);
		
	 
			  mapInit = viewPrefs.getInt("viewType", 1);
			  
			  if (mapInit ==1){
				  
				  viewMode = true;
			  }
			  else
				  viewMode = false;
			  	
			  map.setSatellite(viewMode);
			
			 
			  Log.d(TAG,"view mode set = " + mapInit);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Confirms a double-tap park; only the Park button acts, and Cancel just dismisses.
	 */
	public void tapNotify() {   

		
		LayoutInflater li = LayoutInflater.from(this);
		// dialog view with new layout
		View dtView = li.inflate(R.layout.tap_notify, null);

		new AlertDialog.Builder(this).setTitle("Double-Tap Detected")
				.setView(dtView)
				.setPositiveButton("Park", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						tapStore();
						

					}
				}).setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int whichButton) {

							}
						}).show();

	}

	// save location here
	
	public void tapStore(){
    	// clear displayed items if any
		clearMap();
    	   
    	// set parked time to milliseconds
    	sTime = System.currentTimeMillis();
		
    	// store this point lat/lon in var
    	int latb = p.getLatitudeE6();
    	int lonb = p.getLongitudeE6();
    
		// Uses the same keys as storeLoc, so a tapped spot and a GPS spot look the same to
		// drawDot, setDistance, setBearing and showTime.
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("latSave", latb);
		editor.putInt("lonSave", lonb);
		editor.putLong("parkTime", sTime);
		editor.commit();
		
		// draw the marker in the right place
	 	drawDot();
		
		
   }
	
	
	/**
	 * Converts the saved spot and the overlay location from microdegrees to degrees by dividing by
	 * 1000000 (37422000 becomes 37.422), measures between them and writes the distance in the unit
	 * chosen by unitType.
	 */
	public void setDistance(){
		
		int dist1;
		double lats, lons;
		
		
		
		    myPtA =  me.getMyLocation();
		    

	    	SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		    
		    
		    // A missing spot reads as 0, and every branch below writes text only when lats is
		    // nonzero, so the label stays unchanged when nothing is saved.
		    lats = preferences.getInt("latSave", 0);
    	
		    lons = preferences.getInt("lonSave", 0);  
		
		    dest = new Location("reverseGeocoded");
		    dest.setLatitude(lats/1000000);
		    dest.setLongitude(lons/1000000);
		    
		    
		   // When the overlay has no location, lat1 and lon1 keep their previous values, which
		   // start at 0.
		   if (myPtA != null) { 
   			lat1 = myPtA.getLatitudeE6();
   			lon1 = myPtA.getLongitudeE6();
   			
   		}
   	
   	here = new Location("reverseGeocoded");
   	here.setLatitude(lat1/1000000);
   	here.setLongitude(lon1/1000000);
   	
		// distanceTo returns metres as a float; the cast drops the fraction.
		dist1 = (int) here.distanceTo(dest);
			
			int distInt = Math.round(dist1);
		    
		    unitPrefs =  PreferenceManager.getDefaultSharedPreferences(this);
		    
		    int distType;
		    
		    // unitType 2 shows metres, 0 or unset shows feet and 1 shows yards; any other value
		    // leaves the text as it was.
		    distType = unitPrefs.getInt("unitType", 0);
			
			if (distType == 2){
			
				if (lats !=0)
					dText.setText(String.valueOf(distInt) + "m");
			
			}
			else if (distType == 0){
				
				int metFeet;
		    
		    	if (lats!=0) {
		    		
		    			// Feet per metre: 100 m gives 328f.
		    			metFeet = (int) (distInt * 3.281);
		    			
		    		dText.setText(String.valueOf(metFeet) + "f");
				
		    	}
		    	
		    	
			}
			else if (distType == 1){
			
			int metYard;
			
			if (lats!=0) {
				
					// Yards per metre: 100 m gives 109y.
					metYard = (int) (distInt * 1.094);
        		
					
					dText.setText(String.valueOf(metYard) + "y");
				
				}
				
	   		}


	}
	
	/**
	 * Follows the same coordinate steps as setDistance but stores the initial bearing from here to
	 * the saved spot, in degrees east of north, rounded into bearing for getDirection.
	 */
	private void setBearing() {
				   
		double lats, lons;
		
		myPtB =  me.getMyLocation();
		    
		    
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		    
		    
		lats = preferences.getInt("latSave", 0);
    	
		lons = preferences.getInt("lonSave", 0);  
		
		dest = new Location("reverseGeocoded");
		dest.setLatitude(lats/1000000);
		dest.setLongitude(lons/1000000);
		
		if (myPtB != null) { 
   			lat1 = myPtB.getLatitudeE6();
   			lon1 = myPtB.getLongitudeE6();
   			
   		}
   	
		here = new Location("reverseGeocoded");
		here.setLatitude(lat1/1000000);
		here.setLongitude(lon1/1000000);
   

		bear = here.bearingTo(dest);
		
		bearing =  Math.round(bear);
	
	}
	
	
	
	/**
	 * Adds a marker overlay only when a spot is saved; SitesOverlay2 reads the coordinates itself
	 * when it is built.
	 */
	private void drawDot() {      
		 
			if (getPreferences(MODE_PRIVATE).contains("latSave"))
				map.getOverlays().add(new SitesOverlay2(marker));  
		
	}
	
	
	/**
	 * Confirms a park at the current fix; the park button shows this only while noFix is false.
	 */
	private void storeAlert() {
			
		LayoutInflater li = LayoutInflater.from(this);
		// layout used
		View storeView = li.inflate(R.layout.store_alert, null);
		
		new AlertDialog.Builder(this).setTitle("Park?")
				.setView(storeView)
				.setPositiveButton("Park", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						storeLoc();
						
												
					}
				}).setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int whichButton) {

								
							}
						}).show();

	}
	
	
	
	/**
	 * Clears first, so the old marker and every saved key, notes included, are gone before the new
	 * spot and time are written.
	 */
	protected void storeLoc( ){
		// clear displayed items if any
		clearMap();
	   
		// set parked time to milliseconds
		sTime = System.currentTimeMillis();

		// The overlay's current location becomes the spot, converted to the same microdegree ints
		// that tapStore writes.
		storePt = me.getMyLocation();

		int latb = storePt.getLatitudeE6();
		int lonb = storePt.getLongitudeE6();
	
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("latSave", latb);
		editor.putInt("lonSave", lonb);
		editor.putLong("parkTime", sTime);
		editor.commit();
		
		// draw the marker in the right place
	 	drawDot();
	
  }
	
	/**
	 * Casts the stored microdegree doubles back to the ints GeoPoint takes; they were read from
	 * ints, so nothing is lost.
	 */
	private GeoPoint getStorePoint(double lat, double lon) {

		return new GeoPoint((int) lat, (int) lon);

	}
	
	// pause/resume stuff here
	@Override
	protected void onPause() {
		// Stops GPS updates, the overlay's own location tracking and the orientation sensor while
		// the activity is not in front.
		super.onPause();

		mgr.removeUpdates(this);
		me.disableMyLocation();
		
		
		sm.unregisterListener(this);
		noFix=false;

	}

	
	
	 
	@Override
	protected void onResume() {
		super.onResume();
		
		 // Reapplies the map type, so a change made while paused takes effect.
		 initMapView();
		
		me.enableMyLocation();
		me.getLastFix();
		
		// Orientation updates feed onSensorChanged, which turns the azimuth into the arrow image.
		sm.registerListener(this,
					sm.getDefaultSensor(Sensor.TYPE_ORIENTATION),
					SensorManager.SENSOR_DELAY_NORMAL);
		 
		mgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, this);
		
			noFix = true;
		
		// Counts resumes, not launches, because it runs here on every onResume.
		addToRun();
			drawDot();
			 
	}

	
	


	@Override
	public void onLocationChanged(Location location) {
	
		// setDistance must run before the myPtA check below, because it refreshes myPtA from the
		// overlay.
		setDistance();
		setBearing();
		
		// Each call with a spot saved adds one more marker overlay, so the overlay list grows
		// with every update until clearMap runs.
		drawDot();

		
		
		
		// A fix is judged by the overlay's location, not by the incoming Location, so noFix stays
		// true until the overlay has one.
		if (myPtA != null) {

		

			noFix = false;
		
			// getAccuracy is a radius in metres; the unit branch then replaces the text, so 10 m
			// becomes 32ft or 10yds.
			accu = location.getAccuracy();

			// accuracy summary
		
		TextView accuText = (TextView) findViewById(R.id.accuracyText);
		accuText.setText("Accuracy: " + accu + "ft");
	   unitPrefs =  PreferenceManager.getDefaultSharedPreferences(this);
	    
	    int distType;
	    
	    distType = unitPrefs.getInt("unitType", 0);
	    
	    if (distType == 2) 
	    	accuText.setText("Accuracy: " + accu + "m");
		else if (distType == 0){ 
				
	    	int metFeet = (int) (accu * 3.281);
				
    		accuText.setText("Accuracy: " + metFeet +"ft");
				
    	}	
		else if (distType == 1){  
			
			int metYard = (int) (accu * 1.094);
    		
			accuText.setText("Accuracy: " + metYard + "yds");
			
    	}
    	
		}
			
		
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onAccuracyChanged(Sensor s, int i) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// values[0] of the orientation sensor is the azimuth in degrees, 0 to 360; rounding gives
		// whole degrees like bearing.
		myAzimuth = Math.round(event.values[0]); 

		// getDirection must run first, since setArrow only reads arrowDirection.
		getDirection();
		setArrow(); 
		
	}
	
	// direction of the parked spot relative to where the device is facing
	private void getDirection() {

		// Each branch maps the difference into 0 to under 360. For example, bearing 30 with
		// azimuth 90 gives 360 - 60 = 300; bearing -90 with azimuth 100 uses b360 270 and gives
		// 170; bearing -90 with azimuth 300 gives 270 + 60 = 330.
		int b360 = bearing + 360; 
		
	    // When no branch matches, arrowDirection keeps its last value.
	    if ((bearing < myAzimuth) & (bearing >= 0)){
	    	 
	    	 arrowDirection = 360 - (myAzimuth - bearing);
	    	
	    }
	    else if ((bearing > myAzimuth) & (bearing > 0)) {
	    
	    	 arrowDirection =  bearing - myAzimuth;
	    }
	    else if (bearing == myAzimuth) {
	    	
	    	 arrowDirection = 0;
	    }
	    //if bearing less than north and not less than myAzimuth 
	    else if ((bearing < 0) & (b360 >= myAzimuth)) {
	    	
	    	 arrowDirection =  b360 - myAzimuth;
	    }
	    // if bearing less than north and less than myAzimuth
	    else if ((bearing < 0) & (b360 < myAzimuth)) {
	    	
	    	 arrowDirection =  b360 + (360 - myAzimuth);
	    }

		
	}

	/**
	 * Picks one of eight 45-degree sectors centered on the compass points; 300 falls in 292 to 337
	 * and shows the north-west image. Values below 22 and from 337 up both show north.
	 */
	private void setArrow() {
		
		if (arrowDirection < 22f){
			
			//North
			arrowView.setImageDrawable(getResources().getDrawable(R.drawable.north));
			}
		else if ((arrowDirection >= 22f) & (arrowDirection < 67f)){
			
			//NorthEast
			arrowView.setImageDrawable(getResources().getDrawable(R.drawable.ne));
		}
		else if ((arrowDirection >= 67f) & (arrowDirection < 112f)){
			
			//East
			arrowView.setImageDrawable(getResources().getDrawable(R.drawable.east));
		}
		else if ((arrowDirection >= 112f) & (arrowDirection < 157f)){
			
			//SouthEast
			arrowView.setImageDrawable(getResources().getDrawable(R.drawable.se));
		}
		else if ((arrowDirection >= 157f) & (arrowDirection < 202f)){
			
			//South
			arrowView.setImageDrawable(getResources().getDrawable(R.drawable.south));
		}
		else if ((arrowDirection >= 202f) & (arrowDirection < 247f)){
			
			//SouthWest
			arrowView.setImageDrawable(getResources().getDrawable(R.drawable.sw));
		}
		else if ((arrowDirection >= 247f) & (arrowDirection < 292f)){
			
			//West
			arrowView.setImageDrawable(getResources().getDrawable(R.drawable.west));
		}
		else if ((arrowDirection >= 292f) & (arrowDirection < 337f)){
			
			//NorthWest
			arrowView.setImageDrawable(getResources().getDrawable(R.drawable.nw));
		}
		else if (arrowDirection >= 337f) {
			
			//North
			arrowView.setImageDrawable(getResources().getDrawable(R.drawable.north));
		}
		else {
			
			// Reached only when no comparison holds, for example for NaN, and shows the default
			// arrow set in onCreate.
			arrowView.setImageDrawable(arrow);
		}
		
	}

	/*
	 * Menu Code
	 */

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inf = getMenuInflater();
		inf.inflate(R.menu.menu, menu);
		return true;
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false for an unknown item lets other handlers process it.
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.clear:

			clearAlert();
			break;
		case R.id.exit:
			finish();
			break;
		default:
			result = false;
		}
		return result;
	}
	
	
	/**
	 * Splits elapsed milliseconds into hours, minutes and seconds: 3725000 ms gives 1 hour, 125000
	 * / 60000 = 2 minutes and 5000 / 1000 = 5 seconds.
	 */
	private void showTime() {
	
		nTime = System.currentTimeMillis();
		Long pTime = getPreferences(MODE_PRIVATE).getLong("parkTime", 0);
		
		timeParked = nTime - pTime;
		
		 hParked = (int) ((timeParked) / 3600000);
		 mParked = (int) ((timeParked % 3600000) / 60000);
		 sParked = (int) ((timeParked % 3600000) % 60000) / 1000;
		
		LayoutInflater li = LayoutInflater.from(this);
		// dialog view with new layout
		View timeView = li.inflate(R.layout.time_parked, null);
		
		// parkTime reads 0 when nothing is saved, because clearMap removes the key and getLong
		// then returns its default of 0.
		if (pTime !=0){
		
			new AlertDialog.Builder(this).setTitle("Time Parked").setView(timeView)
			        .setMessage("You have been parked:" + "\n" + hParked + " hours, "
					+ mParked + " minutes and " + sParked + " seconds" )
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		
						public void onClick(DialogInterface dialog, int whichButton) {
		
							
		
						}
					}).show();
		
		}
		else
			new AlertDialog.Builder(this).setTitle("Time Parked").setView(timeView)
	        .setMessage("You are not currently parked")
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	
				public void onClick(DialogInterface dialog, int whichButton) {
	
					
	
				}
			}).show();
	
		
	
	} 
	
	
	/**
	 * Opens an editor prefilled with the saved notes, or a default text when there are none; only
	 * Save writes them back.
	 */
	private void storeNotes() {
		
		LayoutInflater li = LayoutInflater.from(this);
		// dialog view with new layout 
		View notesView = li.inflate(R.layout.new_notes, null);
		
		String pNotes = getPreferences(MODE_PRIVATE).getString("parkNotes", "No notes here!");
		
		EditText notesEditText = (EditText) notesView.findViewById(R.id.notes_edit); 
		// The wrapper is built from the same inflated view, so it reads the edit text the user
		// typed into.
		DialogWrapper wrapper = new DialogWrapper(notesView);
		
		notesEditText.setText(pNotes);
		
		new AlertDialog.Builder(this).setTitle("Parking Notes").setView(notesView)
				.setPositiveButton("Save", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						processEditNotes(wrapper);
						
						
					}
				}).setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int whichButton) {

								
							}
						}).show();
			
	}
	
	
	/**
	 * getNotes copies the edit text into the shared notes field, so it must run before the put;
	 * its return value is not needed because the field already holds it.
	 */
	private void processEditNotes(DialogWrapper wrapper) {
		
		 SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		 SharedPreferences.Editor editor2 = preferences.edit();
		 
		 wrapper.getNotes();
		 editor2.putString("parkNotes", notes);
		 editor2.commit();
		 
		 Log.d(TAG,notes);
		 
	}
	
	
	
	/**
	 * Holds the dialog view and looks up the notes field in it when asked.
	 */
	class DialogWrapper {
		EditText notesField = null;
		View base = null;

		DialogWrapper(View base) {
			this.base = base;
			notesField = (EditText) base.findViewById(R.id.notes_edit);
		}

		String getNotes() {

			notes = getNotesField().getText().toString();
			return(notes);
		}

		// method to initialize our edit text ui stuff
		private EditText getNotesField() {

			// Finds the field lazily if the constructor lookup left it null.
			if (notesField == null) {

				notesField = (EditText) base.findViewById(R.id.notes_edit);
				notesField.setHint("hint");
			}

			return notesField;
		}

	}
	 
	 
	// lauch Google maps walking driections
	
	private void directionLink( ) {
		
		// With no overlay location, latd2 and lond2 keep their last values, which start at 0.
		if (myPtA != null) { 
   			latd2 = myPtA.getLatitudeE6();
   			lond2 = myPtA.getLongitudeE6();
   			
   		}
	    	
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		  
	    double latd = preferences.getInt("latSave", 0);
    	
	    double lond = preferences.getInt("lonSave", 0);  
	   
	    
	    // saddr is the current position and daddr the saved spot, both in degrees; dirflg=w asks
	    // for walking directions. With no spot saved, daddr becomes 0,0.
	    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("http://maps.google.com/maps?f=d&source=s_d&saddr=" + latd2/1000000 + "," + lond2/1000000+ "&daddr=" + latd/1000000 + "," + lond/1000000 + "&dirflg=w"));
		startActivity(browserIntent);

	}
	
	private void clearAlert() {
		
		LayoutInflater li = LayoutInflater.from(this);
		// dialog view with new layout
		View clearView = li.inflate(R.layout.clear_alert, null);
		
		new AlertDialog.Builder(this).setTitle("Clear Map?").setView(clearView) 
				.setPositiveButton("Clear", new DialogInterface.OnClickListener() { 
 
					public void onClick(DialogInterface dialog, int whichButton) {   

						clearMap();
						
					}
					
				}).setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int whichButton) {

								
							}
						}).show();

	}
	
	
	private void noFixAlert() {
		
		LayoutInflater li = LayoutInflater.from(this);
		// dialog view with new layout
		View noFixView = li.inflate(R.layout.no_fix_alert, null);
		
		new AlertDialog.Builder(this).setTitle("GPS Location Unavailable").setView(noFixView)
				.setPositiveButton("Turn GPS on/off", new DialogInterface.OnClickListener() {
					
					 
					public void onClick(DialogInterface dialog, int whichButton) { 
 
						startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
						
						
					}
				}).setNegativeButton("Close",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int whichButton) {

								
							}
						}).show();

	}
	
	private void noFixAlertAnimation() {
		
		LayoutInflater li = LayoutInflater.from(this);
		// dialog view with new layout
		View noFixView = li.inflate(R.layout.no_fix_alert_animation, null);
		
		new AlertDialog.Builder(this).setTitle("GPS Location Unavailable").setView(noFixView)
				.setPositiveButton("Turn GPS on/off", new DialogInterface.OnClickListener() {
					
					 
					public void onClick(DialogInterface dialog, int whichButton) { 
 
						startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
						
						
					}
				}).setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int whichButton) {

								
							}
						}).show();

	}
	
	
	/**
	 * Removes every overlay and every saved key, then puts back the double-tap and location
	 * overlays so tapping and tracking continue.
	 */
	private void clearMap(){
		
		mapOverlays=  map.getOverlays();
		
		  // onCreate adds two overlays, so after it this list is non-empty and the clear goes
		  // ahead.
		  if (!mapOverlays.isEmpty()) {
		
			mapOverlays.clear();
			map.invalidate();
		
			me.getMyLocation();
						
			// Re-added in the same order as onCreate: double-tap overlay first, location overlay
			// second.
			map.getOverlays().add(new MyOverlay());
		
			map.getOverlays().add(me);
			  
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			
			editor.remove("latSave");
			editor.remove("lonSave");
			editor.remove("parkTime");
			// Notes are removed along with the spot, so parking again also discards them.
			editor.remove("parkNotes");
			editor.commit();
				
			// Blanks the distance label because no spot is left to measure to.
			dText.setText(" ");
		}
	
	}
	
	/**
	 * Keeps a run count in private preferences, starting at 1 and clamped to at least 1, and shows
	 * the comment prompt on runs 11 and 22.
	 */
	public void addToRun(){
		
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor prefEdit = prefs.edit();
		
		int whatRun =  prefs.getInt("runNum", 1);
		
		if (whatRun < 1)
			whatRun = 1;
		
		Log.d(TAG,"this run = " + whatRun);
		
		if ((whatRun==11) || (whatRun ==22)){
			
			
			showCommentPrompt();
		}
		
		
		int nextRun = whatRun + 1;
		
		Log.d(TAG,"next run = " + nextRun);
		
		// The count advances whether or not the prompt was shown.
		prefEdit.putInt("runNum", nextRun );
		prefEdit.commit();
		
	}
	
	
	 
	public void showCommentPrompt() { 
		 
		LayoutInflater li = LayoutInflater.from(this);
		// dialog view with new layout
		View toastView = li.inflate(R.layout.comment_toast, null);
		
		new AlertDialog.Builder(this).setTitle("Thanks for using MyCar Locator").setView(toastView)
				.setPositiveButton("Leave Comment", new DialogInterface.OnClickListener() {
					
					 
					public void onClick(DialogInterface dialog, int whichButton) { 
						// Do rating stuff
						Intent comment = new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=com.renreza.mycarlocatorfree"));
							startActivity(comment);
							
							// move the run counter past the prompt runs so it stops showing
							SharedPreferences prefs = getPreferences(MODE_PRIVATE);
							SharedPreferences.Editor prefEdit = prefs.edit();
							
	
							// Setting 30 skips past both prompt values, so later increments never
							// reach 11 or 22 again.
							prefEdit.putInt("runNum", 30 );
							prefEdit.commit();
						
					}
				}).setNeutralButton("Upgrade", new DialogInterface.OnClickListener() { 

					public void onClick(DialogInterface dialog, int whichButton) {
						
						Intent download = new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=com.renreza.mycarlocator"));
							startActivity(download);   
							 	
					}
				})
			
				.setNegativeButton("Maybe Later", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						
					}
				}).show(); 

	}
	
	
	  

	
	 
		/**
		 * Draws a single marker at the saved spot, reading its coordinates from private
		 * preferences when the overlay is built.
		 */
		private class SitesOverlay2 extends ItemizedOverlay<OverlayItem> {
			private List<OverlayItem> items = new ArrayList<OverlayItem>();
			private Drawable marker = null;
			
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			/**
			 * Field initializers run after super(marker) returns and before the rest of the
			 * constructor, so lats and lons are set before the item is added.
			 */
			double lats = preferences.getInt("latSave", 0);
	    	
			double lons = preferences.getInt("lonSave", 0);  
			 
			public SitesOverlay2(Drawable marker) {

				super(marker);
				this.marker = marker;
			
				items.add(new OverlayItem(getStorePoint(lats,lons), "Parked Here", "Parked Here"));
				
				
				// populate must follow the item add, because the overlay calls size and createItem
				// to build its items.
				populate();
				
			}

			@Override
			protected OverlayItem createItem(int i) {
				return (items.get(i));
			}

			@Override
			public void draw(Canvas canvas, MapView mapView, boolean shadow) {
				super.draw(canvas, mapView, shadow);
				// boundCenter re-bounds the shared marker so its center sits on the point; because
				// it runs after super.draw, the new bounds apply from the next draw.
				boundCenter(marker);
			}

			@Override
			public int size() {
				return (items.size());
			}

						
		}

}
