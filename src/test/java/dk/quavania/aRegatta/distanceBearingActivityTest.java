/*
 * Opens the distance and bearing screen at 55 N 12 E with nautical miles, degree-minute-second
 * output and a 5-degree compass deviation. It enters a bearing and a distance, then checks the
 * projected point, the target the screen returns and the bearing shown for a point picked on the
 * map.
 */
package dk.quavania.aRegatta;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class distanceBearingActivityTest {

	@Test
	public void projectsOneMileEastAndReturnsItAsTheTarget() {
		dataHelper dh = new dataHelper(RuntimeEnvironment.getApplication());
		dh.addWaypoint("Home", "", 55.1f, 12.1f, 0);
		dh.close();
		// as the main screen opens it: nautical miles, degrees-minutes-seconds, magnetic bearings 5 degrees off true
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), distanceBearingActivity.class)
				.putExtra("distanceUnits", 0).putExtra("waypointFormat", 0)
				.putExtra("latitude", 55f).putExtra("longitude", 12f)
				.putExtra("prefCompass", 0).putExtra("prefCompassDeviation", 5f).putExtra("showSatelite", 0)
				.putExtra("width", 800).putExtra("height", 480).putExtra("displayColor", 0);
		distanceBearingActivity activity = Robolectric.buildActivity(distanceBearingActivity.class, intent).setup().get();

		((EditText) activity.findViewById(R.id.inBearing)).setText("85");
		((EditText) activity.findViewById(R.id.inDistance)).setText("1");
		// The output is read straight after the fields change, so it updates without a button
		// press. Magnetic 85 plus 5 is 90 true. One mile east at 55 degrees is (1/60) / cos 55 ≈
		// 0.02906 degrees, which is 1' 44.6", shown as 01 45.
		assertEquals("55 00 00N", ((TextView) activity.findViewById(R.id.outLatitude)).getText().toString().trim());
		assertEquals("12 01 45E", ((TextView) activity.findViewById(R.id.outLongitude)).getText().toString().trim());

		activity.findViewById(R.id.target_button).performClick();
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("1", result.getStringExtra("TARGET"));
		assertEquals(55.0, Float.parseFloat(result.getStringExtra("LATITUDE")), 1e-4);
		// 12 + 0.02906 ≈ 12.0291, with the position returned as strings.
		assertEquals(12.0291, Float.parseFloat(result.getStringExtra("LONGITUDE")), 1e-4);

		// a point picked on the map, 2 miles east, shows as a magnetic bearing
		activity.onActivityResult(31, Activity.RESULT_OK, new Intent().putExtra("LATITUDE", 55f).putExtra("LONGITUDE", 12.0583f));
		// 12.0583 is about twice 0.02906 to the east, a true bearing of 90, shown as 90 - 5 = 85.0
		// magnetic.
		assertEquals("85.0", ((EditText) activity.findViewById(R.id.inBearing)).getText().toString());
	}
}
