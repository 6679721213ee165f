/*
 * Checks how the main activity turns input into displayed values: internal GPS fixes and NMEA
 * sentences go in through its messenger, and the main looper is idled before each assertion. The
 * tests cover unit conversion, the NMEA page and rejection of a bad checksum, true wind and VMG
 * from apparent or manual wind, a stored output choice, polar-based performance and steer bars,
 * current detection, TCP, UDP and Bluetooth input, and the trip log. Preferences and stored
 * upgrades are written before launch so the activity reads them when it starts.
 */
package dk.quavania.aRegatta;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ARegattaEngineTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private void prefs(String... keyValues) {
		// Key and value pairs, each committed on its own; an odd count throws when it reaches the
		// missing value.
		for (int i = 0; i < keyValues.length; i += 2)
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString(keyValues[i], keyValues[i + 1]).commit();
	}

	private void nmeaUpgrade() {
		dataHelper dh = new dataHelper(app);
		// Stores the NMEA upgrade, which the first NMEA test shows gives the activity its NMEA
		// page at index 5.
		dh.setCode("nmeaUpgrade", true, "boolean");
		dh.close();
	}

	// A sentence with its checksum
	private static String nmea(String body) {
		int sum = 0;
		for (char c : body.toCharArray()) sum ^= c;
		// '$' goes in front, and the checksum is the XOR of every body character, written as two
		// upper-case hex digits.
		return String.format("$%s*%02X", body, sum);
	}

	private static void send(ARegattaActivity activity, int what, Object obj) throws Exception {
		activity.mMessenger.send(Message.obtain(null, what, obj));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void sentences(ARegattaActivity activity, String... bodies) throws Exception {
		for (String body : bodies) send(activity, BluetoothGpsService.MSG_NMEA_DATA, nmea(body) + "\r\n");
	}

	private static void fix(ARegattaActivity activity, float lat, float lon, float speed, float course) throws Exception {
		// LocationUpdate takes longitude first, so lat and lon swap places here; speed is in m/s,
		// as 5 showing 18.0 km/h shows.
		send(activity, BluetoothGpsService.MSG_GPS_NMEA_DATA, new LocationUpdate(lon, lat, 5, speed, course, 1000, 1000, 0, 0));
	}

	// Types into a field of the wind page and presses Done
	private static void type(EditText field, String text) {
		// Focus first, then text, then Done; the looper is idled so the page handles the action
		// before anything is read.
		field.setFocusableInTouchMode(true);
		field.requestFocus();
		field.setText(text);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void internalGpsFixShowsSpeedCourseAndPosition() throws Exception {
		// Unit "2" shows km/h and format "1" degrees with decimal minutes, as the assertions show.
		prefs("pref_speed_units", "2", "pref_waypoint_format", "1");
		ARegattaActivity activity = AppHost.launch().get();
		fix(activity, 55.5f, 12.25f, 5, 90);
		assertEquals("090", activity.race.out1_txtView.getText().toString());
		// 5 m/s × 3.6 = 18.0 km/h.
		assertEquals("18.0", activity.race.out3_txtView.getText().toString());
		assertEquals("km/h", activity.race.out3Units.getText().toString());
		// 55.5° is 55° 30.000′ and 12.25° is 12° 15.000′.
		assertEquals(" 55 30.000N", activity.stats.outLatitude.getText().toString());
		assertEquals(" 12 15.000E", activity.stats.outLongitude.getText().toString());
	}

	@Test
	public void nmeaSentencesFillTheNmeaPageAndABadChecksumChangesNothing() throws Exception {
		nmeaUpgrade();
		ARegattaActivity activity = AppHost.launch().get();
		// The RMC position 4807.038 N is 48° 07.038′, and 0.038′ × 60 = 2.28 s, shown as 02.
		sentences(activity, "GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W", "HCHDG,101.1,,,7.1,W",
				"IIVHW,,T,,M,6.5,N,12.0,K", "IIMTW,18.5,C", "IIMWV,045,R,12.5,N,A", "IIDBT,41.0,f,12.5,M,6.8,F");
		nmeaView page = activity.nmea;
		assertEquals(page, activity.pager.getChildAt(5));
		assertEquals("084°", page.cog.getText().toString());
		assertEquals("22.4 kn", page.sog.getText().toString());
		assertEquals(" 48 07 02N", page.latitude.getText().toString());
		assertEquals("101°", page.compass.getText().toString());
		assertEquals("6.5 kn", page.waterspeed.getText().toString());
		assertEquals("18.5 °C", page.watertemp.getText().toString());
		assertEquals("45°", page.windAngleRel.getText().toString());
		// 12.5 kn / 1.943844 ≈ 6.43 m/s.
		assertEquals("6.4 m/s", page.windSpeedRel.getText().toString());
		assertEquals("12.5 m", page.depthBelowTransducer.getText().toString());

		// Sent with checksum 00; the sentence must be dropped and 6.5 kn kept.
		send(activity, BluetoothGpsService.MSG_NMEA_DATA, "$IIVHW,,T,,M,9.9,N,18.3,K*00\r\n");
		assertEquals("6.5 kn", page.waterspeed.getText().toString());

		// positions from NMEA stop the internal GPS: its fixes no longer count
		fix(activity, 55, 12, 1, 200);
		assertEquals(" 48 07 02N", page.latitude.getText().toString());
		assertEquals("084°", page.cog.getText().toString());
	}

	@Test
	public void apparentWindAndBoatMotionGiveTrueWindAndVmg() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("out1", 4).putInt("out3", 5).commit();
		ARegattaActivity activity = AppHost.launch().get();
		// Apparent 10 kn at 45° less the boat's own 5 kn ahead leaves 2.07 kn ahead and 7.07 kn
		// across, so TWS ≈ 7.37 kn and TWA = atan(7.07 / 2.07) ≈ 73.7°, shown as direction 074 and
		// angle 74.
		sentences(activity, "HCHDT,0.0,T", "IIVHW,,T,,M,5.0,N,9.3,K", "IIMWV,045,R,10.0,N,A");
		assertEquals("3.8", activity.race.out1_txtView.getText().toString()); // TWS 7.4 kn in m/s
		assertEquals("074", activity.race.out2_txtView.getText().toString());
		assertEquals("74", activity.race.out3_txtView.getText().toString());
		// VMG is 5 kn × cos 73.7° ≈ 1.4.
		assertEquals("1.4", activity.race.out4_txtView.getText().toString());
	}

	@Test
	public void manualWindGivesTwaAndVmg() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("out3", 5).commit();
		ARegattaActivity activity = AppHost.launch().get();
		type(activity.wind.in_windDirection, "045");
		// 5 / 1.943844 m/s is 5 knots, on heading 0 against wind from 045.
		fix(activity, 55, 12, 5 / 1.943844f, 0);
		assertEquals("045", activity.race.out2_txtView.getText().toString());
		assertEquals("45", activity.race.out3_txtView.getText().toString());
		// 5 × cos 45° ≈ 3.54, shown as 3.5.
		assertEquals("3.5", activity.race.out4_txtView.getText().toString());
		// the keyboard's Next key comes with no key event
		for (EditText field : new EditText[] { activity.wind.in_windDirection, activity.wind.in_tackAngle, activity.wind.in_jibeAngle })
			field.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		// The Next actions must leave the typed direction in place.
		assertEquals("045", activity.wind.in_windDirection.getText().toString());
	}

	@Test
	public void outputConfiguredAsDepthStaysAfterRestart() throws Exception {
		ActivityController<ARegattaActivity> controller = AppHost.launch();
		// Long-pressing an output opens its list of choices, and item 10 must make it show depth.
		controller.get().race.out2_txtView.performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(10);
		// Two rounds: the first checks the choice at once, the second after a destroy and
		// relaunch.
		for (int i = 0; i < 2; i++) {
			ARegattaActivity activity = controller.get();
			sentences(activity, "IIDBT,41.0,f,12.5,M,6.8,F");
			assertEquals("Depth", activity.race.out2Header.getText().toString());
			assertEquals("m", activity.race.out2Units.getText().toString());
			assertEquals("12.5", activity.race.out2_txtView.getText().toString());
			controller.pause().stop().destroy();
			controller = AppHost.launch();
		}
	}

	@Test
	public void performanceAndSteerBarsFollowSpeedAgainstPolarTarget() throws Exception {
		float[] row = new float[360];
		// A polar row with 3 for angles 30–150 and their mirror 210–330 and 0 elsewhere, stored
		// under indices 0 to 39.
		for (int a = 30; a <= 150; a++) row[a] = row[360 - a] = 3;
		dataHelper dh = new dataHelper(app);
		for (int i = 0; i < 40; i++) dh.setBlob(ARegattaActivity.toByta(row), i);
		dh.close();
		// With damping "1" and interval "0" each fix is expected to show on the bars at once.
		prefs("pref_speed_damping", "1", "pref_performance_interval", "0");
		ARegattaActivity activity = AppHost.launch().get();
		// manual wind from 0 at 10 kn, close-hauled on port tack: target 3 m/s at 30 degrees
		float[][] expected = { { 3, 1, 0, 0 }, { 2.4f, 0.8f, 0, 4 }, { 3.6f, 1, 4, 0 } };
		for (float[] e : expected) {
			fix(activity, 55, 12, e[0], 40);
			assertEquals(e[1], (Float) ReflectionHelpers.getField(activity.race.performance, "graphValue"), 0.01);
			assertEquals((int) e[2], (int) (Integer) ReflectionHelpers.getField(activity.race.steerBarLeft, "graphValue"));
			assertEquals((int) e[3], (int) (Integer) ReflectionHelpers.getField(activity.race.steerBarRight, "graphValue"));
		}
	}

	@Test
	public void currentIsDetectedOrManual() throws Exception {
		ARegattaActivity activity = AppHost.launch().get();
		windView page = activity.wind;
		// The manual current is typed first, then detection is switched on.
		type(page.inCurrentDirection, "200");
		type(page.inCurrentSpeed, "1.5");
		page.currentDetect.performClick();
		// heading 000 at 5 kn through the water, 1 kn east over the ground
		sentences(activity, "HCHDT,0.0,T", "IIVHW,,T,,M,5.0,N,9.3,K");
		// Over the ground 5 kn north and 1 kn east: √26 kn in m/s at atan(0.2) ≈ 11.3°; taking
		// away 5 kn through the water on heading 000 leaves 1 kn toward 090.
		fix(activity, 55, 12, (float) Math.sqrt(26) / 1.943844f, (float) Math.toDegrees(Math.atan(0.2)));
		assertEquals("90", page.inCurrentDirection.getText().toString());
		assertEquals("1.0", page.inCurrentSpeed.getText().toString());

		// The second click switches detection off, and the manual 200 and 1.5 must come back.
		page.currentDetect.performClick();
		fix(activity, 55, 12, 2, 10);
		assertEquals("200", page.inCurrentDirection.getText().toString());
		assertEquals("1.5", page.inCurrentSpeed.getText().toString());
	}

	// Waits up to 5 s for the NMEA page's water temperature
	private static String waterTemperature(ARegattaActivity activity, Runnable feed) throws Exception {
		// Up to 50 rounds 100 ms apart, about 5 s, ending once the text leaves its "-"
		// placeholder; feed runs each round, and the real sleep gives the input thread time to
		// deliver.
		for (int i = 0; i < 50 && activity.nmea.watertemp.getText().toString().equals("-"); i++) {
			feed.run();
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity.nmea.watertemp.getText().toString();
	}

	@Test
	public void wifiTcpAndUdpSentencesReachThePages() throws Exception {
		nmeaUpgrade();
		// A loopback server on a free port with a backlog of 1, which the activity must connect to
		// under input "2".
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		prefs("pref_nmea_input", "2", "pref_ip_address", "127.0.0.1", "pref_port_no", "" + server.getLocalPort());
		ActivityController<ARegattaActivity> controller = AppHost.launch();
		// accept waits at most 5 s for the activity's connection.
		server.setSoTimeout(5000);
		Socket client = server.accept();
		OutputStream out = client.getOutputStream();
		out.write((nmea("IIMTW,18.5,C") + "\r\n").getBytes());
		out.flush();
		// The TCP sentence is already sent, so the feed does nothing.
		assertEquals("18.5 °C", waterTemperature(controller.get(), () -> {}));

		// switched to a Bluetooth receiver in the preferences, the status line shows the service's status
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// blockConnect keeps the connection pending, so the status stays at "Connecting to" and
		// the address.
		shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55").createRfcommSocketToServiceRecord(null)).blockConnect();
		ARegattaActivity activity = controller.get();
		activity.help.findViewById(R.id.preferences_button).performClick();
		Intent preferences = shadowOf(activity).getNextStartedActivityForResult().intent;
		prefs("pref_nmea_input", "1", "pref_bluetooth_device_key", "00:11:22:33:44:55");
		// A cancelled result after the change makes the activity read the input preference again,
		// as in the colour test.
		shadowOf(activity).receiveResult(preferences, Activity.RESULT_CANCELED, null);
		AppHost.run(Duration.ofSeconds(1));
		assertEquals("Connecting to 00:11:22:33:44:55", activity.race.inputStatus.getText().toString());
		controller.pause().stop().destroy();
		client.close();
		server.close();

		// Binding and closing a probe finds a free UDP port for the activity to listen on under
		// input "3".
		DatagramSocket probe = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		int port = probe.getLocalPort();
		probe.close();
		DatagramSocket sender = new DatagramSocket();
		prefs("pref_nmea_input", "3", "pref_port_no", "" + port);
		controller = AppHost.launch();
		byte[] data = (nmea("IIMTW,12.0,C") + "\r\n").getBytes();
		// The datagram is sent again each round, because UDP loses one that arrives before the
		// activity's socket is bound.
		assertEquals("12.0 °C", waterTemperature(controller.get(), () -> {
			try {
				sender.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), port));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}));
		controller.pause().stop().destroy();
		sender.close();
	}

	@Test
	public void tripLogAndMaxSpeedGrowWithFixesAndReset() throws Exception {
		prefs("pref_speed_damping", "1");
		ARegattaActivity activity = AppHost.launch().get();
		fix(activity, 55, 12, 3, 0);
		fix(activity, 55.01f, 12, 6, 0);
		// The fixes at 55 and 55.01 are 0.01° of latitude apart, which is 0.6 nm.
		assertEquals("0.60", activity.stats.outTripOdo.getText().toString());
		// 6 m/s × 1.943844 ≈ 11.66, shown as 11.7.
		assertEquals("11.7", activity.stats.outMaxSpeed.getText().toString());
		activity.stats.reset_button.performClick();
		assertEquals("0.00", activity.stats.outTripOdo.getText().toString());
		assertEquals("0.0", activity.stats.outMaxSpeed.getText().toString());
	}
}
