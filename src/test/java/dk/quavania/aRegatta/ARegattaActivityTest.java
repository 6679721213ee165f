package dk.quavania.aRegatta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.app.Activity;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class ARegattaActivityTest {

	// a quick finger drag across v, from (x0, y0) to (x1, y1)
	static void fling(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 4; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y1, 0));
		settle(v);
	}

	// lets the scrolling end and draws the screen, as the display would
	static void settle(View v) {
		AppHost.run(Duration.ofSeconds(1));
		View screen = v.getRootView();
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	static void swipeToNextPage(Pager p) {
		fling(p, p.getWidth() * 0.8f, p.getHeight() * 0.5f, p.getWidth() * 0.2f, p.getHeight() * 0.5f);
	}

	static void swipeToLowerRow(Pager p) {
		fling(p, p.getWidth() * 0.5f, p.getHeight() * 0.8f, p.getWidth() * 0.5f, p.getHeight() * 0.2f);
	}

	static ARegattaActivity restart(ActivityController<ARegattaActivity> controller) {
		controller.pause().stop().destroy();
		ARegattaActivity a = AppHost.launch().get();
		settle(a.pager);
		return a;
	}

	@Test
	public void opensOnTheRacePageSwipesThroughEveryPageAndRemembersPageAndRows() {
		ActivityController<ARegattaActivity> controller = AppHost.launch();
		ARegattaActivity a = controller.get();
		Pager pager = a.pager;
		assertEquals(0, pager.getCurrentPage());
		assertEquals(6, pager.getPageCount());
		View[] pages = { a.race, a.wind, a.start, a.wp, a.stats, a.help };
		for (int i = 0; i < pages.length; i++) {
			assertEquals(pages[i], pager.getChildAt(pager.getCurrentPage()));
			assertEquals(i * pager.getWidth(), pager.getScrollX());
			if (i == 1 || i == 3) swipeToLowerRow(pager);
			if (i < pages.length - 1) swipeToNextPage(pager);
		}
		assertEquals(5, pager.getCurrentPage());
		assertEquals(1, a.wind.getCurrentPage());
		assertEquals(1, a.wp.getCurrentPage());
		pager.setCurrentPage(3);

		a = restart(controller);
		assertEquals(3, a.pager.getCurrentPage());
		assertEquals(3 * a.pager.getWidth(), a.pager.getScrollX());
		assertEquals(1, a.wind.getCurrentPage());
		assertEquals(1, a.wp.getCurrentPage());
	}

	@Test
	public void lockedThePagesAndThePagingStopUnlockedTheyWorkAgain() {
		ActivityController<ARegattaActivity> controller = AppHost.launch();
		ARegattaActivity a = controller.get();
		View importExport = a.stats.findViewById(R.id.importExport_button);
		fling(a.lock, 0, 5, 1000, 5);
		assertTrue(a.isLocked());
		swipeToNextPage(a.pager);
		assertEquals(0, a.pager.getCurrentPage());
		assertFalse(importExport.isEnabled());

		a = restart(controller);
		importExport = a.stats.findViewById(R.id.importExport_button);
		assertTrue(a.isLocked());
		assertFalse(importExport.isEnabled());
		fling(a.lock, 1000, 5, 0, 5);
		assertFalse(a.isLocked());
		assertTrue(importExport.isEnabled());
		swipeToNextPage(a.pager);
		assertEquals(1, a.pager.getCurrentPage());
	}

	// whether some text of the view shows in a night colour
	static boolean showsNightColours(View v) {
		if (v instanceof TextView) {
			int colour = ((TextView) v).getCurrentTextColor();
			return colour == v.getResources().getColor(R.color.outColorNight) || colour == v.getResources().getColor(R.color.headerColorNight);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (showsNightColours(((ViewGroup) v).getChildAt(i))) return true;
		return false;
	}

	@Test
	public void nightColoursChosenInThePreferencesRecolourEveryPage() {
		ARegattaActivity a = AppHost.launch().get();
		for (int i = 0; i < a.pager.getPageCount(); i++) assertFalse(showsNightColours(a.pager.getChildAt(i)));

		a.help.findViewById(R.id.preferences_button).performClick();
		IntentForResult prefs = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(aRegattaPreferences.class.getName(), prefs.intent.getComponent().getClassName());
		PreferenceManager.getDefaultSharedPreferences(a).edit().putString("pref_display_colors", "2").commit();
		shadowOf(a).receiveResult(prefs.intent, Activity.RESULT_CANCELED, null);
		for (int i = 0; i < a.pager.getPageCount(); i++) assertTrue(showsNightColours(a.pager.getChildAt(i)));
	}
}
