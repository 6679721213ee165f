/*
 * Runs the map screen in its two uses: picking a position for the waypoint editor, and showing,
 * exporting and analysing a stored track. Each test opens the activity and receives the GoogleMap
 * through getMapAsync into the map field, then works on its markers, polylines and listeners. The
 * position test feeds the returned intent into a waypoint editor, and the track test reads the
 * exported files from the app folder on external storage. Before each test the device gets an
 * OpenGL ES 2.0 configuration, mounted storage, and the location and storage permissions.
 */
package dk.quavania.aRegatta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class mapActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Set by the getMapAsync callback in open, so it refers to the last activity opened.
	 */
	private GoogleMap map;

	// a device with OpenGL ES 2.0, an SD card and the permissions the main screen asks for
	@Before
	public void device() {
		ConfigurationInfo gl = new ConfigurationInfo();
		gl.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	private mapActivity open(Intent intent) {
		mapActivity activity = Robolectric.buildActivity(mapActivity.class, intent).setup().get();
		((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mv)).getMapAsync(m -> map = m);
		// Runs the posted map callback and other queued main-thread work, so map is set when open
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private Marker marker(String title) {
		// Returns the first marker with the given title, or null when no marker has it.
		for (Marker m : map.markers)
			if (title.equals(m.title))
				return m;
		return null;
	}

	@Test
	public void showsPositionAndWaypointAndReturnsTheDroppedPin() {
		// as addWaypointActivity opens the map
		Intent intent = new Intent(app, mapActivity.class).setAction(mapActivity.ACTIVITY_LOCATION_MAP)
				.putExtra("latitude", 55.68f).putExtra("longitude", 12.57f)
				.putExtra("showWaypoint", 1).putExtra("dropPin", 1).putExtra("showStartline", 0).putExtra("showSatelite", 1)
				.putExtra("wpLatitude", 55.70f).putExtra("wpLongitude", 12.60f)
				.putExtra("width", 800).putExtra("height", 480).putExtra("displayColor", 0);
		mapActivity activity = open(intent);
		// showSatelite 1 selects the satellite map type.
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType);
		assertEquals(55.68, marker("Current location").getPosition().latitude, 1e-5);
		assertEquals(12.60, marker("Next Waypoint").getPosition().longitude, 1e-5);

		// A long press moves the waypoint marker to the pressed point instead of adding one, so
		// the count stays at two.
		map.longClickListener.onMapLongClick(new LatLng(55.71, 12.62));
		assertEquals(55.71, marker("Next Waypoint").getPosition().latitude, 1e-9);
		assertEquals(2, map.markers.size());

		activity.findViewById(R.id.set_button).performClick();
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("TRUE", result.getStringExtra("PIN DROPED"));
		// Here the position comes back as float extras, read with getFloatExtra.
		assertEquals(55.71f, result.getFloatExtra("LATITUDE", 0), 1e-5);
		// the waypoint editor that asked for the position shows it
		addWaypointActivity editor = Robolectric.buildActivity(addWaypointActivity.class, new Intent(app, addWaypointActivity.class)
				.putExtra("id", -1).putExtra("width", 800).putExtra("height", 480)).setup().get();
		// The dropped pin's intent goes straight to the editor's onActivityResult. Without a
		// format extra, the editor shows degrees, minutes and seconds.
		editor.onActivityResult(31, Activity.RESULT_OK, result);
		// For 55.71, 0.71 degrees is 42.6 minutes, so 42' 36". For 12.62, 0.62 degrees is 37.2
		// minutes, so 37' 12".
		assertEquals("055 42 36 012 37 12", position(editor));

		// so does a dragged pin
		Marker pin = marker("Next Waypoint");
		pin.setPosition(new LatLng(55.5, 12.25));
		// The drag-end listener records the marker's new position, which the set button then
		// returns.
		map.markerDragListener.onMarkerDragEnd(pin);
		activity.findViewById(R.id.set_button).performClick();
		editor.onActivityResult(31, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
		assertEquals("055 30 00 012 15 00", position(editor));
	}

	private static String position(Activity editor) {
		String text = "";
		for (int id : new int[] { R.id.inLatDeg, R.id.inLatMin, R.id.inLatSec, R.id.inLonDeg, R.id.inLonMin, R.id.inLonSec })
			text += ((EditText) editor.findViewById(id)).getText() + " ";
		return text.trim();
	}

	// as trackListView opens a track
	private mapActivity openTrack(int trackId, int analysisUpgrade) {
		return open(new Intent(app, mapActivity.class).setAction(mapActivity.ACTIVITY_TRACK_ON_MAP)
				.putExtra("width", 800).putExtra("height", 480).putExtra("displayColor", 0)
				.putExtra("trackId", trackId).putExtra("prefAnalysisUpgrade", analysisUpgrade).putExtra("prefSpeedUnit", 0));
	}

	@Test
	public void showsExportsAndAnalysesARecordedTrack() throws Exception {
		// 20 s of racing due north at 3 m/s: a beat with one tack, then a run with one gybe
		dataHelper dh = new dataHelper(app);
		int id = dh.addTrack("Race", 1000000);
		int[] twa = {40, 320, 150, 210};
		for (int i = 0; i < 20; i++)
			dh.addTrackPoints(id, 55.6 + Math.toDegrees(i * 3 / 6360751.0), 12.5, 1000000 + i * 1000, 3, 0, twa[i / 5], 8, 30, 10, 0, 0, 45, 90, 5, 6, 5.5, 3, 45);
		dh.close();

		mapActivity activity = openTrack(id, 1);
		assertEquals(1, map.polylines.size());
		assertEquals(Color.BLUE, map.polylines.get(0).color);
		// One polyline holds all 20 points.
		assertEquals(20, map.polylines.get(0).getPoints().size());

		// exported on a device in Copenhagen with a German locale
		TimeZone zone = TimeZone.getDefault();
		Locale locale = Locale.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Copenhagen"));
		// The defaults are restored in finally so later tests keep them. The export must still
		// write UTC times and dot decimals under a comma locale and a non-UTC zone.
		Locale.setDefault(Locale.GERMANY);
		try {
			activity.findViewById(R.id.export_button).performClick();
		} finally {
			TimeZone.setDefault(zone);
			Locale.setDefault(locale);
		}
		File dir = new File(Environment.getExternalStorageDirectory(), ARegattaActivity.APP_FOLDER);
		String gpx = new String(Files.readAllBytes(new File(dir, "track" + id + ".gpx").toPath()));
		// Splitting on the point tag gives one more piece than there are points.
		assertEquals(20, gpx.split("<trkpt ").length - 1);
		// 1000000 ms is 1000 s, or 16 minutes 40 seconds after the epoch, written in UTC. Speed
		// keeps two decimals.
		assertTrue(gpx.contains("<time>1970-01-01T00:16:40Z</time>\n<ele>0.000000</ele>\n<speed>3.00</speed>"));
		// One header line plus one line per point.
		assertEquals(21, Files.readAllLines(new File(dir, "track" + id + "_extended.csv").toPath()).size());

		activity.findViewById(R.id.stats_button).performClick();
		ListView legs = (ListView) activity.findViewById(R.id.leglist);
		assertEquals(3, legs.getAdapter().getCount());	// beat, run and the closing row
		legs.performItemClick(null, 0, 0);
		assertEquals(4, ((ListView) activity.findViewById(R.id.tacklist)).getAdapter().getCount());	// two tacks, each with its maneuver row
		// sailing on at the same speed loses nothing, whatever the speed unit
		assertEquals(0, activity.legArray.get(0).maneuverArray.get(0).loss, 1);

		// Without the analysis upgrade, the stats button opens a purchase dialog instead of the
		// analysis.
		activity = openTrack(id, 0);
		activity.findViewById(R.id.stats_button).performClick();
		assertEquals("In-App purchase needed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
