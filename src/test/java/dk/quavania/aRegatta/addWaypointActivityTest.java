/*
 * Exercises the waypoint editor, started with an intent as the waypoint list starts it. The tests
 * fill fields, set toggles and press buttons, then read the result intent and the waypoints stored
 * through dataHelper. They cover saving and editing, taking the app's live position, how short,
 * long and empty fields are read, and the buoy buttons that return a position without storing it.
 * Format 0 shows degrees, minutes and seconds, and format 1 shows degrees, minutes and thousandths
 * of a minute.
 */
package dk.quavania.aRegatta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ToggleButton;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class addWaypointActivityTest {

	// Started as waypointListView starts it: id -1 for a new waypoint, else the id to edit
	private addWaypointActivity open(int id, int format, float latitude, float longitude) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), addWaypointActivity.class);
		intent.putExtra("waypointFormat", format);
		intent.putExtra("latitude", latitude);
		intent.putExtra("longitude", longitude);
		intent.putExtra("width", 480);
		intent.putExtra("height", 295);
		intent.putExtra("displayColor", 0);
		intent.putExtra("id", id);
		intent.putExtra("showSatelite", 0);
		return Robolectric.buildActivity(addWaypointActivity.class, intent).setup().get();
	}

	/**
	 * A checked north/south toggle means north and a checked west/east toggle means west, as the
	 * signs of the stored values in the tests show.
	 */
	private void enter(Activity a, String name, String latDeg, String latMin, String latSec, boolean north,
			String lonDeg, String lonMin, String lonSec, boolean west) {
		((EditText) a.findViewById(R.id.inWptName)).setText(name);
		((EditText) a.findViewById(R.id.inLatDeg)).setText(latDeg);
		((EditText) a.findViewById(R.id.inLatMin)).setText(latMin);
		((EditText) a.findViewById(R.id.inLatSec)).setText(latSec);
		((ToggleButton) a.findViewById(R.id.north_south_button)).setChecked(north);
		((EditText) a.findViewById(R.id.inLonDeg)).setText(lonDeg);
		((EditText) a.findViewById(R.id.inLonMin)).setText(lonMin);
		((EditText) a.findViewById(R.id.inLonSec)).setText(lonSec);
		((ToggleButton) a.findViewById(R.id.west_east_button)).setChecked(west);
	}

	private ArrayList<Waypoint> stored() {
		dataHelper dh = new dataHelper(RuntimeEnvironment.getApplication());
		ArrayList<Waypoint> waypoints = dh.getWaypoints();
		dh.close();
		return waypoints;
	}

	private String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	@Test
	public void savesANewWaypointAndEditsIt() {
		// Degrees, minutes and thousandths of a minute; "6" is padded to 600, i.e. 0.6'
		addWaypointActivity add = open(-1, 1, 0, 0);
		// This is 33° 51.600' south and 151° 12.600' west. 33 + 51.6 / 60 = 33.86 and 151 + 12.6 /
		// 60 = 151.21, and both are stored negative.
		enter(add, "Mark", "33", "51", "6", false, "151", "12", "600", true);
		((EditText) add.findViewById(R.id.inWptDescription)).setText("Red buoy");
		add.findViewById(R.id.save_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		assertEquals("TRUE", shadowOf(add).getResultIntent().getStringExtra("WAYPOINT ADDED"));
		Waypoint w = stored().get(0);
		assertEquals("Mark", w.name);
		assertEquals("Red buoy", w.description);
		assertEquals(-33.86f, w.latitude, 1e-4);
		assertEquals(-151.21f, w.longitude, 1e-4);

		// Editing shows the stored waypoint in degrees, minutes and seconds, then overwrites it
		addWaypointActivity edit = open(w.id, 0, 0, 0);
		assertEquals("Mark", text(edit, R.id.inWptName));
		// 0.86 degrees is 51.6 minutes and 0.6 minutes is 36 seconds. Degrees are padded to three
		// digits.
		assertEquals("033", text(edit, R.id.inLatDeg));
		assertEquals("51", text(edit, R.id.inLatMin));
		assertEquals("36", text(edit, R.id.inLatSec));
		assertEquals(false, ((ToggleButton) edit.findViewById(R.id.north_south_button)).isChecked());
		enter(edit, "Mark 2", "55", "40", "30", true, "12", "34", "12", false);
		edit.findViewById(R.id.save_button).performClick();
		// Saving an edited waypoint overwrites it, so the count stays at one.
		assertEquals(1, stored().size());
		w = stored().get(0);
		assertEquals("Mark 2", w.name);
		// 55 + 40/60 + 30/3600 = 55.675 and 12 + 34/60 + 12/3600 = 12.57, both positive.
		assertEquals(55.675f, w.latitude, 1e-4);
		assertEquals(12.57f, w.longitude, 1e-4);
	}

	@Test
	public void updateTakesTheLivePositionAndFieldsAreCutOrCountedAsZero() {
		dataHelper dh = new dataHelper(RuntimeEnvironment.getApplication());
		int id = dh.addWaypoint("Home", "", 1, 1, 0);
		dh.close();
		((ARegattaApp) RuntimeEnvironment.getApplication()).setPosition(55.5f, -12.25f);
		addWaypointActivity edit = open(id, 0, 0, 0);
		edit.findViewById(R.id.update_button).performClick();
		assertEquals("055", text(edit, R.id.inLatDeg));
		assertEquals("30", text(edit, R.id.inLatMin));
		assertEquals("012", text(edit, R.id.inLonDeg));
		// 0.25 degrees of longitude is 15 minutes, and the negative value sets the west toggle.
		assertEquals("15", text(edit, R.id.inLonMin));
		assertEquals(true, ((ToggleButton) edit.findViewById(R.id.west_east_button)).isChecked());

		// Nothing is refused: seconds longer than two digits are cut, an empty field counts as 0
		((EditText) edit.findViewById(R.id.inLatSec)).setText("1234");
		assertEquals("12", text(edit, R.id.inLatSec));
		((EditText) edit.findViewById(R.id.inLatMin)).setText("");
		edit.findViewById(R.id.save_button).performClick();
		Waypoint w = stored().get(0);
		// The empty minutes field counts as 0 and the cut seconds as 12.
		assertEquals(55 + 12 / 3600f, w.latitude, 1e-4);
		assertEquals(-12.25f, w.longitude, 1e-4);
	}

	@Test
	public void buoysReturnThePositionWithoutSaving() {
		for (int buoy = 1; buoy <= 3; buoy++) {
			addWaypointActivity add = open(-1, 0, 55.5f, 12.25f);
			int button = buoy == 1 ? R.id.buoy1_button : buoy == 2 ? R.id.buoy2_button : R.id.buoy3_button;
			add.findViewById(button).performClick();
			Intent result = shadowOf(add).getResultIntent();
			// The buoy number and the position come back as strings.
			assertEquals("" + buoy, result.getStringExtra("BUOY"));
			assertEquals("55.5", result.getStringExtra("LATITUDE"));
			assertEquals("12.25", result.getStringExtra("LONGITUDE"));
		}
		// getWaypoints gives null rather than an empty list when nothing is stored, so no buoy
		// button saved a waypoint.
		assertNull(stored());

		// Thousandths that round up to a whole minute carry it; a short entry counts as padded
		addWaypointActivity add = open(-1, 1, 55.716663f, 12.25f);
		assertEquals("43", text(add, R.id.inLatMin));
		assertEquals("000", text(add, R.id.inLatSec));
		((EditText) add.findViewById(R.id.inLatSec)).setText("5");
		add.findViewById(R.id.buoy1_button).performClick();
		// The entered 5 is read as 500 thousandths, so the latitude is 55 + 43.5 / 60.
		assertEquals(55 + 43.5f / 60, Float.parseFloat(shadowOf(add).getResultIntent().getStringExtra("LATITUDE")), 1e-5);
	}
}
