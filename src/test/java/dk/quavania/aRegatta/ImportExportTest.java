/*
 * Drives the import/export screen from the statistics page through Robolectric. Each test writes
 * files into the app folder on external storage, picks rows and presses buttons, then reads the
 * outcome from the latest toast and the database. The first test round-trips the polar through CSV
 * and checks how a sparse CSV is filled in. The second round-trips waypoints and a route through
 * GPX, then imports a track CSV into the track list. Calls to open and close must be paired, since
 * close returns the result for the intent that open recorded.
 */
package dk.quavania.aRegatta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {

	/**
	 * Knots per metre per second. The stored polar is divided by it, so a CSV value of 4.0 knots
	 * comes back as 4.0 / 1.943844, about 2.058.
	 */
	static final float KNOTS = 1.943844f;
	/**
	 * Intent of the last screen started by open, kept so that close can hand the result back for
	 * that same request.
	 */
	Intent screenIntent;

	// the import/export screen as the statistics page's button opens it
	importExportView open(ARegattaActivity a) {
		a.stats.findViewById(R.id.importExport_button).performClick();
		// The stats button only asks for the screen. The test builds it from the captured intent,
		// and setup takes it through create, start and resume.
		screenIntent = shadowOf(a).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(importExportView.class, screenIntent).setup().get();
	}

	// back to the main screen
	void close(ARegattaActivity a, importExportView screen) {
		screen.findViewById(R.id.cancel_button).performClick();
		// The main activity is only read after this, so it gets the cancel result as Android would
		// deliver it when the screen finishes.
		shadowOf(a).receiveResult(screenIntent, Activity.RESULT_CANCELED, null);
	}

	// taps the file's row in the list, then the button
	static String importFile(importExportView screen, String name, int button) {
		ListView list = screen.list;
		// Rows are Waypoint objects whose name holds the file name, and every matching row is
		// clicked. With no match nothing is selected, and the button still fires.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((Waypoint) list.getAdapter().getItem(i)).name.equals(name)) list.performItemClick(null, i, i);
		screen.findViewById(button).performClick();
		// Runs the app for a second so the work started by the button can finish and post its
		// toast before it is read.
		AppHost.run(Duration.ofSeconds(1));
		return ShadowToast.getTextOfLatestToast();
	}

	static void write(String name, String text) throws IOException {
		File folder = new File(Environment.getExternalStorageDirectory(), ARegattaActivity.APP_FOLDER);
		// Does nothing when the folder exists. The folder must exist before FileWriter opens a
		// file inside it.
		folder.mkdirs();
		FileWriter writer = new FileWriter(new File(folder, name));
		writer.write(text);
		writer.close();
	}

	// Android's SAX parser gives local names by default; the JVM's one only when namespace aware
	public static class AndroidSaxParserFactory extends SAXParserFactory {
		/**
		 * All work goes to the JVM's default factory. SAXParserFactory.newInstance picks this
		 * class through the system property set in the GPX test, so the class must stay public
		 * with a no-argument constructor.
		 */
		final SAXParserFactory jvm = SAXParserFactory.newDefaultInstance();

		public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
			// Set on every call, so each parser reports local element names, as the import expects
			// from Android.
			jvm.setNamespaceAware(true);
			return jvm.newSAXParser();
		}

		public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
			jvm.setFeature(name, value);
		}

		public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
			return jvm.getFeature(name);
		}
	}

	static void storePolar(ARegattaActivity a, float[][] polar) {
		dataHelper dh = new dataHelper(a);
		// Writes rows 0 to 39 by index, one blob per TWS row, so the array needs at least 40 rows.
		for (int i = 0; i < 40; i++) dh.setBlob(ARegattaActivity.toByta(polar[i]), i);
		dh.close();
	}

	@Test
	public void thePolarGoesToCsvAndBackAFileWithFewerAnglesIsFilledAndAnUnreadableOneRefused() throws IOException {
		// a polar of whole tenths of knots, as the export writes them
		float[][] polar = new float[40][360];
		for (int i = 0; i < 40; i++)
			for (int j = 0; j < 360; j++) polar[i][j] = (i * 7 + j) % 120 / 10f / KNOTS;
		// TWS 10 kn known at 40, 90 and 150 degrees only
		String header = ",wind speed in knots (TWS),  speed in knots\nangle (TWA),1,2,3,4,5,6,7,8,9,10\n";
		// In this file only the TWS 10 column has values, at 40, 90 and 150 degrees.
		write("fewAngles.csv", header + "40,0,0,0,0,0,0,0,0,0,4.0\n90,0,0,0,0,0,0,0,0,0,6.0\n150,0,0,0,0,0,0,0,0,0,5.0\n");
		// This file has no polar header, so the import must refuse it.
		write("notes.csv", "sails to bring\njib, genoa\n");
		ARegattaActivity a = AppHost.launch().get();
		storePolar(a, polar);

		importExportView screen = open(a);
		screen.findViewById(R.id.polarExport_button).performClick();
		assertEquals("Polar file exported successfully.", ShadowToast.getTextOfLatestToast());
		// Zeros in the database mean the following import is the only way the original values can
		// come back.
		storePolar(a, new float[40][360]);
		assertEquals("Error: wrong file format.", importFile(screen, "notes.csv", R.id.polarImport_button));
		assertEquals("Polar file imported successfully.", importFile(screen, "polarExport.csv", R.id.polarImport_button));
		close(a, screen);
		for (int i = 0; i < 40; i++) assertArrayEquals(polar[i], a.polar[i], 1e-5f);

		screen = open(a);
		assertEquals("Polar file imported successfully.", importFile(screen, "fewAngles.csv", R.id.polarImport_button));
		close(a, screen);
		// Row 9 holds the tenth column, TWS 10 knots.
		float[] tws10 = a.polar[9];
		assertEquals(4.0f / KNOTS, tws10[40], 1e-5f);
		// 65 is halfway from 40 (4.0) to 90 (6.0), so linear filling gives 5.0.
		assertEquals(5.0f / KNOTS, tws10[65], 1e-5f);
		// 120 is halfway from 90 (6.0) to 150 (5.0), which gives 5.5.
		assertEquals(5.5f / KNOTS, tws10[120], 1e-5f);
		// Past the last given angle, the 150-degree value is kept up to 180.
		assertEquals(5.0f / KNOTS, tws10[180], 1e-5f);
		// Angles past 180 mirror the other side: 360 - 65 = 295.
		assertEquals(tws10[65], tws10[295], 0);
		assertEquals(0, a.polar[8][90], 0);
		dataHelper dh = new dataHelper(a);
		// The imported file's name is kept as the current sail plan.
		assertEquals("fewAngles.csv", dh.getCode("currentSailplan", ""));
		dh.close();
	}

	@Test
	public void waypointsAndRoutesGoToGpxAndBackAndATrackCsvLandsInTheTrackList() throws IOException {
		// a track as the track list's extended CSV export writes it
		String point = ", 12.500000000000, 55.500000000000,  3.1,  45,  40, 12.0,  30, 15.0,   0,   0,   0, 0.900, 5.0 m, 6.0 m, 5.5 m,  3.0,  44\n";
		write("track.csv", "Timestamp, Longitude, Latitude, SOG, COG, TWA, TWS, AWA, AWS, Pitch, Roll, Internal Compass, Performance, "
				+ "Depth below Keel, Depth below surface, Depth below transducer, Speed Through Water, Compass Heading\n"
				+ "2024-06-01T09:59:50Z, 12.5\n" + "2024-06-01T10:00:00Z" + point + "2024-06-01T10:00:10Z" + point);
		ARegattaActivity a = AppHost.launch().get();
		dataHelper dh = new dataHelper(a);
		// The angle brackets and ampersands must be escaped by the GPX export and read back
		// unchanged by the import.
		int markA = dh.addWaypoint("Mark <A> & 1", "", 55.5f, 12.5f, 0);
		int markB = dh.addWaypoint("Mark B", "", 55.6f, 12.25f, 0);
		int course = dh.addRoute("Course 1 & 2", 0);
		// B is the route's first point and A its second, so the import must keep the route order
		// rather than the waypoint order.
		dh.addRoutePoint(course, 1, markB);
		dh.addRoutePoint(course, 2, markA);
		dh.close();

		importExportView screen = open(a);
		screen.findViewById(R.id.waypointsExport_button).performClick();
		dh = new dataHelper(a);
		// Clearing both tables leaves the exported file as the only source of what follows.
		dh.removeAllRoutes();
		dh.removeAllWaypoints();
		dh.close();
		// Only the GPX parse needs the namespace-aware parser. The property is cleared afterwards
		// so later parsers come from the default factory.
		System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSaxParserFactory.class.getName());
		assertEquals("Waypoints and routes imported successfully.", importFile(screen, "waypointExport.gpx", R.id.waypointsImport_button));
		System.clearProperty("javax.xml.parsers.SAXParserFactory");
		dh = new dataHelper(a);
		ArrayList<Waypoint> waypoints = dh.getWaypoints();
		assertEquals(2, waypoints.size());
		assertEquals("Mark <A> & 1", waypoints.get(0).name);
		assertEquals(55.5f, waypoints.get(0).latitude, 1e-5f);
		assertEquals("Mark B", waypoints.get(1).name);
		assertEquals(12.25f, waypoints.get(1).longitude, 1e-5f);
		assertEquals("Course 1 & 2", dh.getRoutes().get(0).name);
		// Ids are taken from the imported waypoints, since the import may assign new ones.
		assertEquals(Arrays.asList(waypoints.get(1).id, waypoints.get(0).id), dh.getCurrentRoute(dh.getRoutes().get(0).id));
		dh.close();

		// AsyncTasks now run at once on the calling thread, so the track import is done when
		// importFile returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		importFile(screen, "track.csv", R.id.tracksImport_button);
		close(a, screen);
		// the track list as the waypoint page's track button opens it
		a.wp.findViewById(R.id.track_button).performLongClick();
		trackListView tracks = Robolectric.buildActivity(trackListView.class, shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
		ListView list = (ListView) tracks.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		TextView name = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.rowName);
		TextView points = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.rowPoints);
		assertEquals("Imported Track", name.getText().toString());
		// The file has three rows below its header, and the imported track's row reports three
		// points.
		assertEquals("  3 points", points.getText().toString());
	}
}
