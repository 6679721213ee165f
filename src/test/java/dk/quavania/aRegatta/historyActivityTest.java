/*
 * Starts the help activity with the info action, as the main screen's info button does, and reads
 * which asset page its WebView last loaded. Colour set 0 gives the plain help page and colour set
 * 1 the black one.
 */
package dk.quavania.aRegatta;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class historyActivityTest {

	// Started as the main activity's info button does: the info action with page size and colour set.
	private String helpPageFor(int displayColor) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), historyActivity.class);
		intent.setAction(historyActivity.ACTIVITY_SHOW_INFO);
		intent.putExtra("width", 480);
		intent.putExtra("height", 295);
		intent.putExtra("displayColor", displayColor);
		historyActivity activity = Robolectric.buildActivity(historyActivity.class, intent).setup().get();
		// The shadow records the URL passed to the WebView, so no page has to render.
		return shadowOf((WebView) activity.findViewById(R.id.webHelp)).getLastLoadedUrl();
	}

	@Test
	public void loadsTheHelpPageOfTheColourSet() {
		assertEquals("file:///android_asset/help2.html", helpPageFor(0));
		assertEquals("file:///android_asset/help2black.html", helpPageFor(1));
	}
}
