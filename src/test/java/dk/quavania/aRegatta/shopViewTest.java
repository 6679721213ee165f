/*
 * Opens the shop with page size and colour extras and idles the main looper, so the billing
 * helper's posted setup and inventory callbacks have run before the five rows, with "analysis" at
 * position 3, are read. A first click on that row must fail with an error dialog and leave the
 * analysisUpgrade code in dataHelper unset. After IabHelper.grantForTest(shopView.IS_ANALYSIS) the
 * same click shows "Thank you." and stores true, and a reopened shop marks the row with the
 * checkmark.
 */
package dk.quavania.aRegatta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.vending.billing.util.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class shopViewTest {

	// the shop as the main screen opens it: page size and colour set
	private ListView openShop() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), shopView.class)
				.putExtra("width", 800).putExtra("height", 480).putExtra("displayColor", 0);
		shopView shop = Robolectric.buildActivity(shopView.class, intent).setup().get();
		// The billing helper answers through the main looper, so without this idle the rows would
		// be read before its callbacks run.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) shop.findViewById(R.id.list);
	}

	private Object analysisFlag() {
		dataHelper dh = new dataHelper(RuntimeEnvironment.getApplication());
		Object flag = dh.getCode("analysisUpgrade", null);
		dh.close();
		return flag;
	}

	@Test
	public void buysTheRaceAnalysisOnlyWithTheTestsGrant() {
		ListView list = openShop();
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("analysis", ((ShopListing) list.getAdapter().getItem(3)).name);

		// Clicks position 3 with id 3; no row view is needed for the listener.
		list.performItemClick(null, 3, 3);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Error: Error purchasing"));
		assertNull(analysisFlag());

		IabHelper.grantForTest(shopView.IS_ANALYSIS);
		list.performItemClick(null, 3, 3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Thank you.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(true, analysisFlag());

		// A fresh shop must learn of the purchase from the stored inventory, not from the earlier
		// screen.
		list = openShop();
		ImageView check = (ImageView) list.getAdapter().getView(3, null, list).findViewById(R.id.imgCheck);
		assertEquals(R.drawable.checkmark, shadowOf(check.getDrawable()).getCreatedFromResId());
	}
}
