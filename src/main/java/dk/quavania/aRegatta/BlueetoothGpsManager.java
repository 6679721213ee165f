package dk.quavania.aRegatta;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.location.GpsStatus;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

/**
 * Connects BluetoothGpsService to an external instrument: a Bluetooth NMEA receiver over an RFCOMM
 * serial link (modes 0 and 2) or a CUPS 4.0 wind sensor over Bluetooth LE (mode 1). Sentences and
 * status texts reach the listeners on the main looper.
 */
public class BlueetoothGpsManager {

	/**
	 * Called on the main looper, because every status text is posted through mainHandler.
	 */
	public interface GpsManagerListener {
		void statusText(String statusMessage);
	}

	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	// Client characteristic configuration descriptor, written to switch notifications on
	private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * Milliseconds the read thread waits between serial reconnect attempts.
	 */
	private static final long RETRY_DELAY = 2000;

	private final Service callingService;
	private final Context appContext;
	private final String deviceAddress;
	private final int maxRetries;
	private final GpsManagerListener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	// Touched on the main thread only
	private final ArrayList<GpsStatus.NmeaListener> nmeaListeners = new ArrayList<GpsStatus.NmeaListener>();
	private volatile boolean enabled;
	private int disableReason;
	private int retries;
	private volatile BluetoothSocket socket;
	private volatile OutputStream out;
	private BluetoothGatt gatt;

	public BlueetoothGpsManager(Service callingService, String deviceAddress, int maxRetries, GpsManagerListener listener) {
		this.callingService = callingService;
		this.appContext = callingService.getApplicationContext();
		this.deviceAddress = deviceAddress;
		this.maxRetries = maxRetries;
		this.listener = listener;
	}

	// Mode 0 and 2: serial NMEA receiver, 1: CUPS 4.0 wind sensor. False when Bluetooth can't be used.
	public boolean enable(int mode) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			disableReason = R.string.msg_bluetooth_unsupported;
			return false;
		}
		if (!adapter.isEnabled()) {
			disableReason = R.string.msg_bluetooth_disabled;
			return false;
		}
		BluetoothDevice device = adapter.getRemoteDevice(deviceAddress);
		// Set before the thread or GATT connection starts, because readLoop and the GATT callbacks
		// exit as soon as this is false.
		enabled = true;
		status("Connecting to " + deviceAddress);
		if (mode == 1) {
			gatt = device.connectGatt(appContext, false, gattCallback);
		} else {
			new Thread(() -> readLoop(adapter, device)).start();
		}
		return true;
	}

	// Background thread: connect, pass on every line, and reconnect after a drop until the retries run out
	private void readLoop(BluetoothAdapter adapter, BluetoothDevice device) {
		// disable() closes the socket from another thread. A blocked readLine then throws, so the
		// loop reaches the enabled check.
		while (enabled) {
			try {
				BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP_UUID);
				socket = s;
				// An ongoing discovery slows down the RFCOMM connect.
				adapter.cancelDiscovery();
				s.connect();
				out = s.getOutputStream();
				// Reset on every successful connect, so maxRetries limits consecutive failures.
				// With 3, the fourth failure in a row stops the service.
				retries = 0;
				status("Connected to " + deviceAddress);
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII"));
				String line;
				while (enabled && (line = in.readLine()) != null) {
					// readLine strips the terminator, so CRLF is added back to give listeners
					// whole sentences.
					nmea(line + "\r\n");
				}
			} catch (IOException e) {
				// connect failed or the link dropped
			}
			closeSocket();
			if (!enabled) return;
			if (++retries > maxRetries) {
				// Posted because stop() calls stopSelf, and nmeaListeners may only be touched on
				// the main looper.
				mainHandler.post(() -> stop(R.string.msg_too_many_connection_problems));
				return;
			}
			status("Connection lost, retry " + retries + "/" + maxRetries);
			SystemClock.sleep(RETRY_DELAY);
		}
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			// The work is posted so retries, enabled checks and status texts run on the main
			// looper like the rest of the class.
			mainHandler.post(() -> {
				if (!enabled) return;
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					retries = 0;
					status("Connected to " + deviceAddress);
					g.discoverServices();
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					if (++retries > maxRetries) {
						stop(R.string.msg_too_many_connection_problems);
					} else {
						status("Connection lost, retry " + retries + "/" + maxRetries);
						g.connect();
					}
				}
			});
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			BluetoothGattService service = g.getService(UUID.fromString(cups4GattAttributes.CUPS4_SERVICE_UUID));
			BluetoothGattCharacteristic ch = service == null ? null : service.getCharacteristic(UUID.fromString(cups4GattAttributes.CUPS4_CHARACTERISTIC_UUID));
			if (ch == null) {
				mainHandler.post(() -> stop(R.string.msg_cups_service_not_found));
				return;
			}
			// This only enables delivery on the phone side. The CCCD write below makes the sensor
			// actually send notifications.
			g.setCharacteristicNotification(ch, true);
			BluetoothGattDescriptor descriptor = ch.getDescriptor(CCCD_UUID);
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			g.writeDescriptor(descriptor);
		}

		// Bytes 0-1 wind speed m/s x100, 2-3 direction in degrees, both uint16 little-endian; byte 4 battery x10 % (unused)
		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
			byte[] v = ch.getValue();
			// Example: bytes 2C 01 give 300, sent as 3.00 m/s. Bytes 5A 00 give a direction of 90,
			// so the body is "WIMWV,90,R,3.00,M,A".
			int speed = (v[0] & 0xff) | (v[1] & 0xff) << 8;
			int direction = (v[2] & 0xff) | (v[3] & 0xff) << 8;
			nmea(packaged(String.format(Locale.US, "WIMWV,%d,R,%.2f,M,A", direction, speed / 100f)));
		}
	};

	public int getDisableReason() {
		return disableReason;
	}

	public boolean addNmeaListener(GpsStatus.NmeaListener l) {
		// A listener is added at most once. The result is always true.
		if (!nmeaListeners.contains(l)) nmeaListeners.add(l);
		return true;
	}

	public void removeNmeaListener(GpsStatus.NmeaListener l) {
		nmeaListeners.remove(l);
	}

	// Writes "$body*hh" and CRLF to the receiver; nothing when not connected
	public void sendPackagedNmeaCommand(String body) {
		// Taken once into a local, because closeSocket may null the field from another thread
		// during the write.
		OutputStream o = out;
		if (o == null) return;
		try {
			o.write(packaged(body).getBytes("US-ASCII"));
			o.flush();
		} catch (IOException e) {
			// the read loop notices the dropped link
		}
	}

	// Safe to call again: releases the socket or GATT connection
	public void disable() {
		// The status is shown only on the first call. Later calls just release what is left.
		if (enabled) status("Stopped");
		enabled = false;
		closeSocket();
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
			gatt = null;
		}
	}

	// Stops for good with a reason the service shows in its onDestroy
	private void stop(int reason) {
		disableReason = reason;
		disable();
		callingService.stopSelf();
	}

	private void closeSocket() {
		// The field is cleared before closing, so a second call finds null and closes nothing
		// twice. Clearing out also stops further commands.
		BluetoothSocket s = socket;
		socket = null;
		out = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	// NMEA checksum: XOR of the characters between "$" and "*", two hex digits
	private static String packaged(String body) {
		int sum = 0;
		// Example: body "AB" gives 0x41 ^ 0x42 = 0x03, which produces "$AB*03\r\n".
		for (int i = 0; i < body.length(); i++) sum ^= body.charAt(i);
		return "$" + body + "*" + String.format("%02X", sum) + "\r\n";
	}

	private void status(String text) {
		mainHandler.post(() -> listener.statusText(text));
	}

	private void nmea(String sentence) {
		// The timestamp is taken when the line is read on the reading thread, not when the posted
		// delivery runs.
		final long time = System.currentTimeMillis();
		mainHandler.post(() -> {
			for (GpsStatus.NmeaListener l : nmeaListeners) l.onNmeaReceived(time, sentence);
		});
	}
}
