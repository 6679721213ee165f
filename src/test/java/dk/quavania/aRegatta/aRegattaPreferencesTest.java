/*
 * Opens the preferences screen with nothing stored and checks that three list preferences show
 * their default choices as summaries. It then checks that storing a new speed-unit value changes
 * the shown summary without reopening the screen.
 */
package dk.quavania.aRegatta;

import static org.junit.Assert.assertEquals;

import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class aRegattaPreferencesTest {

	@Test
	public void opensWithDefaultsAndShowsAChangedChoice() {
		ActivityController<aRegattaPreferences> controller = Robolectric.buildActivity(aRegattaPreferences.class).setup();
		aRegattaPreferences prefs = controller.get();
		ListPreference speedUnits = (ListPreference) prefs.findPreference("pref_speed_units");
		assertEquals("Knots", speedUnits.getSummary());
		assertEquals("White on Black", prefs.findPreference("pref_display_colors").getSummary());
		assertEquals("Internal GPS", prefs.findPreference("pref_nmea_input").getSummary());

		// commit writes synchronously, so the summary can be read straight after. The value 1 is
		// the one whose entry reads Metres/second.
		PreferenceManager.getDefaultSharedPreferences(prefs).edit().putString("pref_speed_units", "1").commit();
		assertEquals("Metres/second", speedUnits.getSummary());
	}
}
