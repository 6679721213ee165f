/*
 * Exercises BluetoothGpsService directly: each test builds and starts it with an action intent,
 * binds a Messenger and registers a client, then feeds it from a shadowed LocationManager, a
 * Bluetooth socket, a GATT device or a log file and checks the messages sent back. Replies reach
 * received through a handler on the main looper. Some input is read on background threads, so got
 * polls with short sleeps and looper idles. Every service started is kept in services and
 * destroyed after each test.
 */
package dk.quavania.aRegatta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BluetoothGpsServiceTest {
	/**
	 * Used both to get the remote device and as the deviceaddress extra; the status text echoes
	 * it.
	 */
	private static final String ADDRESS = "00:11:22:33:44:55";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Copies of the replies, since Android recycles a Message once its handler returns.
	 */
	private final List<Message> received = new ArrayList<Message>();
	private final List<ServiceController<BluetoothGpsService>> services = new ArrayList<ServiceController<BluetoothGpsService>>();
	/**
	 * Messenger of the most recently started service; send always targets it.
	 */
	private Messenger service;

	@Before
	public void bluetoothOn() {
		// Bluetooth switched on so the Bluetooth actions can proceed.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	@After
	public void stopServices() {
		for (ServiceController<BluetoothGpsService> c : services) c.destroy();
	}

	// Starts the service as the activity does, binds to it and registers a client Messenger
	private BluetoothGpsService start(String action, String address) throws Exception {
		Intent intent = new Intent(app, BluetoothGpsService.class).setAction(action);
		if (address != null) intent.putExtra("deviceaddress", address);
		// Flags 0 and start id 1, as a first start would deliver.
		ServiceController<BluetoothGpsService> c = Robolectric.buildService(BluetoothGpsService.class, intent).create().startCommand(0, 1);
		services.add(c);
		service = new Messenger(c.get().onBind(new Intent(app, BluetoothGpsService.class)));
		// Registers the reply Messenger so the service's messages land in received.
		send(BluetoothGpsService.MSG_REGISTER_CLIENT);
		return c.get();
	}

	private void send(int what) throws Exception {
		Message m = Message.obtain(null, what);
		// Each request carries its own reply Messenger, whose handler stores a copy of every
		// reply.
		m.replyTo = new Messenger(new Handler(Looper.getMainLooper(), msg -> received.add(Message.obtain(msg))));
		service.send(m);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// What the client got of one kind, waiting up to 3 s for n of them from background threads
	private List<Object> got(int what, int n) throws Exception {
		List<Object> objs = new ArrayList<Object>();
		// Up to 150 passes of 20 ms, about 3 s; the list is rebuilt on each pass and may hold
		// fewer than n when time runs out, so callers assert its size.
		for (int i = 0; i < 150 && objs.size() < n; i++) {
			if (i > 0) Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			objs.clear();
			for (Message m : received) if (m.what == what) objs.add(m.obj);
		}
		return objs;
	}

	@Test
	public void internalGpsFixReachesClientOnlyWithPermission() throws Exception {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
		start(BluetoothGpsService.ACTION_START_GPS_PROVIDER, null);
		LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		// With the GPS feature present but no location permission, the service registers no
		// listener.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());

		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// After granting, a second start does register, and the simulated position is delivered to
		// it.
		start(BluetoothGpsService.ACTION_START_GPS_PROVIDER, null);
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(55.5);
		loc.setLongitude(12.25);
		loc.setSpeed(3.5f);
		loc.setBearing(270f);
		shadowOf(lm).simulateLocation(loc);
		List<Object> fixes = got(BluetoothGpsService.MSG_GPS_NMEA_DATA, 1);
		assertEquals(1, fixes.size());
		LocationUpdate fix = (LocationUpdate) fixes.get(0);
		assertEquals(55.5f, fix.latitude, 0);
		assertEquals(12.25f, fix.longitude, 0);
		assertEquals(3.5f, fix.deviceSpeed, 0);
		assertEquals(270f, fix.deviceHeading, 0);
		// the running input shows its notification
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(app.getString(R.string.foreground_service_started_notification_title), shadowOf(nm.getActiveNotifications()[0].getNotification()).getContentTitle().toString());

		// started again and the GPS switched off: stopping the service still ends the updates
		services.get(1).startCommand(0, 2);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		services.remove(1).destroy();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void bluetoothReceiverSentencesAndStatusReachClient() throws Exception {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
		ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID()));
		start(BluetoothGpsService.ACTION_START_BLUETOOTH_PROVIDER, ADDRESS);
		OutputStream feeder = socket.getInputStreamFeeder();
		// Two sentences in one write arrive as two messages, each keeping its CRLF.
		feeder.write("$GPGLL,5540.000,N,01234.000,E,120000,A*29\r\n$IIMWV,045,R,12.5,N,A*14\r\n".getBytes());
		feeder.flush();
		List<Object> nmea = got(BluetoothGpsService.MSG_NMEA_DATA, 2);
		assertEquals("$GPGLL,5540.000,N,01234.000,E,120000,A*29\r\n", nmea.get(0));
		assertEquals("$IIMWV,045,R,12.5,N,A*14\r\n", nmea.get(1));
		send(BluetoothGpsService.MSG_STATUS);
		List<Object> status = got(BluetoothGpsService.MSG_STATUS, 1);
		// Only the last status is checked, as earlier ones may report connecting.
		assertEquals("Connected to " + ADDRESS, status.get(status.size() - 1));

		// a command to the receiver goes out with its checksum
		send(BluetoothGpsService.MSG_IREGATTA_STATUS);
		// The status command is written to the socket's output and read back as its first line.
		assertEquals("$Test*36", new BufferedReader(new InputStreamReader(socket.getOutputStreamSink())).readLine());
		services.remove(0).destroy();
		feeder.close();

		// A truncated address makes the service stop itself.
		assertTrue(shadowOf(start(BluetoothGpsService.ACTION_START_BLUETOOTH_PROVIDER, "00:11:22")).isStoppedBySelf());
	}

	@Test
	public void cupsNotificationReachesClientAsWindSentence() throws Exception {
		start(BluetoothGpsService.ACTION_START_BLUETOOTH_CUPS, ADDRESS);
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
		BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
		BluetoothGattService wind = new BluetoothGattService(UUID.fromString(cups4GattAttributes.CUPS4_SERVICE_UUID), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(UUID.fromString(cups4GattAttributes.CUPS4_CHARACTERISTIC_UUID), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		// 00002902 is the standard Client Characteristic Configuration descriptor, which enabling
		// notifications writes to.
		ch.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
		wind.addCharacteristic(ch);
		shadowOf(gatt).addDiscoverableService(wind);
		shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		// Idling lets the service discover the service and enable notifications after the
		// connected callback.
		shadowOf(Looper.getMainLooper()).idle();

		// speed 569 (5.69 m/s), direction 206 degrees, battery 80 %
		ch.setValue(new byte[] {0x39, 0x02, (byte) 206, 0, 8});
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch);
		// The notification becomes a relative wind sentence in m/s.
		assertEquals("$WIMWV,206,R,5.69,M,A*00\r\n", got(BluetoothGpsService.MSG_NMEA_DATA, 1).get(0));
	}

	@Test
	public void replaySendsNmeaLogLineByLine() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File log = new File(Environment.getExternalStorageDirectory(), ARegattaActivity.APP_FOLDER + "/nmea.log");
		log.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(log)) {
			// The log uses bare newlines; trim drops whatever line end the service sends.
			w.write("$GPGLL,5540.000,N,01234.000,E,120000,A*29\n$IIMWV,045,R,12.5,N,A*14\n");
		}
		start(BluetoothGpsService.ACTION_START_GPS_PROVIDER, null);
		// MSG_RUN_TEST replays the log, each line becoming one NMEA message.
		send(BluetoothGpsService.MSG_RUN_TEST);
		List<Object> nmea = got(BluetoothGpsService.MSG_NMEA_DATA, 2);
		assertEquals(2, nmea.size());
		assertEquals("$GPGLL,5540.000,N,01234.000,E,120000,A*29", nmea.get(0).toString().trim());
		assertEquals("$IIMWV,045,R,12.5,N,A*14", nmea.get(1).toString().trim());
	}
}
