package dk.quavania.aRegatta;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
		for (int i = 0; i < keyValues.length; i += 2)
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString(keyValues[i], keyValues[i + 1]).commit();
	}

	private void nmeaUpgrade() {
		new dataHelper(app).setCode("nmeaUpgrade", true, "boolean");
	}

	// A sentence with its checksum
	private static String nmea(String body) {
		int sum = 0;
		for (char c : body.toCharArray()) sum ^= c;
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
		send(activity, BluetoothGpsService.MSG_GPS_NMEA_DATA, new LocationUpdate(lon, lat, 5, speed, course, 1000, 1000, 0, 0));
	}

	// Types into a field of the wind page and presses Done
	private static void type(EditText field, String text) {
		field.setFocusableInTouchMode(true);
		field.requestFocus();
		field.setText(text);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void internalGpsFixShowsSpeedCourseAndPosition() throws Exception {
		prefs("pref_speed_units", "2", "pref_waypoint_format", "1");
		ARegattaActivity activity = AppHost.launch().get();
		fix(activity, 55.5f, 12.25f, 5, 90);
		assertEquals("090", activity.race.out1_txtView.getText().toString());
		assertEquals("18.0", activity.race.out3_txtView.getText().toString());
		assertEquals("km/h", activity.race.out3Units.getText().toString());
		assertEquals(" 55 30.000N", activity.stats.outLatitude.getText().toString());
		assertEquals("012 15.000E", activity.stats.outLongitude.getText().toString());
	}
}
