/*
 * Runs the weather map against a local weather server. It opens the map with position, colour and
 * speed unit extras and captures the GoogleMap through getMapAsync. The first view must be Wind at
 * a forecast time two to three hours ahead, with a 64 px high legend and a blue tile. Next and
 * previous step the time by three hours and replace the overlay, and picking list row 1 switches
 * to Rain with green tiles. After the server stops, a new screen stays open with empty type and
 * time texts and no overlay, even after next.
 */
package dk.quavania.aRegatta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import weather.weatherServer;

// The weather host resolves to this machine through the hosts file in the pom's argLine; the stand-in serves port 80.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class weatherMapActivityTest {

	/**
	 * Milliseconds in an hour: 3600 s times 1000.
	 */
	static final long HOUR = 3600000L;
	/**
	 * Set by the getMapAsync callback in open, and replaced on each open.
	 */
	GoogleMap map;

	// Started as the main activity starts it (request code 131): position, colour set and speed unit.
	private weatherMapActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), weatherMapActivity.class);
		intent.putExtra("latitude", 55.7f);
		intent.putExtra("longitude", 12.6f);
		intent.putExtra("displayColor", 0);
		intent.putExtra("prefSpeedUnit", 0);
		weatherMapActivity activity = Robolectric.buildActivity(weatherMapActivity.class, intent).setup().get();
		((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.weathermv)).getMapAsync(m -> map = m);
		// Idling runs the map-ready callback and any posted task results, so map is set before a
		// caller uses it.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private long shownTime(weatherMapActivity activity) throws Exception {
		// Parses the shown time with the same pattern, in the default time zone; text in any other
		// form throws ParseException and fails the test.
		return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(((TextView) activity.findViewById(R.id.outMapTime)).getText().toString()).getTime();
	}

	// the colour of the one overlay on the map, its tile fetched from the stand-in and made half transparent
	private int tileColour() throws Exception {
		// Exactly one overlay means the one shown before a change was removed, not left
		// underneath.
		assertEquals(1, map.tileOverlays.size());
		TileOverlay overlay = map.tileOverlays.get(0);
		// Waits at most 10 s for the fetch thread; if it is still running, tile may be unset and
		// the checks below fail.
		overlay.loader.join(10000);
		Tile tile = overlay.tile;
		assertEquals(256, tile.width);
		// Samples the centre pixel of the 256 px tile.
		int pixel = BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length).getPixel(128, 128);
		// The alpha byte must be 128, give or take 1, so the tile is drawn about half transparent.
		assertEquals(128, pixel >>> 24, 1);
		// Masks off the alpha, leaving the 24-bit RGB colour, for example 0x0000FF for blue.
		return pixel & 0xFFFFFF;
	}

	@Test
	public void showsTheForecastTilesOfEachViewAndTime() throws Exception {
		// the device: location granted, OpenGL ES 2; the tasks run at once, their results on the main looper
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ConfigurationInfo gl = new ConfigurationInfo();
		// The major version sits in the high 16 bits, so 0x20000 means OpenGL ES 2.0.
		gl.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
		// AsyncTasks then run on the calling thread, so their work is done before the next line.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// as on Android, URLConnection.getContent() gives the image's stream (the JVM would give an ImageProducer)
		URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
			public Object getContent(URLConnection c) throws IOException {
				return c.getInputStream();
			}
		});

		// Port 80 is only released by the stop in finally, which also runs when an assertion
		// fails.
		weatherServer.start(80);
		long now = System.currentTimeMillis();
		weatherMapActivity activity;
		try {
			activity = open();
			assertEquals("Wind", ((TextView) activity.findViewById(R.id.outMapType)).getText().toString());
			long first = shownTime(activity);
			// The first shown time lies after now plus 2 h and no later than the current time plus
			// 3 h.
			assertTrue(first > now + 2 * HOUR && first <= System.currentTimeMillis() + 3 * HOUR);
			Bitmap legend = ((BitmapDrawable) activity.legendImage.getDrawable()).getBitmap();
			assertEquals(64, legend.getHeight());
			assertEquals(0x0000FF, tileColour());

			TileOverlay firstOverlay = map.tileOverlays.get(0);
			activity.findViewById(R.id.next_button).performClick();
			// Next must add exactly 3 h to the time shown.
			assertEquals(first + 3 * HOUR, shownTime(activity));
			// A time change must add a new overlay object rather than reuse the old one.
			assertNotSame(firstOverlay, map.tileOverlays.get(0));
			activity.findViewById(R.id.previous_button).performClick();
			assertEquals(first, shownTime(activity));

			ListView list = (ListView) activity.findViewById(R.id.weatherlist);
			// Passes row 1's own view with the click, as a real tap on that row would.
			list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("Rain", ((TextView) activity.findViewById(R.id.outMapType)).getText().toString());
			assertEquals(0x00FF00, tileColour());
		} finally {
			weatherServer.stop();
		}

		// without the service: the screen stays open, with no view and no overlay
		activity = open();
		// Without the service the screen must not close itself.
		assertFalse(activity.isFinishing());
		assertEquals("", ((TextView) activity.findViewById(R.id.outMapType)).getText().toString());
		assertTrue(map.tileOverlays.isEmpty());
		// With no forecast loaded, next must leave the time text empty instead of stepping from
		// nothing.
		activity.findViewById(R.id.next_button).performClick();
		assertEquals("", ((TextView) activity.findViewById(R.id.outMapTime)).getText().toString());
	}
}
