/*
 * Drives the Bluetooth LE picker under Robolectric: it grants both Bluetooth permissions, enables
 * the shadow adapter and starts the activity with page size and colour extras. It then feeds scan
 * reports through the one LE scan callback the activity registered. The test checks that a
 * repeated device gives one row, that row order follows first report, and that clicking a row
 * returns RESULT_OK with its address in DEVICE_ADDRESS. It then restarts with the adapter off and
 * checks that the activity asks to enable Bluetooth and finishes when refused.
 */
package dk.quavania.aRegatta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class selectBTLEActivityTest {

	/**
	 * The name is set through the shadow so the row's rowName text has something to show.
	 */
	private BluetoothDevice device(String address, String name) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		return device;
	}

	@Test
	public void listsScannedLeDevicesAndReturnsThePickedAddress() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);

		// As the main activity starts it: page size and colour scheme
		Intent intent = new Intent(app, selectBTLEActivity.class);
		intent.putExtra("width", 480);
		intent.putExtra("height", 295);
		intent.putExtra("displayColor", 0);
		selectBTLEActivity select = Robolectric.buildActivity(selectBTLEActivity.class, intent).setup().get();

		// The radio reports two sensors, one of them twice
		BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
		scan.onLeScan(device("00:11:22:33:44:55", "CUPS"), -60, new byte[0]);
		scan.onLeScan(device("66:77:88:99:AA:BB", "Other"), -70, new byte[0]);
		// This repeats the first address with another RSSI, and the count of 2 below shows it
		// added no row.
		scan.onLeScan(device("00:11:22:33:44:55", "CUPS"), -61, new byte[0]);

		ListView list = (ListView) select.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		// Builds row 1 with no recycled view, so its text comes straight from the list's adapter.
		TextView name = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.rowName);
		assertEquals("Other", name.getText().toString());

		// Position 1 is "Other", so the returned address must be that device's, not the first one.
		shadowOf(list).performItemClick(1);
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals("66:77:88:99:AA:BB", shadowOf(select).getResultIntent().getStringExtra("DEVICE_ADDRESS"));

		// with Bluetooth off the list asks to switch it on, and closes when the user declines
		shadowOf(adapter).setEnabled(false);
		// The same intent is reused, so only the disabled adapter differs from the first start.
		select = Robolectric.buildActivity(selectBTLEActivity.class, intent).setup().get();
		Intent ask = shadowOf(select).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
		// A refused enable request must close the picker rather than leave an empty list open.
		shadowOf(select).receiveResult(ask, Activity.RESULT_CANCELED, null);
		assertTrue(select.isFinishing());
	}
}
