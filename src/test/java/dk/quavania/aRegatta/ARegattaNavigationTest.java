/*
 * Drives the main activity end to end under Robolectric: each test launches it through AppHost,
 * then pushes position updates and NMEA sentences into its messenger, clicks its buttons and
 * answers the sub-screens those buttons start. The tests then check text views, list adapters,
 * widget fields read by reflection, and database rows. Every message is handled by idling the main
 * looper, so each assertion sees the state after handling. Waypoints, routes and codes written
 * through dataHelper before launch are what the activity finds when it starts.
 */
package dk.quavania.aRegatta;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ARegattaNavigationTest {
	/**
	 * Set by each test from AppHost.launch(); send and answer dereference it, so launching has to
	 * come before any helper call.
	 */
	private ARegattaActivity app;
	/**
	 * Filled by the getMapAsync callback in recordsATrack, which only runs once the main looper is
	 * idled.
	 */
	private GoogleMap map;

	// undamped values, so that each fix shows at once
	@Before
	public void noDamping() {
		// commit writes synchronously, so the damping values are stored before the activity reads
		// its preferences at launch.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("pref_speed_damping", "1").putString("pref_heading_damping", "1").putString("pref_wind_damping", "1").commit();
	}

	/**
	 * Opens and closes its own dataHelper; the returned row id is what the WAYPOINT extras later
	 * carry as a string.
	 */
	private static int addWaypoint(String name, float lat, float lon) {
		dataHelper dh = new dataHelper(RuntimeEnvironment.getApplication());
		int id = dh.addWaypoint(name, "", lat, lon, 0);
		dh.close();
		return id;
	}

	private void send(int what, Object obj) throws Exception {
		// Idling the main looper after sending runs the activity's handler, so the message is
		// fully processed before send returns.
		app.mMessenger.send(Message.obtain(null, what, obj));
		shadowOf(Looper.getMainLooper()).idle();
	}

	// an internal GPS fix
	private void fix(double lat, double lon, float speed, float course) throws Exception {
		// LocationUpdate takes longitude before latitude, hence the swapped order; the time is the
		// current wall clock.
		send(BluetoothGpsService.MSG_GPS_NMEA_DATA, new LocationUpdate((float) lon, (float) lat, 5, speed, course, System.currentTimeMillis(), 0, 0, 0));
	}

	private void nmea(String sentence) throws Exception {
		// NMEA checksum: XOR of every character after the leading '$', appended as two upper-case
		// hex digits after '*' with a CRLF ending; the sentence passed in must carry neither.
		int sum = 0;
		for (char c : sentence.substring(1).toCharArray()) sum ^= c;
		send(BluetoothGpsService.MSG_NMEA_DATA, sentence + String.format("*%02X\r\n", sum));
	}

	// the sub-screen the button starts answers with this result
	private Intent answer(View button, Intent result) {
		button.performClick();
		// The intent the click started for a result; with a null result nothing is delivered back,
		// which lets a caller just inspect what was started.
		Intent started = shadowOf(app).getNextStartedActivityForResult().intent;
		if (result != null) shadowOf(app).receiveResult(started, Activity.RESULT_OK, result);
		return started;
	}

	private static String text(TextView view) {
		return view.getText().toString();
	}

	@Test
	public void navigatesToAWaypoint() throws Exception {
		// 0.01 degrees of latitude north of the first position, which is 0.6 nautical miles (0.01
		// × 60), shown as 0.599.
		int mark = addWaypoint("Mark A", 55.01f, 12f);
		app = AppHost.launch().get();
		fix(55, 12, 3, 0);
		answer(app.wp.list_button, new Intent().putExtra("WAYPOINT", "" + mark));
		// Choosing a waypoint only selects it; bearing stays blank until navigation is started.
		assertEquals("---", text(app.wp.outBearing));

		app.wp.startNavigation_button.performClick();
		assertEquals("Mark A", text(app.wp.outNavigationTarget));
		assertEquals("000", text(app.wp.outBearing));
		assertEquals("0.599", text(app.wp.outDistance));	// nautical miles
		// 0.02 degrees of longitude at 55 N is about 0.02 × 60 × cos 55 ≈ 0.69 nmi, so the mark
		// lies 0.6 nmi north and 0.69 nmi west: bearing about 311 and distance about 0.91.
		fix(55, 12.02, 3, 0);
		assertEquals("311", text(app.wp.outBearing));
		assertEquals("0.912", text(app.wp.outDistance));
	}

	@Test
	public void sailsARoute() throws Exception {
		// through buoy 1 (buoy 2 is not set and is left out), then two waypoints
		int b = addWaypoint("B", 55.01f, 12.02f), c = addWaypoint("C", 55f, 12.02f);
		dataHelper dh = new dataHelper(RuntimeEnvironment.getApplication());
		int route = dh.addRoute("Course", 0);
		// The second argument orders the points; here -3 stands for the buoy 1 the test sets and
		// -4 for the unset buoy 2.
		dh.addRoutePoint(route, 1, -3);
		dh.addRoutePoint(route, 2, -4);
		dh.addRoutePoint(route, 3, b);
		dh.addRoutePoint(route, 4, c);
		dh.close();
		app = AppHost.launch().get();
		fix(55, 12, 3, 0);
		// A BUOY extra from the distance/bearing screen stores buoy 1 at the given position
		// without navigating to it.
		answer(app.wp.distance_bearing_button, new Intent().putExtra("BUOY", "1").putExtra("LATITUDE", "55.01").putExtra("LONGITUDE", "12.0"));
		// A route is chosen by sending its id negated in the WAYPOINT extra.
		answer(app.wp.list_button, new Intent().putExtra("WAYPOINT", "-" + route));
		app.wp.startNavigation_button.performClick();
		assertEquals("Buoy 1", text(app.wp.outNavigationTarget));
		// The leg list holds the legs after the current target: B and C.
		assertEquals(2, app.wp.legList.getAdapter().getCount());
		assertEquals("B", ((Leg) app.wp.legList.getAdapter().getItem(0)).name);
		assertEquals("090", text(app.wp.outNextBearing));	// buoy 1 to B, east, wind from the north
		assertEquals("090", text(app.wp.outNextTwa));

		// Coming within about 6 m of the current target advances to the next leg, so B becomes the
		// target and only C is left in the list.
		fix(55.00995, 12, 3, 0);	// 6 m from buoy 1
		assertEquals("B", text(app.wp.outNavigationTarget));
		assertEquals(1, app.wp.legList.getAdapter().getCount());
		assertEquals("180", text(app.wp.outNextBearing));

		// Next and previous step through the route; from C there is no following leg, so the next
		// bearing shows blank.
		app.wp.next_button.performClick();
		assertEquals("C", text(app.wp.outNavigationTarget));
		assertEquals("---", text(app.wp.outNextBearing));
		app.wp.previous_button.performClick();
		assertEquals("B", text(app.wp.outNavigationTarget));
	}

	@Test
	public void goesToAProjectedTargetAndToABuoy() throws Exception {
		app = AppHost.launch().get();
		fix(55, 12, 3, 0);
		// A TARGET extra navigates at once: 0.02 degrees north is 1.2 nmi (0.02 × 60), bearing
		// 000.
		answer(app.wp.distance_bearing_button, new Intent().putExtra("TARGET", "1").putExtra("LATITUDE", "55.02").putExtra("LONGITUDE", "12.0"));
		assertEquals("Target", text(app.wp.outNavigationTarget));
		assertEquals("000", text(app.wp.outBearing));
		assertEquals("1.20", text(app.wp.outDistance));

		// distance/bearing's add-waypoint screen sets buoy 2
		answer(app.wp.distance_bearing_button, new Intent().putExtra("BUOY", "2").putExtra("LATITUDE", "54.99").putExtra("LONGITUDE", "12.0"));
		// Reopening distance/bearing without answering yields the started intent, which passes
		// buoy 2's latitude to that screen as buoy2Latitude.
		assertEquals(54.99f, answer(app.wp.distance_bearing_button, null).getFloatExtra("buoy2Latitude", 0), 1e-6);
		app.wp.buoy2_button.performClick();
		assertEquals("Buoy 2", text(app.wp.outNavigationTarget));
		assertEquals("180", text(app.wp.outBearing));
		app.wp.buoy1_button.performClick();
		// Buoy 1 was never set in this test, so its button only shows a toast and the target stays
		// on buoy 2.
		assertEquals("Buoy 1 is not set. Set it in distance and bearing.", ShadowToast.getTextOfLatestToast());
		assertEquals("Buoy 2", text(app.wp.outNavigationTarget));
	}

	// the rows of the waypoint list the list button opens
	private List<String> waypointList() {
		Intent intent = answer(app.wp.list_button, null);
		// The intent is run in a real waypointListView so its adapter builds the rows; section
		// headings are rows too and appear in the result.
		ListView list = (ListView) Robolectric.buildActivity(waypointListView.class, intent).setup().get().findViewById(R.id.list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(text((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.rowName)));
		return names;
	}

	@Test
	public void receivesAPlottersWaypointsAndRoute() throws Exception {
		app = AppHost.launch().get();
		// Latitude 5500.600 is 55 degrees 0.6 minutes; WP2's longitude 01201.200 is 12 degrees 1.2
		// minutes.
		nmea("$GPWPL,5500.600,N,01200.000,E,WP1");
		nmea("$GPWPL,5500.600,N,01200.000,E,WP1");	// sent again: replaces the first
		nmea("$GPWPL,5500.600,N,01201.200,E,WP2");
		// One-sentence route numbered 7; it is listed as NMEA 7.
		nmea("$GPRTE,1,1,c,7,WP1,WP2");
		// WP1 appears once although it was sent twice.
		assertEquals(Arrays.asList("Waypoints", "WP1", "WP2", "Routes", "NMEA 7"), waypointList());

		// A point in the south and west: 54 degrees 59.4 minutes S and 12 degrees 1.2 minutes W,
		// stored as -54.99 and -12.02.
		nmea("$GPWPL,5459.400,S,01201.200,W,WP3");
		nmea("$GPRTE,2,1,c,8,WP3");
		nmea("$GPRTE,2,2,c,8,WP1");
		// After the new upload only WP3 and route 8 remain, so the earlier waypoints and route are
		// gone.
		assertEquals(Arrays.asList("Waypoints", "WP3", "Routes", "NMEA 8"), waypointList());
		dataHelper dh = new dataHelper(RuntimeEnvironment.getApplication());
		assertEquals(-54.99f, dh.getWaypoints().get(0).latitude, 1e-4);
		assertEquals(-12.02f, dh.getWaypoints().get(0).longitude, 1e-4);
		// Route 8 names WP3 and WP1 across its two sentences, yet holds one point, since WP1 is no
		// longer stored.
		assertEquals(1, dh.getCurrentRoute(dh.getRoutes().get(0).id).size());
		dh.close();
	}

	@Test
	public void countsDownToTheGun() throws Exception {
		app = AppHost.launch().get();
		fix(55, 12.01, 0, 0);
		app.start.starboard_button.performClick();
		fix(55, 12, 0, 0);
		app.start.port_button.performClick();
		// Track recording is switched on so the start marker gets written as a track point.
		app.wp.track_button.performClick();

		// the gun at a time of day 3:20 from now
		Calendar gun = Calendar.getInstance();
		// Wall time truncated to a whole second plus 200 s, i.e. a gun 3:20 away.
		gun.setTimeInMillis(app.wallTime() / 1000 * 1000 + 200000);
		// Advances the clock to the next whole second so the countdown's seconds are predictable.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000 - app.wallTime() % 1000));
		answer(app.start.time_button, new Intent().putExtra("HOUR", "" + gun.get(Calendar.HOUR_OF_DAY))
				.putExtra("MINUTE", "" + gun.get(Calendar.MINUTE)).putExtra("SECOND", "" + gun.get(Calendar.SECOND)));
		assertEquals("3:19", text(app.start.out_countdown));
		app.start.start_button.performClick();
		// Plus adds one minute: 3:19 becomes 4:19.
		app.start.plus_button.performClick();
		assertEquals("4:19", text(app.start.out_countdown));
		AppHost.run(Duration.ofSeconds(25));
		assertEquals("3:54", text(app.start.out_countdown));
		// Sync moves the running count to a whole minute: 3:54 becomes 4:00.
		app.start.sync_button.performClick();
		assertEquals("4:00", text(app.start.out_countdown));

		// 240 s more runs the count to the gun.
		AppHost.run(Duration.ofSeconds(240));
		assertEquals("0:00", text(app.start.out_countdown));
		dataHelper dh = new dataHelper(RuntimeEnvironment.getApplication());
		List<TrackPoint> points = dh.getTrackPoints((int) app.trackId);
		dh.close();
		TrackPoint marker = points.get(points.size() - 1);
		// The last point is a marker: performance -100, stamped at the gun, with the speed field
		// reused for the line's committee-end longitude.
		assertEquals(-100, marker.performance, 0);
		assertEquals(app.wallTime(), marker.timestamp, 100);
		assertEquals(12.01, marker.speed, 1e-5);	// the committee end, then the pin
		assertEquals(12, marker.longitude, 1e-5);
	}

	// a line from the committee vessel (east) to the pin (west), square to a northerly wind
	private void pingTheLine() throws Exception {
		fix(55, 12.01, 0, 0);
		app.start.starboard_button.performClick();
		fix(55, 12, 0, 0);
		app.start.port_button.performClick();
	}

	@Test
	public void followsTheStartLine() throws Exception {
		int committee = addWaypoint("Committee", 55f, 12.02f);
		app = AppHost.launch().get();
		pingTheLine();
		// The line runs along latitude 55; 0.002 degrees south is about 222 m, and at 5 m/s that
		// is 44 s.
		fix(54.998, 12.005, 5, 0);	// below the line, sailing up to it
		assertEquals("222", text(app.start.out_distanceToLine));
		assertEquals("0:44", text(app.start.out_timeToLine));
		assertEquals("Square line", text(app.start.advantage));

		// a wind shift to the right favours the committee end
		app.wind.in_windDirection.setText("10");
		app.wind.getWindDirectionInput();
		fix(54.999, 12.005, 5, 0);
		// Now 0.001 degrees south: about 111 m and 22 s at 5 m/s.
		assertEquals("111", text(app.start.out_distanceToLine));
		assertEquals("0:22", text(app.start.out_timeToLine));
		// The line is about 0.01 × 111 km × cos 55 ≈ 638 m long, and sin 10 × 638 ≈ 111 m is the
		// committee end's gain.
		assertEquals("Starboard end +111 m", text(app.start.advantage));
		assertEquals(1, (int) ReflectionHelpers.getField(app.start.startLineWdg, "graphValue"));

		// a minute to go: 38 s to burn
		app.start.start_button.performClick();
		// Starting gives five minutes; four minus clicks leave 1:00.
		for (int i = 0; i < 4; i++) app.start.minus_button.performClick();
		assertEquals("1:00", text(app.start.out_countdown));
		fix(54.999, 12.005, 5, 0);
		// 60 s to the gun minus 22 s to the line leaves 38 s, shown as a fraction of a minute.
		assertEquals(38 / 60f, (float) ReflectionHelpers.getField(app.start.burnGain, "graphValue"), 0.02f);

		Intent list = answer(app.start.starboard_waypoint_button, new Intent().putExtra("WAYPOINT", "" + committee));
		// The starboard waypoint button opens the list in a mode without edit or routes.
		assertEquals(waypointListView.ACTIVITY_WITHOUT_EDIT_AND_ROUTE, list.getAction());
		// The pin at 12.0 and the committee waypoint at 12.02, both on 55 N, are about 0.02 × 111
		// km × cos 55 ≈ 1.27 km apart.
		assertEquals(1273, app.start.startWdg.distance, 5);	// the line to the committee waypoint
	}

	@Test
	public void recordsATrack() throws Exception {
		dataHelper dh = new dataHelper(RuntimeEnvironment.getApplication());
		// Set before launch so the track map's analysis is available.
		dh.setCode("analysisUpgrade", true, "boolean");
		dh.close();
		app = AppHost.launch().get();
		pingTheLine();
		app.wp.track_button.performClick();
		app.start.start_button.performClick();
		for (int i = 0; i < 4; i++) app.start.minus_button.performClick();
		// up to the line at 2 m/s, across it at the gun a minute later, on for half a minute
		for (int i = 0; i < 18; i++) {
			// Each step moves about 11 m north, 10 m at 2 m/s in 5 s; the line at 55.0 is reached
			// around the twelfth step, at the gun.
			fix(54.9989 + i * 0.0001, 12.005, 2, 0);
			AppHost.run(Duration.ofSeconds(5));
		}
		app.wp.track_button.performClick();
		dh = new dataHelper(RuntimeEnvironment.getApplication());
		List<TrackPoint> points = dh.getTrackPoints((int) app.trackId);
		dh.close();
		assertEquals(20, points.size());	// every 5 s and the start line
		// AppHost.run advances exactly 5 s between updates, so consecutive samples are 5000 ms
		// apart.
		assertEquals(5000, points.get(2).timestamp - points.get(1).timestamp, 0);
		assertEquals(2, points.get(1).speed, 1e-6);
		assertEquals(0, points.get(1).cog, 1e-6);
		// Comes from the manual wind speed of the wind page.
		assertEquals(10, points.get(1).tws, 1e-4);	// knots

		// the track list opens it on the map, whose analysis finds the start
		app.wp.track_button.performLongClick();
		Intent list = shadowOf(app).getNextStartedActivityForResult().intent;
		ListView tracks = Robolectric.buildActivity(trackListView.class, list).setup().get().findViewById(R.id.list);
		assertEquals(2, tracks.getAdapter().getCount());
		// Clicking a track row starts mapActivity with an intent, captured from the list activity.
		tracks.performItemClick(null, 1, 0);
		Intent onMap = shadowOf((Activity) tracks.getContext()).getNextStartedActivityForResult().intent;
		mapActivity track = Robolectric.buildActivity(mapActivity.class, onMap).setup().get();
		((SupportMapFragment) track.getSupportFragmentManager().findFragmentById(R.id.mv)).getMapAsync(m -> map = m);
		// Runs the queued map callback so map is set before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(20, map.polylines.get(0).getPoints().size());
		// The stats button runs the start analysis and fills the leg list.
		track.findViewById(R.id.stats_button).performClick();
		assertEquals(-1, ((RaceLeg) ((ListView) track.findViewById(R.id.leglist)).getAdapter().getItem(0)).first);
	}
}
