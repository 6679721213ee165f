/*
 * Feeds the main activity hand-built AIS sentences and checks the targets it derives: the radar's
 * ship list with distance, bearing, CPA and TCPA, the list dialog's text, the dropping of targets
 * not heard for a while, the joining of multi-part messages, alarm repetition and the stored zoom
 * range. The AIS upgrade is stored before every test, and launch gives the boat a fix at 55N 12E.
 * Sentences are made by bits, text, position and vdm, which pack fields into a bit string, armour
 * it six bits to a character and wrap it in checksummed !AIVDM sentences. The radar's list is read
 * from the widget's private field by reflection.
 */
package dk.quavania.aRegatta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ARegattaAisTest {
	private ARegattaActivity activity;

	@Before
	public void buyAis() {
		dataHelper dh = new dataHelper(RuntimeEnvironment.getApplication());
		dh.setCode("aisUpgrade", true, "boolean");
		dh.close();
	}

	// The app started, and the boat lying still at 55N 12E by the internal GPS
	private void launch() throws Exception {
		activity = AppHost.launch().get();
		send(BluetoothGpsService.MSG_GPS_NMEA_DATA, new LocationUpdate(12f, 55f, 5, 0, 0, 1000, 1000, 0, 0));
	}

	private void send(int what, Object data) throws Exception {
		activity.mMessenger.send(Message.obtain(null, what, data));
		// Running the main looper after each send makes the message handled before the next line
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void nmea(String... sentences) throws Exception {
		// Each sentence gets the CR LF line ending before it is sent.
		for (String sentence : sentences) send(BluetoothGpsService.MSG_NMEA_DATA, sentence + "\r\n");
	}

	private List<?> radarShips() throws Exception {
		// Reads the copy last passed to setShips.
		Field ships = aisRadarWidget.class.getDeclaredField("ships");
		ships.setAccessible(true);
		return (List<?>) ships.get(activity.ais.aisRadar);
	}

	// A small AIS encoder: a value in n bits, text as 20 six-bit characters, and the bits as
	// !AIVDM sentences in the given number of parts
	private static String bits(long value, int n) {
		StringBuilder b = new StringBuilder();
		// Most significant bit first, and only the low n bits are kept, so bits(5, 6) gives
		// 000101.
		for (int i = n - 1; i >= 0; i--) b.append(value >> i & 1);
		return b.toString();
	}

	private static String text(String s) {
		String b = "";
		// Each character's low six bits give its code, so 'A' is 1 and space is 32; shorter names
		// are padded with code 0 to 20 characters and longer ones cut at 20.
		for (int i = 0; i < 20; i++) b += bits(i < s.length() ? s.charAt(i) & 63 : 0, 6);
		return b;
	}

	// A type 1 or 18 position report: degrees, knots
	private static String position(int type, int mmsi, double lat, double lon, double sog, double cog) {
		// Fields in order: type, two zero bits, MMSI, zero bits (8 for type 18, 12 for type 1),
		// speed in tenths of a knot, one flag bit, longitude and latitude times 600000, course in
		// tenths of a degree, then 511 in 9 bits; 10 knots gives a speed field of 100 and 55° a
		// latitude field of 33000000.
		return bits(type, 6) + bits(0, 2) + bits(mmsi, 30) + bits(0, type == 18 ? 8 : 12) + bits(Math.round(sog * 10), 10) + "0"
				+ bits(Math.round(lon * 600000), 28) + bits(Math.round(lat * 600000), 27) + bits(Math.round(cog * 10), 12) + bits(511, 9);
	}

	private static String[] vdm(String bits, int parts) {
		// Pads to a whole number of six-bit characters; a 133-bit type 18 report gets 5 fill bits,
		// a 137-bit type 1 report gets 1, and the count goes into the last part's final field.
		int fill = (6 - bits.length() % 6) % 6;
		bits += bits(0, fill);
		StringBuilder payload = new StringBuilder();
		for (int i = 0; i < bits.length(); i += 6) {
			int v = Integer.parseInt(bits.substring(i, i + 6), 2);
			// Values 0–39 map to '0'–'W' and 40–63 to '`'–'w', the AIS six-bit armouring.
			payload.append((char) (v < 40 ? v + 48 : v + 56));
		}
		String[] sentences = new String[parts];
		// Characters per part, rounded up, so 46 characters in 2 parts give 23 each, and the last
		// part takes whatever remains.
		int size = (payload.length() + parts - 1) / parts;
		for (int p = 0; p < parts; p++) {
			// The parts of a multi-part message share sequential id 7, which is empty for a single
			// part; only the final part carries the fill count.
			String body = "AIVDM," + parts + "," + (p + 1) + "," + (parts > 1 ? "7" : "") + ",A,"
					+ payload.substring(p * size, Math.min(payload.length(), (p + 1) * size)) + "," + (p == parts - 1 ? fill : 0);
			int sum = 0;
			// The NMEA checksum: the XOR of every character between '!' and '*'.
			for (char c : body.toCharArray()) sum ^= c;
			sentences[p] = String.format("!%s*%02X", body, sum);
		}
		return sentences;
	}

	@Test
	public void positionAndNameMakeOneTargetOnTheRadarAndInTheList() throws Exception {
		launch();
		// 2 nm north and 1 nm east, heading west at 10 knots: it passes 2 nm ahead in 6 minutes
		nmea(vdm(position(18, 219000001, 55 + 2 / 60d, 12 + 1 / (60 * Math.cos(Math.toRadians(55))), 10, 270), 1));
		// A type 24 message with part bits 0 for the same MMSI, which must merge with the position
		// into one target.
		nmea(vdm(bits(24, 6) + bits(0, 2) + bits(219000001, 30) + bits(0, 2) + text("SEA DOG"), 1));

		assertEquals(1, radarShips().size());
		Ship ship = (Ship) radarShips().get(0);
		assertEquals("SEA DOG", ship.name);
		assertEquals(2.23, ship.distance, 0.01);
		assertEquals(26.6, ship.bearing, 0.2);
		assertEquals(2.0, ship.CPA, 0.01);
		assertEquals(6.0, ship.TCPA, 0.1);

		activity.pager.setCurrentPage(activity.pager.indexOfChild(activity.ais));
		activity.ais.list_button.performClick();
		CharSequence[] list = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		// The list rounds the 26.6° bearing to 027°.
		assertEquals("SEA DOG  2.2 nm  027°  CPA 2.0 nm in 6 min", list[0].toString());

		// not heard for a while: dropped
		AppHost.run(Duration.ofMinutes(11));
		send(BluetoothGpsService.MSG_GPS_NMEA_DATA, new LocationUpdate(12f, 55f, 5, 0, 0, 2000, 2000, 0, 0));
		assertEquals(0, radarShips().size());
	}

	@Test
	public void twoPartsAreJoinedAndACorruptPartIgnored() throws Exception {
		launch();
		nmea(vdm(position(1, 219000002, 55.01, 12, 0, 0), 1));
		// type 5: version, IMO, call sign, then the name
		String head = bits(5, 6) + bits(0, 2) + bits(219000002, 30) + bits(0, 32) + bits(0, 42);
		// A 272-bit type 5 message, sent as two parts of 23 characters.
		nmea(vdm(head + text("NORDIC STAR") + bits(0, 40), 2));
		String[] corrupt = vdm(head + text("WRONG NAME") + bits(0, 40), 2);
		// Overwrites the first part's two checksum digits with 00; the test expects the pair to be
		// dropped, so the name stays NORDIC STAR.
		corrupt[0] = corrupt[0].substring(0, corrupt[0].length() - 2) + "00";
		nmea(corrupt);

		assertEquals(1, radarShips().size());
		assertEquals("NORDIC STAR", ((Ship) radarShips().get(0)).name);
	}

	private int alarms() {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && "AIS alarm".equals(shadowOf((AlertDialog) d).getTitle().toString())) n++;
		return n;
	}

	@Test
	public void aCollisionCourseAlarmsOncePerIntervalAndNeverWhenOff() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("pref_ais_frequency", "1").commit();
		launch();
		// 1 nm north, heading for the boat at 10 knots
		String[] closing = vdm(position(1, 219000003, 55 + 1 / 60d, 12, 10, 180), 1);
		nmea(closing);
		assertTrue(((Ship) radarShips().get(0)).shownAlarm);
		assertEquals(1, alarms());

		// 30 s later the same report raises no second alarm, but after 61 s in all it does, so
		// with frequency "1" the repeat falls between those two times.
		AppHost.run(Duration.ofSeconds(30));
		nmea(closing);
		assertEquals(1, alarms());
		AppHost.run(Duration.ofSeconds(31));
		nmea(closing);
		assertEquals(2, alarms());

		// "-1" must turn the alarm off; even two minutes later no alarm is added.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pref_ais_frequency", "-1").commit();
		AppHost.run(Duration.ofMinutes(2));
		nmea(closing);
		assertEquals(2, alarms());
	}

	@Test
	public void zoomSetsTheRangeAndIsKeptAfterARestart() throws Exception {
		ActivityController<ARegattaActivity> controller = AppHost.launch();
		// Progress 99 must give a 10 nm range, and both the range and the bar's position are
		// restored after the restart.
		controller.get().ais.zoomBar.setProgress(99);
		assertEquals(10f, controller.get().ais.aisRadar.range, 0.001);
		controller.pause().stop().destroy();

		activity = AppHost.launch().get();
		assertEquals(10f, activity.ais.aisRadar.range, 0.001);
		assertEquals(99, activity.ais.zoomBar.getProgress());
	}
}
