/*
 * Robolectric tests that drive the map activity through its buttons, menu, dialogs, simulated GPS
 * fixes and orientation sensor events, then check the views, the started intents and what lands in
 * two preference stores. The helpers share the controller and activity fields, which start sets,
 * so every test calls start before any helper that reads the activity. The fix, click, press and
 * tap helpers idle the main looper, so posted callbacks and new dialogs have run before the next
 * assertion. The dialog helpers always read the latest alert dialog shown.
 */
package com.renreza.mycarlocatorfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.ads.AdView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class MyCarLocatorFreeTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The app's own named store, where the tests find the parked spot, park time, notes and run
	 * count; settings below is the default store that CustomSettings writes.
	 */
	private final SharedPreferences saved = context.getSharedPreferences("MyCarLocatorFree", Context.MODE_PRIVATE);
	private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
	private final SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	private ActivityController<MyCarLocatorFree> controller;
	private MyCarLocatorFree activity;

	/**
	 * setup runs the activity through create, start, resume and visible; the controller is kept so
	 * tests can pause and resume the same activity later.
	 */
	private MyCarLocatorFree start() {
		controller = Robolectric.buildActivity(MyCarLocatorFree.class).setup();
		return activity = controller.get();
	}

	/** A GPS fix, two seconds after the last, the shortest interval the map screen asks for. */
	private void fix(double lat, double lon) {
		// Under Robolectric this advances the simulated clock instead of blocking, so each fix
		// carries a later time than the one before.
		SystemClock.sleep(2000);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAccuracy(10);
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// The shadow hands the fix to GPS listeners registered at that moment; while the location
		// overlay is disabled, nothing receives it.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns null when no alert dialog has been shown, which
	 * tapsFurtherApartThanTheWindowAreNoDoubleTap relies on.
	 */
	private AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private String title() {
		return shadowOf(dialog()).getTitle().toString();
	}

	private void press(int which) {
		dialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Parks at 10 N 20 E with the Park button. */
	private void park() {
		// The fix must come first: pressing Park with no fix brings up the settings dialog instead
		// of the Park? prompt.
		fix(10, 20);
		click(R.id.park_button);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * With the offsets from the view centre both zero, the stub projection returns the
	 * controller's centre exactly, whatever the view size.
	 */
	private GeoPoint mapCentre() {
		return activity.map.getProjection().fromPixels(activity.map.getWidth() / 2, activity.map.getHeight() / 2);
	}

	/**
	 * The colour is compared with that of a fresh MapView set to satellite, so no colour value
	 * needs to be written into the test.
	 */
	private boolean satellite() {
		MapView reference = new MapView(activity, null);
		reference.setSatellite(true);
		return ((ColorDrawable) activity.map.getBackground()).getColor() == ((ColorDrawable) reference.getBackground()).getColor();
	}

	/** Touches the map at (100, 150) after the given pause. */
	private void tap(long pause) {
		SystemClock.sleep(pause);
		// The down time comes from the same clock that the sleep advanced, so the gap between two
		// taps equals the pause given.
		long downTime = SystemClock.uptimeMillis();
		// Only an ACTION_DOWN is sent; the map view passes it to its overlays in order until one
		// of them uses it up.
		activity.map.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 100, 150, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int arrowImage(float azimuth) {
		// The orientation sensor must have been added to the shadow sensor manager before start,
		// or this lookup finds none to report from.
		Sensor orientation = sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[] {azimuth, 0, 0}).build());
		// Reads the resource id the arrow's current drawable was made from, after the event
		// carrying the azimuth as its first value.
		return shadowOf(((ImageView) activity.findViewById(R.id.arrow)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Finds the button by its label rather than its position, and fails with that label when the
	 * group has none.
	 */
	private RadioButton choice(CustomSettings screen, int groupId, String label) {
		RadioGroup group = (RadioGroup) screen.findViewById(groupId);
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton button = (RadioButton) group.getChildAt(i);
			if (button.getText().toString().equals(label)) {
				return button;
			}
		}
		throw new AssertionError(label);
	}

	@Test
	public void startShowsTheMapScreen() {
		start();
		String[] words = {"Park", "Find Me", "Navigate", "Timer", "Notes", "More"};
		int[] ids = {R.id.park_button, R.id.find_me_button, R.id.navigate_button, R.id.timer_button, R.id.notes_button, R.id.more_button};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(words[i], ((Button) activity.findViewById(ids[i])).getText().toString());
		}
		assertEquals("", text(R.id.distance));
		assertEquals("", text(R.id.accuracyText));
		assertEquals(R.drawable.arrow, shadowOf(((ImageView) activity.findViewById(R.id.arrow)).getDrawable()).getCreatedFromResId());
		assertTrue(satellite());
		assertTrue(((LinearLayout) activity.findViewById(R.id.ad_layout)).getChildAt(0) instanceof AdView);
		// The flags are ORed over every overlay, so the test does not depend on the order of the
		// list.
		boolean marker = false, me = false, tap = false;
		for (Overlay overlay : activity.map.getOverlays()) {
			marker |= overlay instanceof ItemizedOverlay;
			me |= overlay instanceof FixedMyLocationOverlay;
			tap |= overlay instanceof MyCarLocatorFree.MyOverlay;
		}
		// Nothing is parked, so no marker.
		assertTrue(!marker && me && tap);
		activity.openOptionsMenu();
		assertEquals("Clear", shadowOf(activity).getOptionsMenu().findItem(R.id.clear).getTitle().toString());
		assertEquals("Exit", shadowOf(activity).getOptionsMenu().findItem(R.id.exit).getTitle().toString());
	}

	@Test
	public void parkBeforeAFixOffersTheLocationSettings() {
		start();
		click(R.id.park_button);
		assertEquals("GPS Location Unavailable", title());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		// The dialog leads to the location settings screen, and nothing is stored.
		assertFalse(saved.contains("latSave"));
	}

	@Test
	public void parkStoresTheCurrentFix() {
		start();
		park();
		fix(11, 21);
		int overlays = activity.map.getOverlays().size();
		click(R.id.park_button);
		assertEquals("Park?", title());
		press(DialogInterface.BUTTON_POSITIVE);
		// Stored in microdegrees: 11 degrees times 1,000,000 gives 11000000.
		assertEquals(11000000, saved.getInt("latSave", 0));
		assertEquals(21000000, saved.getInt("lonSave", 0));
		// The old markers go, the tap detector, the location overlay and the new marker stay.
		assertTrue(overlays > 3);
		assertEquals(3, activity.map.getOverlays().size());
	}

	@Test
	public void doubleTapParksAtTheTouchedPoint() {
		start();
		// The clock starts near 0, so the first tap comes a second in.
		tap(1000);
		// 349 ms after the first tap counts as a double tap, while 350 ms in the next test does
		// not, which fixes the window's edge.
		tap(349);
		assertEquals("Double-Tap Detected", title());
		press(DialogInterface.BUTTON_POSITIVE);
		// The expected point comes from the same projection, so the test holds whatever size the
		// map view gets.
		GeoPoint touched = activity.map.getProjection().fromPixels(100, 150);
		assertEquals(touched.getLatitudeE6(), saved.getInt("latSave", 0));
		assertEquals(touched.getLongitudeE6(), saved.getInt("lonSave", 0));
	}

	@Test
	public void tapsFurtherApartThanTheWindowAreNoDoubleTap() {
		start();
		tap(1000);
		tap(350);
		assertNull(dialog());
		// The second tap starts a new window, and a third tap right after it counts.
		tap(100);
		assertEquals("Double-Tap Detected", title());
	}

	@Test
	public void locationUpdateShowsDistanceAndAccuracyAndFirstFixZooms() {
		start();
		fix(10, 20);
		// Nothing parked leaves the distance text as it is.
		assertEquals("", text(R.id.distance));
		// The first fix centres the map on it.
		assertEquals(10000000, mapCentre().getLatitudeE6());
		assertEquals(20000000, mapCentre().getLongitudeE6());
		// At zoom 19 one pixel is 360 / (256 * 2^19) degrees.
		assertEquals(20002682, activity.map.getProjection().fromPixels(activity.map.getWidth() / 2 + 1000, 0).getLongitudeE6());
		park();
		fix(10.001, 20);
		// A move of 0.001 degrees north, about 111 metres, is expected as 360f; the accuracy of 10
		// metres set in fix is expected as 32ft.
		assertEquals("360f", text(R.id.distance));
		assertEquals("Accuracy: 32ft", text(R.id.accuracyText));
	}

	@Test
	public void distanceAndAccuracyFollowTheUnit() {
		start();
		park();
		// The unit is written straight into the default store with no pause or resume, and the
		// very next fix already shows it.
		settings.edit().putInt("unitType", 1).commit();
		fix(10.001, 20);
		assertEquals("120y", text(R.id.distance));
		assertEquals("Accuracy: 10yds", text(R.id.accuracyText));
		settings.edit().putInt("unitType", 2).commit();
		fix(10.001, 20);
		assertEquals("110m", text(R.id.distance));
		// Metres keep one decimal place here, while yards and feet show whole numbers.
		assertEquals("Accuracy: 10.0m", text(R.id.accuracyText));
	}

	@Test
	public void compassArrowPointsToTheSpot() {
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		start();
		park();
		// The spot is due east: bearing 90.
		fix(10, 19.999);
		// The expected images match the bearing minus the azimuth: 90 - 0 = 90 gives east, 90 -
		// 100 = -10 gives north and 90 - 270 = -180 gives south.
		assertEquals(R.drawable.east, arrowImage(0));
		assertEquals(R.drawable.north, arrowImage(100));
		assertEquals(R.drawable.south, arrowImage(270));
		// The spot is due west: bearing -90.
		fix(10, 20.001);
		// With bearing -90: -90 - 10 = -100 gives west, -90 - 300 = -390, that is -30, gives nw,
		// and -90 - 265 = -355, that is 5, gives north.
		assertEquals(R.drawable.west, arrowImage(10));
		assertEquals(R.drawable.nw, arrowImage(300));
		assertEquals(R.drawable.north, arrowImage(265));
	}

	@Test
	public void findMeCentresOnTheFix() {
		start();
		click(R.id.find_me_button);
		assertEquals("GPS Location Unavailable", title());
		fix(10, 20);
		// The centre and zoom are moved away so that Find Me has to restore both: the centre at 10
		// N and zoom 19, checked through the 20002682 probe.
		activity.controller.animateTo(new GeoPoint(0, 0));
		activity.controller.setZoom(3);
		click(R.id.find_me_button);
		assertEquals(10000000, mapCentre().getLatitudeE6());
		assertEquals(20002682, activity.map.getProjection().fromPixels(activity.map.getWidth() / 2 + 1000, 0).getLongitudeE6());
	}

	@Test
	public void navigateOpensWalkingDirections() {
		start();
		park();
		fix(10.001, 20);
		click(R.id.navigate_button);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The start address is the current fix, the destination is the parked spot and dirflg=w
		// asks for walking; the data string is the failure message.
		assertTrue(intent.getDataString(), intent.getDataString().endsWith("saddr=10.001,20.0&daddr=10.0,20.0&dirflg=w"));
	}

	@Test
	public void timerShowsTheTimeParked() {
		start();
		click(R.id.timer_button);
		assertEquals("You are not currently parked", shadowOf(dialog()).getMessage().toString());
		park();
		// 3725000 ms is 3725 s, which is 3600 + 120 + 5, or 1 hour, 2 minutes and 5 seconds.
		SystemClock.sleep(3725000);
		click(R.id.timer_button);
		assertEquals("You have been parked:\n1 hours, 2 minutes and 5 seconds", shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void notesAreShownAndSaved() {
		start();
		click(R.id.notes_button);
		EditText notes = (EditText) dialog().findViewById(R.id.notes_edit);
		assertEquals("No notes here!", notes.getText().toString());
		notes.setText("Level 3, row B");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Level 3, row B", saved.getString("parkNotes", null));
		click(R.id.notes_button);
		assertEquals("Level 3, row B", ((EditText) dialog().findViewById(R.id.notes_edit)).getText().toString());
	}

	@Test
	public void settingsChooseViewAndUnit() {
		start();
		click(R.id.more_button);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The intent the More button started is reused to open the settings screen.
		CustomSettings screen = Robolectric.buildActivity(CustomSettings.class, intent).setup().get();
		assertTrue(choice(screen, R.id.view_type, "Satellite").isChecked());
		assertTrue(choice(screen, R.id.unit_type, "Feet").isChecked());
		choice(screen, R.id.view_type, "Street").performClick();
		choice(screen, R.id.unit_type, "Metres").performClick();
		// Pausing and resuming the map screen makes it apply the new view type; the unit applies
		// at the next fix, which park sends.
		controller.pause().resume();
		assertFalse(satellite());
		park();
		assertEquals("Accuracy: 10.0m", text(R.id.accuracyText));
		// A new settings screen reads the stored positions back and checks the chosen buttons.
		screen = Robolectric.buildActivity(CustomSettings.class, intent).setup().get();
		assertTrue(choice(screen, R.id.view_type, "Street").isChecked());
		assertTrue(choice(screen, R.id.unit_type, "Metres").isChecked());
	}

	@Test
	public void menuClearsTheMapAndExits() {
		start();
		park();
		fix(10.001, 20);
		shadowOf(activity).clickMenuItem(R.id.clear);
		assertEquals("Clear Map?", title());
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(saved.contains("latSave") || saved.contains("parkTime") || saved.contains("parkNotes"));
		// After clearing, the distance text is a single space, not empty.
		assertEquals(" ", text(R.id.distance));
		// Only two overlays remain, which leaves no marker.
		assertEquals(2, activity.map.getOverlays().size());
		shadowOf(activity).clickMenuItem(R.id.exit);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void commentPromptOnTheEleventhRun() {
		saved.edit().putInt("runNum", 10).commit();
		start();
		// With 10 stored, the first resume brings no prompt and the second one does.
		assertNull(dialog());
		controller.pause().resume();
		assertEquals("Thanks for using MyCar Locator", title());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.renreza.mycarlocatorfree", shadowOf(activity).getNextStartedActivity().getDataString());
		// The positive button opens this package's market page and leaves 30 as the run count.
		assertEquals(30, saved.getInt("runNum", 0));
	}

	@Test
	public void commentPromptAgainOnTheTwentySecondRun() {
		saved.edit().putInt("runNum", 22).commit();
		start();
		assertEquals("Thanks for using MyCar Locator", title());
		press(DialogInterface.BUTTON_NEUTRAL);
		// With 22 stored, the prompt shows at once; the neutral button opens the page for the
		// other package id and the count becomes 23.
		assertEquals("market://details?id=com.renreza.mycarlocator", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals(23, saved.getInt("runNum", 0));
	}

	@Test
	public void pauseStopsAndResumeRestartsTheListeners() {
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		start();
		assertTrue(shadowOf(sensors).hasListener(activity));
		controller.pause();
		// This fix arrives while paused, so the overlay has no location and the accuracy text
		// stays empty; after resume the same fix is received.
		fix(10, 20);
		assertNull(activity.me.getMyLocation());
		assertEquals("", text(R.id.accuracyText));
		assertFalse(shadowOf(sensors).hasListener(activity));
		controller.resume();
		fix(10, 20);
		assertEquals("Accuracy: 32ft", text(R.id.accuracyText));
		assertTrue(shadowOf(sensors).hasListener(activity));
	}
}
