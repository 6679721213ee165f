package dk.quavania.aRegatta;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric as Android would from the manifest's launcher entry, lets it run
 * briefly with fixes from the device's GPS, prints the texts of the page it shows and saves a picture of the screen to
 * target/screen.png. Run it with the README's start command; it is not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity activity = AppHost.launch().get();
		// The device's GPS gives a fix a second, heading north-east at 6 knots
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Each fix is 0.00002 degrees north and 0.00003 east of the last. 3.1 m/s is about 6.0
		// knots (3.1 * 1.944).
		for (int i = 0; i < 5; i++) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(55.68 + i * 0.00002);
			fix.setLongitude(12.57 + i * 0.00003);
			fix.setSpeed(3.1f);
			fix.setBearing(45);
			fix.setTime(System.currentTimeMillis());
			shadowOf(locationManager).simulateLocation(fix);
			// One second of app time between fixes, matching a GPS that reports once a second.
			AppHost.run(Duration.ofSeconds(1));
		}

		Pager pager = ((ARegattaActivity) activity).pager;
		// getCurrentPage counts from 0.
		System.out.println("Page " + (pager.getCurrentPage() + 1) + " of " + pager.getPageCount() + ":");
		printTexts(pager.getChildAt(pager.getCurrentPage()));

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// Relative to the working directory; target/ must already exist.
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen saved to target/screen.png");
	}

	private void printTexts(View view) {
		// A hidden view is skipped along with all its children.
		if (view.getVisibility() != View.VISIBLE) return;
		// Empty texts are not printed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
