package dk.quavania.aRegatta;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.IBinder;

/**
 * Holds the GATT connection to a Bluetooth LE device; disconnect() and close() release it.
 */
public class BluetoothLeService extends Service {

	private BluetoothGatt mBluetoothGatt;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Both methods check for null, so calling them with no connection, or calling them twice, does
	 * nothing.
	 */
	public void disconnect() {
		if (mBluetoothGatt != null) mBluetoothGatt.disconnect();
	}

	public void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}
}
