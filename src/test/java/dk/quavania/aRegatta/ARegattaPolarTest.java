/*
 * Checks the polar table, 40 rows of 360 floats kept as one blob per row through dataHelper and
 * drawn by the stats page's polar graph. Each test seeds the rows and the current sailplan code
 * before launching, then works the reset, manipulate, learning and sailplan controls and reads
 * back both the stored rows and the graph's polarValues field. Stored speeds are in m/s while the
 * graph holds them multiplied by KN. Row 9 at column 45 is the cell that a 10 kn wind at TWA 45
 * falls in.
 */
package dk.quavania.aRegatta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ARegattaPolarTest {
	/**
	 * Knots per metre per second, used to convert stored m/s to graph knots and back.
	 */
	static final float KN = 1.943844f;

	private static void store(float[][] polar, String sailplan) {
		dataHelper dh = new dataHelper(RuntimeEnvironment.getApplication());
		// Each row is stored under its own index, so the array must have all 40 rows.
		for (int i = 0; i < 40; i++) dh.setBlob(ARegattaActivity.toByta(polar[i]), i);
		dh.setCode("currentSailplan", sailplan, "string");
		dh.close();
	}

	private static float[][] stored() {
		float[][] polar = new float[40][360];
		dataHelper dh = new dataHelper(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 40; i++) polar[i] = ARegattaActivity.toFloatA(dh.getBlob(i));
		dh.close();
		return polar;
	}

	private static float[][] graph(ARegattaActivity activity) {
		// Read by reflection since the graph's values field is not exposed.
		return ReflectionHelpers.getField(activity.stats.polarGraph, "polarValues");
	}

	private static void answer(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		AppHost.run(Duration.ofMillis(100));
	}

	// A fix of the internal GPS heading 315 with the given speed (m/s). With the manual wind from 0
	// at 10 kn (the wind page's defaults) the data engine makes that TWA 45.
	private static void sail(ARegattaActivity activity, float speed) throws Exception {
		long now = System.currentTimeMillis();
		Message msg = Message.obtain(null, BluetoothGpsService.MSG_GPS_NMEA_DATA, new LocationUpdate(12.5f, 55.7f, 5, speed, 315, now, now, 0, 315));
		activity.mMessenger.send(msg);
		AppHost.run(Duration.ofSeconds(1));
	}

	@Test
	public void resetClearsThePolarOnlyWhenConfirmed() {
		float[][] polar = new float[40][360];
		polar[9][45] = 2;
		store(polar, "old.csv");
		ARegattaActivity activity = AppHost.launch().get();
		// The graph shows the stored 2 m/s in knots.
		assertEquals(2 * KN, graph(activity)[9][45], 0.001);
		assertEquals("old.csv", activity.race.currentPolar.getText().toString());

		activity.stats.resetPolar_button.performClick();
		// Cancel leaves the stored row untouched.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, stored()[9][45], 0.001);

		activity.stats.resetPolar_button.performClick();
		// Confirming zeroes both storage and graph and blanks the sailplan name.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, stored()[9][45], 0);
		assertEquals(0, graph(activity)[9][45], 0);
		assertEquals("", activity.race.currentPolar.getText().toString());
	}

	@Test
	public void manipulateMakesAOneSidedPolarSymmetricAndSmooth() {
		float[][] polar = new float[40][360];
		polar[9][40] = 2;
		polar[9][90] = 3;
		store(polar, "");
		ARegattaActivity activity = AppHost.launch().get();

		activity.stats.manipulatePolar_button.performClick();
		float[][] manipulated = stored();
		// The value at 40 is mirrored to 320 (360 - 40).
		assertEquals(2, manipulated[9][320], 0.001);
		// 65 lies halfway between the set angles 40 and 90, so it gets 2 + (3 - 2) × 25 / 50 =
		// 2.5, mirrored to 295.
		assertEquals(2.5f, manipulated[9][65], 0.001);
		assertEquals(2.5f, manipulated[9][295], 0.001);
		// 180 lies past the last set angle and gets 3.
		assertEquals(3, manipulated[9][180], 0.001);
		assertEquals(2.5f * KN, graph(activity)[9][295], 0.001);
	}

	@Test
	public void learningRaisesTheStoredSpeedOnlyWhileOn() throws Exception {
		// Damping of 1 lets the single update set speed, heading and wind without smoothing.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("pref_speed_damping", "1").putString("pref_wind_damping", "1").putString("pref_heading_damping", "1").commit();
		float[][] polar = new float[40][360];
		polar[9][45] = 2;
		store(polar, "");
		ARegattaActivity activity = AppHost.launch().get();

		// A long click toggles learning and reports the click handled.
		assertTrue(activity.stats.updatePolar_button.performLongClick());
		sail(activity, 3);
		// Sailing at 3 m/s where the table holds 2 raises the cell to 3.
		assertEquals(3, stored()[9][45], 0.001);
		assertEquals(3 * KN, graph(activity)[9][45], 0.001);

		// The second long click turns learning off, so 4 m/s leaves the cell at 3.
		activity.stats.updatePolar_button.performLongClick();
		sail(activity, 4);
		assertEquals(3, stored()[9][45], 0.001);
	}

	@Test
	public void suggestsAndImportsTheFasterSailplanWithTheUpgrade() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), ARegattaActivity.APP_FOLDER);
		folder.mkdirs();
		// Two CSV polars that differ only in speed at TWA 45: 6 kn against 5 kn for every wind
		// speed.
		for (String name : new String[] { "slow.csv", "fast.csv" }) {
			FileWriter writer = new FileWriter(new File(folder, name));
			writer.write(",wind speed in knots (TWS),  speed in knots\nangle (TWA),1,2,3,4,5,6,7,8,9,10\n");
			writer.write(name.equals("fast.csv") ? "45,6,6,6,6,6,6,6,6,6,6\n" : "45,5,5,5,5,5,5,5,5,5,5\n");
			writer.close();
		}
		ARegattaActivity activity = AppHost.launch().get();
		activity.race.sailplanButton.performClick();
		// Without the upgrade the sailplan button shows a dialog naming it.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Sailplan upgrade"));

		// Bought: the flag the shop writes, then back from the shop
		dataHelper dh = new dataHelper(activity);
		dh.setCode("sailplanUpgrade", true, "boolean");
		dh.close();
		activity.help.shop_button.performClick();
		// Returning from the shop lets the activity read the flag just written.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
		sail(activity, 3);
		assertEquals("fast.csv", activity.race.suggestedSailplan.getText().toString());
		// Nothing is suggested for a next leg as no route is being sailed.
		assertEquals("", activity.race.suggestedNextLegSailplan.getText().toString());

		activity.race.sailplanButton.performClick();
		assertEquals(View.VISIBLE, activity.race.sailplanLayout.getVisibility());
		activity.race.importSuggestedSailplanButton.performClick();
		assertEquals("fast.csv", activity.race.currentPolar.getText().toString());
		// The imported 6 kn is stored in m/s and mirrored to 315.
		assertEquals(6 / KN, stored()[9][45], 0.001);
		assertEquals(6 / KN, stored()[9][315], 0.001);
	}
}
