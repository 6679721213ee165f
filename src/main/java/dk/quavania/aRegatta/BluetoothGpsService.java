/*
 * Runs the app's location input as an Android service: it starts the phone's internal GPS through
 * LocationManager, a Bluetooth NMEA source through BlueetoothGpsManager, or both, depending on the
 * start intent's action. Results go to every Messenger in mClients: raw sentences as
 * MSG_NMEA_DATA, connection text as MSG_STATUS, and internal fixes as MSG_GPS_NMEA_DATA carrying a
 * LocationUpdate. Clients join and leave, and send commands, through IncomingHandler.
 * onStartCommand must store appContext before onStart runs, or its toasts are dropped. The
 * volatile isRunning flag, cleared in onDestroy, ends the background log replay that TestReadTask
 * runs.
 */
package dk.quavania.aRegatta;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class BluetoothGpsService extends Service implements GpsStatus.NmeaListener {

    String TAG = "BluetoothGpsService";
    public final static String
            ACTION_START_BLUETOOTH_PROVIDER = "dk.quavania.aRegatta.intent.action.START_BLUETOOTH_PROVIDER",
            ACTION_START_BLUETOOTH_CUPS = "dk.quavania.aRegatta.intent.action.START_BLUETOOTH_CUPS",
            ACTION_START_BLUETOOTH_RECON = "dk.quavania.aRegatta.intent.action.START_BLUETOOTH_RECON",
            ACTION_START_GPS_PROVIDER = "dk.quavania.aRegatta.intent.action.START_GPS_PROVIDER",
            ACTION_STOP_GPS_PROVIDER = "dk.quavania.aRegatta.intent.action.STOP_GPS_PROVIDER";
    private final static boolean DEBUG = false;
    private final static String LOG_TAG = "iRegatta Btooth NMEA: ";
    /**
     * Fixed id, so every showNotification call replaces the earlier notification instead of adding
     * another one.
     */
    public static final int NOTIFICATION_ID = 1;public Toast toast;
    boolean gotInternalNMEA = false;
    private android.app.NotificationManager mNotificationManager = null;


    private LocationManager mlocManager = null;
    private LocationListener mlocListener;
    /**
     * Null until a Bluetooth start action succeeds in creating it; onStart checks for null so that
     * a second start does not open a second connection, and onDestroy sets it back to null.
     */
    private BlueetoothGpsManager gpsManager = null;
    /**
     * Volatile because TestReadTask reads it on its background thread to decide when to stop
     * replaying the log.
     */
    volatile boolean isRunning;
    TestReadTask testReadTask;

    //flags
    boolean GPSon;
    boolean hasGPS;
    boolean hasBluetooth;
    boolean hasInternet;

    //Notification temp msg collectors
    String btStatus;
    String NotificationText;
    String NotificationTitle;

    /**
     * Stays null until the first onStartCommand, so showToast shows nothing before that, including
     * the toast called from onCreate.
     */
    private Context appContext;

    static final int MSG_REGISTER_CLIENT = 1; //Registers a client, the ReplyTo field of the message contains the Messenger of the client, that will need to receive messages from the service
    static final int MSG_UNREGISTER_CLIENT = 2;//Unregister a client, the ReplyTo field of the message contains the Messenger of the client, that does not want to receive any more messages from the service.
    static final int MSG_SET_VALUE = 3;
    static final int MSG_NMEA_DATA = 4;
    static final int MSG_STATUS = 5;
    static final int MSG_GPS_NMEA_DATA = 6;
    static final int MSG_STOP_INTERNAL_GPS = 7;
    static final int MSG_RUN_TEST = 8;
    static final int MSG_IREGATTA_STATUS = 100;
    ArrayList<Messenger> mClients = new ArrayList<Messenger>(); // Keeps track of all current registered clients.
    int mValue = 0; // Holds last value set by a client.
    /**
     * The handler is built while the service is constructed, so client messages are handled on
     * that thread's looper, the main thread for a service.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler()); // Target we publish for clients to send messages to IncomingHandler.

    public BluetoothGpsService() {
    }

    public void onCreate() {
        super.onCreate();
        isRunning = true;
        showToast("NMEA track recording... on");

        // The three feature flags are read once here; onStart later uses hasGPS to decide whether
        // the internal GPS can be started at all.
        PackageManager pm = getPackageManager();
        hasGPS = pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        hasBluetooth = pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
        hasInternet = pm.hasSystemFeature(PackageManager.FEATURE_WIFI);
        mNotificationManager = (android.app.NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    }

    @Override
    public void onStart(Intent intent, int startId) {

        // Both the Bluetooth start and the plain GPS start bring up the internal GPS first, but
        // only once, while mlocManager is still null.
        if (ACTION_START_BLUETOOTH_PROVIDER.equals(intent.getAction()) || ACTION_START_GPS_PROVIDER.equals(intent.getAction())) {
            if(hasGPS) {
                if (mlocManager == null) {
                    // Without fine location permission this returns from onStart itself, so a
                    // Bluetooth start intent then connects nothing either.
                    if (ActivityCompat.checkSelfPermission(BluetoothGpsService.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    mlocListener = new MyLocationListener();
                    // While mlocManager is set, mlocListener is registered, so onDestroy and
                    // MSG_STOP_INTERNAL_GPS remove it.
                    GPSon = true;
                    ARegattaActivity.setInputStatus("(Internal)");
                    // Minimum time 0 and minimum distance 0 ask for every fix the GPS provider
                    // produces.
                    mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mlocListener);
                    showToast("Internal GPS Started!");
                } else {
                    GPSon = false;
                }
            }
        }
        if (ACTION_START_BLUETOOTH_PROVIDER.equals(intent.getAction())) {
            // Reads the extra with no null check, so these Bluetooth actions need an extras
            // bundle. An address that BluetoothAdapter rejects stops the service.
            String deviceAddress = intent.getExtras().getString("deviceaddress");

            if (gpsManager == null) {
                if (BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
                    // The retry count is passed to the manager; the enable argument differs by
                    // action: 0 here, 1 for CUPS and 2 for RECON.
                    int maxConRetries = 30;
                    gpsManager = new BlueetoothGpsManager(this, deviceAddress, maxConRetries, new OnGpsManagerListener());
                    boolean result = gpsManager.enable(0);
                    // Registered even when enable returns false. In that case stopSelf leads to
                    // onDestroy, which removes this listener and disables the manager again.
                    gpsManager.addNmeaListener(this);
                    if (result) {
                        NotificationTitle = getString(R.string.foreground_service_started_notification_title);
                        NotificationText = getString(R.string.foreground_gps_provider_started_notification);
                        showNotification();

                    } else {
                        stopSelf();
                    }
                } else {
                    stopSelf();
                }
            } else {
                showToast(getString(R.string.msg_gps_provider_started));
            }
        }
        if (ACTION_START_BLUETOOTH_CUPS.equals(intent.getAction())) {
            String deviceAddress = intent.getExtras().getString("deviceaddress");

            if (gpsManager == null) {
                if (BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
                    int maxConRetries = 30;
                    gpsManager = new BlueetoothGpsManager(this, deviceAddress, maxConRetries, new OnGpsManagerListener());
                    boolean result = gpsManager.enable(1);
                    gpsManager.addNmeaListener(this);
                    if (result) {
                        showToast("Action start bluetooth CUPS");
                        NotificationTitle = getString(R.string.foreground_service_started_notification_title);
                        NotificationText = getString(R.string.foreground_gps_provider_started_notification);
                        showNotification();

                    } else {
                        stopSelf();
                    }
                } else {
                    stopSelf();
                }
            } else {
                showToast("Bluetooth NMEA is already on.");
            }
        }

        if (ACTION_START_BLUETOOTH_RECON.equals(intent.getAction())) {
            String deviceAddress = intent.getExtras().getString("deviceaddress");

            if (gpsManager == null) {
                if (BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
                    int maxConRetries = 30;
                    gpsManager = new BlueetoothGpsManager(this, deviceAddress, maxConRetries, new OnGpsManagerListener());
                    boolean result = gpsManager.enable(2);
                    gpsManager.addNmeaListener(this);
                    if (result) {
                        Intent myIntent = new Intent(this, ARegattaActivity.class);
                        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,

                                myIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
                        NotificationTitle = getString(R.string.foreground_service_started_notification_title);
                        NotificationText = getString(R.string.foreground_gps_provider_started_notification);
                        showNotification();

                    } else {
                        stopSelf();
                    }
                } else {
                    stopSelf();
                }
            } else {
                showToast(getString(R.string.msg_gps_provider_started));
            }
        }

        // Handles only the notification for a GPS start. The listener itself was registered by the
        // first block of this method, so mlocManager is non-null here only if that succeeded on
        // this call or an earlier one.
        if (ACTION_START_GPS_PROVIDER.equals(intent.getAction())) {

            if(hasGPS) {
                if (mlocManager != null) {
                    toast = Toast.makeText(getApplicationContext(), getString(R.string.foreground_gps_provider_started_notification) + " (" + System.currentTimeMillis() + ")", Toast.LENGTH_LONG);
                    NotificationTitle = getString(R.string.foreground_service_started_notification_title);
                    // The notification text ends with the current time in milliseconds, so each
                    // repeated start produces visibly different text.
                    NotificationText = getString(R.string.foreground_gps_provider_started_notification) + " (" + System.currentTimeMillis() + ")";
                    showNotification();

                } else {
                    GPSon = false;
                }
            } else {
                GPSon = false;
            }
        }

        // stopSelf only asks the system to stop; onDestroy, which releases the GPS and Bluetooth
        // sources, runs afterwards. The notifications are removed right away.
        if (ACTION_STOP_GPS_PROVIDER.equals(intent.getAction())) {
            stopSelf();
            cancelNotification();
        }
    }

    /**
     * Posts to the main looper so the toast can be shown from any thread, for example the
     * Bluetooth manager's callbacks.
     */
    void showToast(final String toastMessage)
    {
        if(appContext != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, toastMessage, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void showNotification() {
        if (mNotificationManager != null) {
            if (NotificationText != null) {
                // A missing title falls back to a fixed one, but a missing text means no
                // notification is posted at all.
                if(NotificationTitle == null) NotificationTitle = "iRegatta Bluetooth/GPS Service";

                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(getBaseContext())
                                .setSmallIcon(R.drawable.ic_stat_name)
                                .setContentTitle(NotificationTitle)
                                .setContentText(NotificationText)
                                .setAutoCancel(true);
                // Auto-cancel removes the notification when the user taps it.
                mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            }
        }
    }

    /**
     * cancelAll removes every notification this app has posted, not just NOTIFICATION_ID.
     */
    public void cancelNotification() {
        if (mNotificationManager != null) {
            stopForeground(false);
            mNotificationManager.cancelAll();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags,  int startId) {
        appContext = this.getBaseContext();
        onStart(intent, startId);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        isRunning = false;

        // The field is cleared before the manager is disabled, so nothing started later in this
        // method can reach a half-stopped manager through gpsManager.
        final BlueetoothGpsManager manager = gpsManager;
        gpsManager = null;
        if (manager != null) {
            // A non-zero disable reason is used as a string resource id and put into the problem
            // message; zero gives the plain stopped message.
            if (manager.getDisableReason() != 0) {
                toast = Toast.makeText(getApplicationContext(), getString(R.string.msg_gps_provider_stopped_by_problem, getString(manager.getDisableReason())), Toast.LENGTH_SHORT);
            } else {
                toast = Toast.makeText(getApplicationContext(), getString(R.string.msg_gps_provider_stopped), Toast.LENGTH_SHORT);
            }
            toast.show();
            manager.removeNmeaListener(this);
            manager.disable();
        }

        if(mlocManager != null) {
            GPSon = false;
            // The updates are removed only if fine or coarse location permission is still granted.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mlocManager.removeUpdates(mlocListener);
        }
        super.onDestroy();
    }

    /**
     * Receives connection status text from the Bluetooth manager. It keeps the latest text in
     * btStatus so a later MSG_STATUS request can resend it, then pushes it to the clients right
     * away.
     */
    private class OnGpsManagerListener implements BlueetoothGpsManager.GpsManagerListener {

        @Override
        public void statusText(String StatusMessage) {
            btStatus = StatusMessage;

            // Goes backwards so that removing a dead client at index i does not shift the clients
            // not yet visited.
            for (int i=mClients.size()-1; i>=0; i--) {
                try {
                    mClients.get(i).send(Message.obtain(null,
                            MSG_STATUS, btStatus));
                } catch (RemoteException e) {
                    mClients.remove(i);
                }
            }

        }

    }

    /**
     * Each MSG_RUN_TEST starts a new replay task. The replay ends when the log runs out or
     * isRunning turns false.
     */
    private void testRead () {
        testReadTask = new TestReadTask();
        testReadTask.execute();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding takes the same start path as a start command; an intent with no action matches
        // no branch. The binder returned is the messenger that clients send their commands to.
        onStart(intent, 0);
        return mMessenger.getBinder();
    }

    @Override
    public void onNmeaReceived(long timestamp, String nmea) {
        //We got NMEA data, so publish it to clients
        for (int i=mClients.size()-1; i>=0; i--) {
            try {
                mClients.get(i).send(Message.obtain(null,
                        MSG_NMEA_DATA, nmea));
            } catch (RemoteException e) {
                // The client is dead.  Remove it from the list;
                // we are going through the list from back to front
                // so this is safe to do inside the loop.
                mClients.remove(i);
            }
        }
    }

    /**
     * Handler of incoming messages from clients.
     */
    @SuppressLint("HandlerLeak")
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    // Registering the same messenger twice adds it twice, so it then receives
                    // every broadcast twice.
                    mClients.add(msg.replyTo);
                    break;
                case MSG_UNREGISTER_CLIENT:
                    // Every registered client, including the one leaving, first gets
                    // MSG_UNREGISTER_CLIENT with the last value in arg1.
                    for (int i=mClients.size()-1; i>=0; i--) {
                        try {
                            mClients.get(i).send(Message.obtain(null,
                                    MSG_UNREGISTER_CLIENT, mValue, 0));
                        } catch (RemoteException e) {
                            // The client is dead.  Remove it from the list;
                            // we are going through the list from back to front
                            // so this is safe to do inside the loop.
                            mClients.remove(i);
                        }
                    }
                    // Removes only the first matching entry. This also clears the service's
                    // notifications, even if other clients are still registered.
                    mClients.remove(msg.replyTo);
                    cancelNotification();
                    break;
                case MSG_SET_VALUE:
                    // The value in arg1 is kept and echoed to all clients, the sender included.
                    mValue = msg.arg1;

                    for (int i=mClients.size()-1; i>=0; i--) {
                        try {
                            mClients.get(i).send(Message.obtain(null,
                                    MSG_SET_VALUE, mValue, 0));
                        } catch (RemoteException e) {
                            // The client is dead.  Remove it from the list;
                            // we are going through the list from back to front
                            // so this is safe to do inside the loop.
                            mClients.remove(i);
                        }
                    }
                    break;
                case MSG_STATUS:

                    // Sends the last status text from the Bluetooth manager again; it is null if
                    // no status has arrived yet.
                    for (int i=mClients.size()-1; i>=0; i--) {
                        try {
                            mClients.get(i).send(Message.obtain(null,
                                    MSG_STATUS, btStatus));
                        } catch (RemoteException e) {
                            // The client is dead.  Remove it from the list;
                            // we are going through the list from back to front
                            // so this is safe to do inside the loop.
                            mClients.remove(i);
                        }
                    }
                    break;
                case MSG_RUN_TEST:
                    testRead();
                    break;
                case MSG_STOP_INTERNAL_GPS:
                    if(mlocManager != null) {
                        GPSon = false;
                        // Stops the internal GPS only with fine location permission granted.
                        // Setting mlocManager to null lets a later start intent register the GPS
                        // again.
                        if (ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            mlocManager.removeUpdates(mlocListener);
                            mlocManager = null;
                            showToast("Internal GPS Stopped!");
                        }
                    }
                    break;
                case MSG_IREGATTA_STATUS:
                    // Does nothing while no Bluetooth manager is running; otherwise the literal
                    // text is handed to the manager's command method.
                    if(gpsManager != null) {
                        gpsManager.sendPackagedNmeaCommand("Test");
                        showToast("in MSG_IREGATTA_STATUS");
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Replays a stored NMEA log to the clients as if it came from a live source, one line every
     * 100 ms, so a 600-line log takes about a minute.
     */
    public class TestReadTask extends AsyncTask<Void, byte[], Boolean> {

        @Override
        protected void onPreExecute () {
            //Set up anything that needs to be done before executing, if needed
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            boolean permissonwritegranded = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            boolean permissonreadgranded = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

            // Needs both read and write storage permission; without them the task ends at once.
            if (permissonwritegranded & permissonreadgranded) {
                try {
                    File f = new File((Environment.getExternalStorageDirectory() + "/iRegatta/nmea.log"));
                    // A directory at the log path is deleted, if it can be, so that an empty file
                    // can be created in its place.
                    if (f.exists() && f.isDirectory()) {
                        f.delete();
                    }

                    // Creating a missing file and its folder means a first run replays nothing,
                    // not that it fails.
                    if (f.exists() == false) {
                        new File(Environment.getExternalStorageDirectory() + "/iRegatta").mkdirs();
                        f.createNewFile();
                    }


                    FileInputStream fileIS = new FileInputStream(f);
                    BufferedReader buf = new BufferedReader(new InputStreamReader(fileIS));
                    String readString = new String();

                    // Replay the log line by line to the clients while the service runs
                    while ((readString = buf.readLine()) != null && isRunning) {
                        // onProgressUpdate appends the CRLF that readLine stripped.
                        publishProgress(readString.getBytes());
                        try {
                            // The pause sets the replay rate; an interrupt only skips the rest of
                            // that pause.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    fileIS.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Both paths return false, so onPostExecute never takes its branch.
                return false;
            }
            return false;
        }

        /**
         * Runs on the main thread. Each line goes out as MSG_NMEA_DATA in the same form that
         * onNmeaReceived uses.
         */
        protected void onProgressUpdate (byte[]...values) {
            if(values.length>0) {
                for (int i = mClients.size() - 1; i >= 0; i--) {
                    try {
                        mClients.get(i).send(Message.obtain(null,
                                MSG_NMEA_DATA, new String(values[0]) + "\r\n"));
                    } catch (RemoteException e) {
                        // The client is dead.  Remove it from the list;
                        // we are going through the list from back to front
                        // so this is safe to do inside the loop.
                        mClients.remove(i);
                    }
                }
            }
        }

        protected void onCancelled () {
        }

        protected void onPostExecute (Boolean result) {
            if(result) {

            }
        }
    }

    /**
     * Turns each internal GPS fix into a LocationUpdate and sends it to all clients. It keeps the
     * previous fix so it can report the distance covered since then.
     */
    public class MyLocationListener implements LocationListener
    {
        Location oldLoc;
        /**
         * Becomes true at the first fix that carries a speed. Until then the distance in every
         * update stays 0.
         */
        boolean firstSpeed = false;

        @Override
        public void onLocationChanged(Location loc) {
            if(gotInternalNMEA==false) {

            }
            // -1 marks a value the fix does not carry; distance starts at 0.
            float DeviceSpeed = -1;
            float DeviceHeading = -1;
            float DistanceSinceLast = 0;
            float Accuracy = -1;

            if(loc.hasAccuracy()) {
                Accuracy = loc.getAccuracy();
            }
            if(loc.hasSpeed()) {
                if(!firstSpeed) {
                    firstSpeed = true;
                    // On the first fix with a speed, oldLoc is that same fix, so its distance is
                    // 0. For example, fix A with speed gives 0, and a later fix B 12 m away gives
                    // 12.
                    oldLoc = loc;
                }
                DeviceSpeed = loc.getSpeed();
            }
            if(loc.hasBearing()) {
                DeviceHeading = loc.getBearing();
            }
            if(firstSpeed) {
                DistanceSinceLast = loc.distanceTo(oldLoc);
            }
            // The arguments are longitude first, then latitude. The fix time fills both timestamp
            // fields, and the computed heading is always 0.
            LocationUpdate locUpd = new LocationUpdate((float) loc.getLongitude(), (float) loc.getLatitude(), Accuracy, DeviceSpeed, DeviceHeading, loc.getTime(), loc.getTime(), DistanceSinceLast, 0);

            for (int i = mClients.size() - 1; i >= 0; i--) {
                try {
                    mClients.get(i).send(Message.obtain(null,
                            MSG_GPS_NMEA_DATA, locUpd));
                } catch (RemoteException e) {
                    // The client is dead.  Remove it from the list;
                    // we are going through the list from back to front
                    // so this is safe to do inside the loop.
                    mClients.remove(i);
                }
            }



            // Updated after every fix, even one without a speed, so the next distance is always
            // measured from the fix just before it.
            oldLoc = loc;
        }



        @Override
        public void onProviderDisabled(String provider){
            Toast.makeText( getApplicationContext(),
                    "GPS Disabled",
                    Toast.LENGTH_SHORT ).show();
            // The listener stays registered, and onDestroy still removes it.
            GPSon = false;
        }
        @Override
        public void onProviderEnabled(String provider){
            Toast.makeText( getApplicationContext(),
                    "GPS Enabled",
                    Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras){

        }
    }
}
