/*
 * Tests the waypoint and route list. Waypoints and routes are written straight into dataHelper,
 * and the list shows them under "Waypoints" and "Routes" header rows. The first test deletes
 * everything through the confirm dialog; after that the list keeps only the "Waypoints" header and
 * dataHelper gives null for both waypoints and routes. The second test follows the add-route
 * button into addRouteActivity, builds a route by clicking marks and removing one, and saves it.
 * It then hands the result back so the list shows the new route and the database holds its
 * waypoint ids in order.
 */
package dk.quavania.aRegatta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class waypointListViewTest {

	private int addWaypoint(String name) {
		dataHelper dh = new dataHelper(RuntimeEnvironment.getApplication());
		// Returns the new waypoint's id, which the route tests use to link and check route points.
		int id = dh.addWaypoint(name, "mark", 55.5f, 12.5f, 0);
		dh.close();
		return id;
	}

	// as the waypoint page's list button starts it
	private waypointListView startList() {
		// These extras match what the waypoint page passes: format, current position, satellite
		// flag, page size and colour.
		Intent intent = new Intent(waypointListView.ACTIVITY_WITH_EDIT_AND_ROUTE);
		intent.putExtra("waypointFormat", 0);
		intent.putExtra("latitude", 55.5f);
		intent.putExtra("longitude", 12.5f);
		intent.putExtra("showSatelite", 0);
		intent.putExtra("width", 480);
		intent.putExtra("height", 295);
		intent.putExtra("displayColor", 0);
		waypointListView activity = Robolectric.buildActivity(waypointListView.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	// the names the rows show
	private static List<String> rows(Activity activity, int listId) {
		ListView list = (ListView) activity.findViewById(listId);
		List<String> names = new ArrayList<String>();
		// Header rows are built by the same adapter and carry a rowName too, so they appear in the
		// returned names.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.rowName)).getText().toString());
		return names;
	}

	@Test
	public void listsWaypointsAndRoutesAndDeletesThemAll() {
		int a = addWaypoint("Mark A");
		addWaypoint("Mark B");
		dataHelper dh = new dataHelper(RuntimeEnvironment.getApplication());
		// Gives the new route a single point, Mark A's id, so a route exists to show and delete.
		dh.addRoutePoint(dh.addRoute("Course 1", 0), 1, a);
		dh.close();

		waypointListView activity = startList();
		assertEquals(Arrays.asList("Waypoints", "Mark A", "Mark B", "Routes", "Course 1"), rows(activity, R.id.list));

		activity.findViewById(R.id.delete_all_button).performClick();
		// Confirms the delete through the dialog's positive button; without the confirmation
		// nothing is removed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Waypoints"), rows(activity, R.id.list));
		dh = new dataHelper(RuntimeEnvironment.getApplication());
		// With nothing stored, dataHelper gives null here, not an empty list.
		assertNull(dh.getWaypoints());
		assertNull(dh.getRoutes());
		dh.close();
	}

	@Test
	public void buildsARouteThatTheListThenShows() {
		int a = addWaypoint("Mark A");
		int b = addWaypoint("Mark B");
		waypointListView list = startList();
		list.findViewById(R.id.add_route_button).performClick();
		// Robolectric does not launch started activities, so the captured intent is used to build
		// the route screen by hand.
		IntentForResult started = shadowOf(list).getNextStartedActivityForResult();

		addRouteActivity route = Robolectric.buildActivity(addRouteActivity.class, started.intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView wptList = (ListView) route.findViewById(R.id.wptList);
		ListView routeList = (ListView) route.findViewById(R.id.routeList);
		// Four fixed marks come before the stored waypoints, so Mark A and Mark B sit at positions
		// 4 and 5.
		assertEquals(Arrays.asList("Buoy 1", "Buoy 2", "Buoy 3", "Starting vessel", "Mark A", "Mark B"), rows(route, R.id.wptList));
		// Clicks on positions 4, 0 and 5 make the route Mark A, Buoy 1, Mark B, and the click on
		// route row 1 takes Buoy 1 out, leaving the two asserted names.
		wptList.performItemClick(null, 4, 0);
		wptList.performItemClick(null, 0, 0);
		wptList.performItemClick(null, 5, 0);
		routeList.performItemClick(null, 1, 0);
		assertEquals(Arrays.asList("Mark A", "Mark B"), rows(route, R.id.routeList));
		((EditText) route.findViewById(R.id.inRouteName)).setText("Course 2");
		route.findViewById(R.id.save_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(route).getResultCode());

		// Delivers the route screen's result to the list as if that screen had returned, keyed by
		// the original request intent.
		shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(route).getResultIntent());
		assertEquals(Arrays.asList("Waypoints", "Mark A", "Mark B", "Routes", "Course 2"), rows(list, R.id.list));
		dataHelper dh = new dataHelper(RuntimeEnvironment.getApplication());
		// Course 2 is the only route, so get(0) is it, and its points must come back in click
		// order: a, then b.
		assertEquals(Arrays.asList(a, b), dh.getCurrentRoute(dh.getRoutes().get(0).id));
		dh.close();
	}
}
