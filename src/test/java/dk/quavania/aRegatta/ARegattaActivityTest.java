/*
 * Drives the main activity under Robolectric through its paging, locking, colour and sub-screen
 * behaviour, and checks what survives a destroy and relaunch. Touches are made by fling, which
 * feeds DOWN, MOVE and UP events straight into a view and then calls settle, so scrolling can
 * finish and the whole window is drawn once. Sub-screens are never really shown: opened pops the
 * intent each button started from the activity's shadow and checks it, and results are handed back
 * with receiveResult. Restarts go through restart, which tears down the old controller and returns
 * a new activity whose views must be looked up again.
 */
package dk.quavania.aRegatta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class ARegattaActivityTest {

	// a quick finger drag across v, from (x0, y0) to (x1, y1)
	static void fling(View v, float x0, float y0, float x1, float y1) {
		// All five events share this down time, as the events of one gesture must; the MOVEs
		// follow 10 ms apart and the UP comes at 50 ms.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Four evenly spaced MOVEs, each i/4 of the way; a drag from x 800 to 200 lands them at
		// 650, 500, 350 and 200, so the last MOVE already sits at the UP point.
		for (int i = 1; i <= 4; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y1, 0));
		// Settles the root of v, so a view that is not attached to a window must itself have been
		// measured and laid out, as the nmeaView further down is.
		settle(v);
	}

	// lets the scrolling end and draws the screen, as the display would
	static void settle(View v) {
		AppHost.run(Duration.ofSeconds(1));
		View screen = v.getRootView();
		// The bitmap takes the root view's current size, and Bitmap.createBitmap rejects a zero
		// width or height, so this needs a laid-out window; drawing it runs every onDraw, as a
		// real frame would.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	static void swipeToNextPage(Pager p) {
		// Drags right to left across the middle, from 80% to 20% of the width, which the test
		// expects to move on by one page.
		fling(p, p.getWidth() * 0.8f, p.getHeight() * 0.5f, p.getWidth() * 0.2f, p.getHeight() * 0.5f);
	}

	static void swipeToLowerRow(Pager p) {
		// Drags bottom to top down the middle, from 80% to 20% of the height, which moves a page
		// that has several rows to its lower row.
		fling(p, p.getWidth() * 0.5f, p.getHeight() * 0.8f, p.getWidth() * 0.5f, p.getHeight() * 0.2f);
	}

	static ARegattaActivity restart(ActivityController<ARegattaActivity> controller) {
		// The old activity is fully torn down first, so whatever it stores while pausing, stopping
		// or being destroyed is in place before the new one starts; views taken from it belong to
		// the dead activity.
		controller.pause().stop().destroy();
		ARegattaActivity a = AppHost.launch().get();
		// The new pager is settled so that its size and scroll position are final before callers
		// compare getScrollX with multiples of its width.
		settle(a.pager);
		return a;
	}

	@Test
	public void opensOnTheRacePageSwipesThroughEveryPageAndRemembersPageAndRows() {
		ActivityController<ARegattaActivity> controller = AppHost.launch();
		ARegattaActivity a = controller.get();
		Pager pager = a.pager;
		assertEquals(0, pager.getCurrentPage());
		// There are six pages without upgrades; the NMEA upgrade test further down expects seven.
		assertEquals(6, pager.getPageCount());
		// The order the pager must hold, matched by child index against the current page.
		View[] pages = { a.race, a.wind, a.start, a.wp, a.stats, a.help };
		for (int i = 0; i < pages.length; i++) {
			assertEquals(pages[i], pager.getChildAt(pager.getCurrentPage()));
			// Each page sits one whole width further on, so after i swipes the scroll is i times
			// the width, for example 2 × 480 = 960 on the third page.
			assertEquals(i * pager.getWidth(), pager.getScrollX());
			// Only the wind and waypoint pages are moved to a lower row, which is why both report
			// row 1 at the end and again after the restart.
			if (i == 1 || i == 3) swipeToLowerRow(pager);
			if (i < pages.length - 1) swipeToNextPage(pager);
		}
		// Five swipes from page 0 end on the help page, at index 5.
		assertEquals(5, pager.getCurrentPage());
		assertEquals(1, a.wind.getCurrentPage());
		assertEquals(1, a.wp.getCurrentPage());
		// the help page is taller than the screen: a drag up that starts on a button scrolls it
		View button = a.help.findViewById(R.id.btle_button);
		// The window locations of page and button are subtracted to get the button's centre in the
		// page's own coordinates, which are the coordinates fling dispatches to the page in.
		int[] page = new int[2], at = new int[2];
		a.help.getLocationInWindow(page);
		button.getLocationInWindow(at);
		float x = at[0] - page[0] + button.getWidth() / 2f, y = at[1] - page[1] + button.getHeight() / 2f;
		fling(a.help, x, y, x, y - 100);
		// A positive scrollY shows the drag reached the scrolling page and was not kept by the
		// button it started on.
		assertTrue(a.help.getScrollY() > 0);
		// Jumps to the waypoint page without a swipe; this is the page the restart must reopen.
		pager.setCurrentPage(3);
		// the race page's map switches: centring is on from the first start, map, start line and live track are switched on
		assertTrue(a.race.centerMap);
		// One click on each is expected to switch it on; the restart below checks all three
		// together with centring.
		for (int id : new int[] { R.id.map_button, R.id.startline_button, R.id.live_track_set_button })
			a.race.findViewById(id).performClick();

		a = restart(controller);
		assertEquals(3, a.pager.getCurrentPage());
		assertEquals(3 * a.pager.getWidth(), a.pager.getScrollX());
		assertEquals(1, a.wind.getCurrentPage());
		assertEquals(1, a.wp.getCurrentPage());
		// All four switches are read after the relaunch, so each one has to be stored and
		// restored.
		assertTrue(a.race.showMap && a.race.centerMap && a.race.showStartline && a.race.liveTracking);
		// A nonzero width shows the restored map view was really laid out, not only flagged as
		// shown.
		assertTrue(a.findViewById(R.id.mv).getWidth() > 0);
		// hiding the map ends the layline mode that lives on it
		String header = a.race.out1Header.getText().toString();
		// Layline mode changes the first output's header, and hiding the map must put back the
		// header read just before.
		a.race.findViewById(R.id.layline_button).performClick();
		a.race.findViewById(R.id.map_button).performClick();
		assertEquals(header, a.race.out1Header.getText().toString());
	}

	@Test
	public void lockedThePagesAndThePagingStopUnlockedTheyWorkAgain() {
		ActivityController<ARegattaActivity> controller = AppHost.launch();
		ARegattaActivity a = controller.get();
		View importExport = a.stats.findViewById(R.id.importExport_button);
		// A drag along the lock control from x 0 to 1000 at y 5 locks; the reverse drag further
		// down unlocks.
		fling(a.lock, 0, 5, 1000, 5);
		assertTrue(a.isLocked());
		// While locked, a full swipe must leave the pager on page 0.
		swipeToNextPage(a.pager);
		assertEquals(0, a.pager.getCurrentPage());
		// Locking also disables the stats page's import/export button.
		assertFalse(importExport.isEnabled());

		a = restart(controller);
		// Looked up again because the earlier reference belongs to the destroyed activity.
		importExport = a.stats.findViewById(R.id.importExport_button);
		assertTrue(a.isLocked());
		assertFalse(importExport.isEnabled());
		fling(a.lock, 1000, 5, 0, 5);
		assertFalse(a.isLocked());
		assertTrue(importExport.isEnabled());
		swipeToNextPage(a.pager);
		// Once unlocked, the same swipe moves on to page 1.
		assertEquals(1, a.pager.getCurrentPage());
	}

	// whether some text of the view shows in a night colour
	static boolean showsNightColours(View v) {
		// Only a TextView's current text colour counts; any other view without children gives
		// false.
		if (v instanceof TextView) {
			int colour = ((TextView) v).getCurrentTextColor();
			// Either of the two night colours counts, the output colour or the header colour, so
			// one label in either is enough.
			return colour == v.getResources().getColor(R.color.outColorNight) || colour == v.getResources().getColor(R.color.headerColorNight);
		}
		// A depth-first search that stops at the first match; an empty group gives false.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (showsNightColours(((ViewGroup) v).getChildAt(i))) return true;
		return false;
	}

	@Test
	public void nightColoursChosenInThePreferencesRecolourEveryPage() {
		ARegattaActivity a = AppHost.launch().get();
		// With default preferences no page may contain a night colour.
		for (int i = 0; i < a.pager.getPageCount(); i++) assertFalse(showsNightColours(a.pager.getChildAt(i)));

		a.help.findViewById(R.id.preferences_button).performClick();
		// Popping the started intent both checks that the preferences screen was asked for and
		// gives the intent to answer.
		IntentForResult prefs = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(aRegattaPreferences.class.getName(), prefs.intent.getComponent().getClassName());
		// Written with commit, so the value is stored before the result is delivered.
		PreferenceManager.getDefaultSharedPreferences(a).edit().putString("pref_display_colors", "2").commit();
		// The result is CANCELED, yet the activity is expected to read the preferences again and
		// recolour, so the new colours come from the stored value alone.
		shadowOf(a).receiveResult(prefs.intent, Activity.RESULT_CANCELED, null);
		for (int i = 0; i < a.pager.getPageCount(); i++) assertTrue(showsNightColours(a.pager.getChildAt(i)));

		// black on white: the screen behind the pages turns white
		a.help.findViewById(R.id.preferences_button).performClick();
		prefs = shadowOf(a).getNextStartedActivityForResult();
		PreferenceManager.getDefaultSharedPreferences(a).edit().putString("pref_display_colors", "1").commit();
		shadowOf(a).receiveResult(prefs.intent, Activity.RESULT_CANCELED, null);
		// Under scheme "1" the pager's parent must carry a plain ColorDrawable in the black
		// scheme's background colour; the cast throws if it carries any other drawable.
		assertEquals(a.getResources().getColor(R.color.backgroundColorBlack), ((ColorDrawable) ((View) a.pager.getParent()).getBackground()).getColor());
	}

	// checks what the button started: the screen, the request code, the action and the page's size and colour
	static Intent opened(ARegattaActivity a, Class<?> screen, int request, String action) {
		// Pops the oldest unchecked started-for-result intent, so checks must follow the clicks in
		// the same order, one check per click.
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		assertEquals(request, started.requestCode);
		assertEquals(action, started.intent.getAction());
		// The size extras must equal the pager's current size, and displayColor must be 0, since
		// this test never changes the colour preference.
		assertEquals(a.pager.getWidth(), started.intent.getIntExtra("width", 0));
		assertEquals(a.pager.getHeight(), started.intent.getIntExtra("height", 0));
		assertEquals(0, started.intent.getIntExtra("displayColor", -1));
		return started.intent;
	}

	@Test
	public void everySubScreenOpensFromItsButtonWithTheExtrasItReads() throws Exception {
		ARegattaActivity a = AppHost.launch().get();
		// One fix first, so screens that take a position get one; LocationUpdate takes longitude
		// before latitude, as the 12.5 longitude and 55.7 latitude extras below show.
		a.mMessenger.send(Message.obtain(null, BluetoothGpsService.MSG_GPS_NMEA_DATA, new LocationUpdate(12.5f, 55.7f, 5, 3, 90, 0, 0, 0, 0)));
		AppHost.run(Duration.ofSeconds(1));

		a.help.findViewById(R.id.shop_button).performClick();
		opened(a, shopView.class, ARegattaActivity.ACTIVITY_SHOP, null);
		a.help.findViewById(R.id.info_button).performClick();
		opened(a, historyActivity.class, historyActivity.ACTIVITY_SHOW, historyActivity.ACTIVITY_SHOW_INFO);
		a.stats.findViewById(R.id.importExport_button).performClick();
		opened(a, importExportView.class, importExportView.ACTIVITY_FILE_LIST, null);
		a.stats.findViewById(R.id.weather_button).performClick();
		Intent weather = opened(a, weatherMapActivity.class, weatherMapActivity.ACTIVITY_MAP_WEATHER, null);
		assertEquals(55.7f, weather.getFloatExtra("latitude", 0), 0);
		assertEquals(12.5f, weather.getFloatExtra("longitude", 0), 0);
		assertTrue(weather.hasExtra("prefSpeedUnit"));

		a.wp.findViewById(R.id.list_button).performClick();
		Intent list = opened(a, waypointListView.class, 0, waypointListView.ACTIVITY_WITH_EDIT_AND_ROUTE);
		assertEquals(55.7f, list.getFloatExtra("latitude", 0), 0);
		assertTrue(list.hasExtra("waypointFormat") && list.hasExtra("showSatelite"));
		a.wp.findViewById(R.id.distance_bearing_button).performClick();
		Intent distance = opened(a, distanceBearingActivity.class, 3, null);
		assertEquals(12.5f, distance.getFloatExtra("longitude", 0), 0);
		assertTrue(distance.hasExtra("distanceUnits") && distance.hasExtra("waypointFormat") && distance.hasExtra("prefCompass"));
		// The track list opens on a long click, with request code 30.
		a.wp.findViewById(R.id.track_button).performLongClick();
		Intent tracks = opened(a, trackListView.class, 30, null);
		assertTrue(tracks.hasExtra("waypointFormat") && tracks.hasExtra("prefAnalysisUpgrade") && tracks.hasExtra("prefSpeedUnit"));

		a.start.findViewById(R.id.time_button).performClick();
		opened(a, timeActivity.class, timeActivity.ACTIVITY_SET_START_TIME, timeActivity.ACTIVITY_SELECT_TIME);
		a.start.findViewById(R.id.starboard_waypoint_button).performClick();
		opened(a, waypointListView.class, 4, waypointListView.ACTIVITY_WITHOUT_EDIT_AND_ROUTE);
		a.start.findViewById(R.id.port_waypoint_button).performClick();
		opened(a, waypointListView.class, 5, waypointListView.ACTIVITY_WITHOUT_EDIT_AND_ROUTE);

		// the BLE list's device starts the service's wind-sensor mode
		a.help.findViewById(R.id.btle_button).performClick();
		Intent btle = opened(a, selectBTLEActivity.class, selectBTLEActivity.ACTIVITY_BTLE_LIST, null);
		// Answering the BLE list with OK and a device address must start the GPS service in its
		// wind-sensor mode for that address.
		shadowOf(a).receiveResult(btle, Activity.RESULT_OK, new Intent().putExtra("DEVICE_ADDRESS", "00:11:22:33:44:55"));
		// Started services are recorded on the application's shadow, not on the activity's.
		Intent service = shadowOf(a.getApplication()).getNextStartedService();
		assertEquals(BluetoothGpsService.ACTION_START_BLUETOOTH_CUPS, service.getAction());
		assertEquals("00:11:22:33:44:55", service.getStringExtra("deviceaddress"));

		// pages built from a layout take the activity as their listener
		AttributeSet layout = null;
		// Built outside the pager with a null attribute set and the activity as context, each page
		// must still send its buttons to the activity, as the pager's own instances do.
		new helpView(a, layout).findViewById(R.id.info_button).performClick();
		opened(a, historyActivity.class, historyActivity.ACTIVITY_SHOW, historyActivity.ACTIVITY_SHOW_INFO);
		new aisView(a, layout).findViewById(R.id.list_button).performClick();
		opened(a, waypointListView.class, 0, waypointListView.ACTIVITY_WITH_EDIT_AND_ROUTE);
		new waypointView(a, layout).findViewById(R.id.list_button).performClick();
		opened(a, waypointListView.class, 0, waypointListView.ACTIVITY_WITH_EDIT_AND_ROUTE);
		// The wind page's plus button is only clicked; this passes as long as nothing throws.
		new windView(a, layout).findViewById(R.id.wind_plus_button).performClick();
		nmeaView nmea = new nmeaView(a, layout);
		// The detached nmeaView gets an exact 480 × 320 measure and layout because fling ends in
		// settle, which draws the view's root, here the view itself, into a bitmap of that size.
		nmea.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
		nmea.layout(0, 0, 480, 320);
		// Equal start and end points make this a tap that moves nowhere; only the absence of an
		// exception is checked.
		fling(nmea, 10, 10, 10, 10);
	}

	@Test
	public void theBoughtNmeaUpgradeAddsItsPageAndShowsInTheLicenceText() {
		ActivityController<ARegattaActivity> controller = AppHost.launch();
		ARegattaActivity a = controller.get();
		final int[] countChanges = { 0 };
		// Counts only page-count changes; changes of the current page are ignored.
		a.pager.addOnPageChangeListener(new OnPageChangeListener() {
			public void onPageChange(Pager p) {
			}

			public void onPageCountChange(Pager p) {
				countChanges[0]++;
			}
		});
		assertEquals("No upgrades bought.", a.help.licenseStatus.getText().toString());

		a.help.findViewById(R.id.shop_button).performClick();
		Intent shopIntent = shadowOf(a).getNextStartedActivityForResult().intent;
		// The shop activity is built from the intent the main activity sent, so it sees the same
		// extras.
		shopView shop = Robolectric.buildActivity(shopView.class, shopIntent).setup().get();
		AppHost.run(Duration.ofSeconds(1));
		ListView list = (ListView) shop.findViewById(R.id.list);
		// Finds the position of the NMEA listing by scanning the adapter from 0 until the id
		// matches.
		int nmea = 0;
		while (!((ShopListing) list.getAdapter().getItem(nmea)).id.equals(shopView.IS_NMEA)) nmea++;
		IabHelper.grantForTest(shopView.IS_NMEA);
		list.performItemClick(null, nmea, nmea);
		AppHost.run(Duration.ofSeconds(1));
		shop.findViewById(R.id.cancel_button).performClick();
		// The main activity gets a CANCELED result from the shop, yet the bought upgrade must
		// still take effect.
		shadowOf(a).receiveResult(shopIntent, Activity.RESULT_CANCELED, null);

		// One page more, and exactly one page-count change reported.
		assertEquals(7, a.pager.getPageCount());
		assertEquals(1, countChanges[0]);
		// The NMEA page goes in at index 5, which moves help to index 6.
		assertEquals(a.nmea, a.pager.getChildAt(5));
		assertEquals("Upgrades bought: NMEA", a.help.licenseStatus.getText().toString());

		// the NMEA page and its row are there after a restart
		a.pager.setCurrentPage(5);
		// Settled after the jump so that the row swipe acts on the NMEA page.
		settle(a.pager);
		swipeToLowerRow(a.pager);
		a = restart(controller);
		// The restart must reopen the NMEA page on its lower row.
		assertEquals(a.nmea, a.pager.getChildAt(a.pager.getCurrentPage()));
		assertEquals(1, a.nmea.getCurrentPage());
	}
}
