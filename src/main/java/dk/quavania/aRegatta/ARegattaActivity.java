package dk.quavania.aRegatta;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The main screen: a Pager of pages (race, wind, start, waypoint, statistics, nmea, ais, help) with
 * the lock slider. It starts the sub-screens, keeps the remembered state and talks to
 * BluetoothGpsService. Its statics are shared with the service and the import/export screen.
 */
public class ARegattaActivity extends FragmentActivity implements raceView.BigListener, windView.WindViewListener,
		startView.StartViewListener, statisticsView.StatisticsViewListener, waypointView.WaypointViewListener,
		aisView.AisViewListener, nmeaView.NmeaListener, helpView.HelpViewListener, lockWidget.lockListener,
		OnPageChangeListener {

	// The build's name, shown by helpView in a format string, so it holds no '%'
	public static String IREGATTA_TYPE = "aRegatta Free";
	// Folder on external storage that importExportView and BluetoothGpsService use
	static final String APP_FOLDER = "iRegatta";

	// Request codes of the sub-screens
	static final int ACTIVITY_WAYPOINT_LIST = 0;
	static final int ACTIVITY_DISTANCE_BEARING = 3;
	static final int ACTIVITY_STARBOARD_WAYPOINT = 4;
	static final int ACTIVITY_PORT_WAYPOINT = 5;
	static final int ACTIVITY_PREFERENCES = 20;
	static final int ACTIVITY_SHOP = 21;
	static final int ACTIVITY_TRACK_LIST = 30;
	static final int ACTIVITY_MAP_WEATHER = 131;
	static final int ACTIVITY_SHOW_INFO = 3000;
	static final int ACTIVITY_SELECT_TIME = 2218;
	static final int ACTIVITY_FILE_LIST = 10;
	static final int ACTIVITY_BTLE_LIST = 10234;

	private static String inputStatusText = "";
	private static TextView inputStatusView = null;

	SharedPreferences sharedPref;
	Pager pager;
	lockWidget lock;
	raceView race;
	windView wind;
	startView start;
	waypointView wp;
	statisticsView stats;
	nmeaView nmea;
	aisView ais;
	helpView help;
	int pageWidth = 0, pageHeight = 0;

	// Preferences
	int displayColor, barColor, speedUnit, nmeaInput;
	String bluetoothDevice;
	// Upgrades bought in the shop
	boolean basicUpgrade, nmeaUpgrade, aisUpgrade, analysisUpgrade, sailplanUpgrade;
	// Remembered state
	boolean locked, showMap, mapCenter, showStartline, liveTracking, prefSailplan, showSpeedVmg, pebbleOn, btleOn;
	int mapType, windRow, waypointRow, nmeaRow;
	// Manual wind and current from the wind page
	int windDirection, tackAngle, jibeAngle, windSpeed;
	boolean currentDetect;
	int currentDirection;
	float currentSpeed;
	ArrayList<Leg> legs = new ArrayList<Leg>();
	// The stored polar: [TWS 1..40 knots][TWA 0..359], boat speed in m/s
	float[][] polar = new float[40][360];

	// Live values, filled by the data engine: position in degrees, speeds in m/s, angles in
	// degrees true (twa and awa -180..180, positive to starboard); -1 where not known
	float latitude = 0, longitude = 0;
	float sog = 0, cog = 0, heading = -1, stw = -1;
	float twd = 0, tws = 0, twa = 0, awa = 0, aws = 0;
	long fixTime = 0;

	Messenger mService = null;
	boolean isBound = false;
	final Messenger mMessenger = new Messenger(new IncomingHandler());

	// Shows the input source status in the race page's status line; callable before the page exists
	public static void setInputStatus(String status) {
		inputStatusText = status;
		if (inputStatusView != null) inputStatusView.setText(status == null ? "" : status);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		PreferenceManager.setDefaultValues(this, R.xml.aregatta_preferences, false);
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		readPreferences();
		readUpgrades();
		readState();
		readPolar();
		twd = windDirection;
		// The wind page keeps the manual wind speed in knots while the engine works in m/s, so 10
		// kn becomes 10 / 1.943844 = 5.14 m/s.
		tws = windSpeed / 1.943844f;

		String[] permissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
		for (String permission : permissions) {
			// If any one permission is missing, all four are requested together in a single
			// request, and the loop stops after that one request.
			if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, permissions, 1);
				break;
			}
		}

		RelativeLayout root = new RelativeLayout(this);
		pager = new Pager(this);
		root.addView(pager, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		lock = new lockWidget(this);
		root.addView(lock);
		setContentView(root);

		// The listeners' state exists before the pages, since some pages call them while being built
		race = new raceView(this, this);
		inputStatusView = race.inputStatus;
		// This replays a status that the service sent before the race page and its status line
		// existed.
		setInputStatus(inputStatusText);
		wind = new windView(this, this);
		start = new startView(this, this);
		wp = new waypointView(this, this);
		stats = new statisticsView(this, this);
		nmea = new nmeaView(this, this);
		ais = new aisView(this, this);
		ais.setZoomLevel(sharedPref.getInt("aisZoom", 50));
		help = new helpView(this, this);
		pager.addView(race);
		pager.addView(wind);
		pager.addView(start);
		pager.addView(wp);
		pager.addView(stats);
		addUpgradePages();
		pager.addView(help);
		pager.addOnPageChangeListener(this);
		help.setPebbleOnOff(pebbleOn);
		help.setBtleOnOff(btleOn);
		showLicenseStatus();
		readNavigation();

		lock.setLockListener(this);
		lock.setLockState(locked);
		setSize(0);

		pager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Global layout fires on every layout pass, so the pages are only resized when the
				// pager's size has really changed.
				if (pager.getWidth() != pageWidth || pager.getHeight() != pageHeight) {
					pageWidth = pager.getWidth();
					pageHeight = pager.getHeight();
					setPageSizes();
				}
			}
		});
		pager.setCurrentPage(sharedPref.getInt("page", 0));

		startEngine();
		startInput();
	}

	@Override
	protected void onDestroy() {
		// Pending countdown and track ticks are removed so that they don't run against a destroyed
		// activity.
		timer.removeCallbacksAndMessages(null);
		stopWifi();
		unbindInput();
		// The static is cleared only if it still points at this activity's view, because a newer
		// activity may already have replaced it.
		if (inputStatusView == race.inputStatus) inputStatusView = null;
		super.onDestroy();
	}

	// NMEA and AIS pages are there only when their upgrade is bought; they sit before the help page
	private void addUpgradePages() {
		// The upgrade pages go just before help. While help isn't added yet, they go at the end.
		int index = pager.indexOfChild(help) < 0 ? pager.getChildCount() : pager.indexOfChild(help);
		// The parent check stops a page from being added twice when this runs again after a
		// purchase.
		if (nmeaUpgrade && nmea.getParent() == null) pager.addView(nmea, index++);
		if (aisUpgrade && ais.getParent() == null) pager.addView(ais, index);
	}

	private void setPageSizes() {
		if (pageWidth == 0) return;
		race.setPageSize(pageWidth, pageHeight);
		race.updateMapSettings();
		wind.setPageSize(pageWidth, pageHeight);
		start.setPageSize(pageWidth, pageHeight);
		wp.setPageSize(pageWidth, pageHeight);
		stats.setPageSize(pageWidth, pageHeight);
		nmea.setPageSize(pageWidth, pageHeight);
		ais.setPageSize(pageWidth, pageHeight);
		help.setPageSize(pageWidth, pageHeight);
		setDisplayColors();
		setSize(0);
		// The rows can only be scrolled to once the pages have their height
		pager.post(new Runnable() {
			public void run() {
				wind.setCurrentPage(windRow);
				wp.setCurrentPage(waypointRow);
				nmea.setCurrentPage(nmeaRow);
				// the remembered sail-plan panel opens through its own button
				if (prefSailplan && sailplanUpgrade && race.sailplanLayout.getVisibility() != View.VISIBLE) {
					prefSailplan = false;
					race.sailplanButton.performClick();
				}
			}
		});
	}

	private void setDisplayColors() {
		int[] backgrounds = { R.color.backgroundColor, R.color.backgroundColorBlack, R.color.backgroundColorNight };
		((View) pager.getParent()).setBackgroundColor(getResources().getColor(backgrounds[displayColor]));
		race.setDisplayColor(displayColor, barColor);
		wind.setDisplayColor(displayColor);
		start.setDisplayColor(displayColor);
		wp.setDisplayColor(displayColor);
		stats.setDisplayColor(displayColor);
		nmea.setDisplayColor(displayColor);
		ais.setDisplayColor(displayColor);
		help.setDisplayColor(displayColor);
		lock.setDisplayColor(displayColor);
		wp.reReadAdapter();
		refreshPolar();
	}

	private int prefInt(String key, int defaultValue) {
		try {
			// A missing key gives getString null, and Integer.parseInt(null) throws
			// NumberFormatException, so both a missing value and an unparsable one give the
			// default.
			return Integer.parseInt(sharedPref.getString(key, null));
		} catch (NumberFormatException nfe) {
			return defaultValue;
		}
	}

	private void readPreferences() {
		displayColor = prefInt("pref_display_colors", 0);
		barColor = prefInt("pref_bar_colors", 0);
		speedUnit = prefInt("pref_speed_units", 0);
		nmeaInput = prefInt("pref_nmea_input", 0);
		bluetoothDevice = sharedPref.getString("pref_bluetooth_device_key", null);
		readEngine();
	}

	private void readUpgrades() {
		dataHelper dh = new dataHelper(this);
		basicUpgrade = (Boolean) dh.getCode("basicUpgrade", false);
		nmeaUpgrade = (Boolean) dh.getCode("nmeaUpgrade", false);
		aisUpgrade = (Boolean) dh.getCode("aisUpgrade", false);
		analysisUpgrade = (Boolean) dh.getCode("analysisUpgrade", false);
		sailplanUpgrade = (Boolean) dh.getCode("sailplanUpgrade", false);
		dh.close();
	}

	private void readState() {
		locked = sharedPref.getBoolean("locked", false);
		showMap = sharedPref.getBoolean("showMap", false);
		mapCenter = sharedPref.getBoolean("mapCenter", true);
		showStartline = sharedPref.getBoolean("showStartline", false);
		liveTracking = sharedPref.getBoolean("liveTracking", false);
		prefSailplan = sharedPref.getBoolean("prefSailplan", false);
		showSpeedVmg = sharedPref.getBoolean("showSpeedVmg", true);
		pebbleOn = sharedPref.getBoolean("pebbleOn", false);
		mapType = sharedPref.getInt("mapType", 0);
		windRow = sharedPref.getInt("windRow", 0);
		waypointRow = sharedPref.getInt("waypointRow", 0);
		nmeaRow = sharedPref.getInt("nmeaRow", 0);
		windDirection = sharedPref.getInt("windDirection", 0);
		tackAngle = sharedPref.getInt("tackAngle", 90);
		jibeAngle = sharedPref.getInt("jibeAngle", 90);
		windSpeed = sharedPref.getInt("windSpeed", 10);
		currentDetect = sharedPref.getBoolean("currentDetect", false);
		currentDirection = sharedPref.getInt("currentDirection", 0);
		currentSpeed = sharedPref.getFloat("currentSpeed", 0);
	}

	private void saveBoolean(String key, boolean value) {
		sharedPref.edit().putBoolean(key, value).apply();
	}

	private void saveInt(String key, int value) {
		sharedPref.edit().putInt(key, value).apply();
	}

	private void showLicenseStatus() {
		String bought = "";
		if (basicUpgrade) bought += ", Basic";
		if (nmeaUpgrade) bought += ", NMEA";
		if (aisUpgrade) bought += ", AIS";
		if (analysisUpgrade) bought += ", Race Analysis";
		if (sailplanUpgrade) bought += ", Sailplan";
		// substring(2) drops the leading ", " of the first upgrade name.
		help.licenseStatus.setText(bought.length() == 0 ? "No upgrades bought." : "Upgrades bought: " + bought.substring(2));
	}

	// ------------------------------------------------------------------------------------------
	// Input: BluetoothGpsService
	// ------------------------------------------------------------------------------------------

	private void startInput() {
		Intent intent = new Intent(this, BluetoothGpsService.class);
		// Bluetooth input is used only when it is chosen, the NMEA upgrade is bought and a device
		// is set. Anything else falls back to the internal GPS.
		if (nmeaInput == 1 && nmeaUpgrade && bluetoothDevice != null) {
			intent.setAction(BluetoothGpsService.ACTION_START_BLUETOOTH_PROVIDER);
			intent.putExtra("deviceaddress", bluetoothDevice);
		} else {
			intent.setAction(BluetoothGpsService.ACTION_START_GPS_PROVIDER);
		}
		startService(intent);
		// The service is started on every call but bound only once.
		if (!isBound) {
			isBound = bindService(new Intent(this, BluetoothGpsService.class), mConnection, Context.BIND_AUTO_CREATE);
		}
		startWifi();
	}

	// The service is unbound first, so that stopping it ends it and its connection
	private void stopInput() {
		unbindInput();
		stopService(new Intent(this, BluetoothGpsService.class));
		stopWifi();
	}

	private void unbindInput() {
		if (!isBound) return;
		if (mService != null) try {
			Message msg = Message.obtain(null, BluetoothGpsService.MSG_UNREGISTER_CLIENT);
			msg.replyTo = mMessenger;
			mService.send(msg);
		} catch (RemoteException e) {
		}
		unbindService(mConnection);
		isBound = false;
	}

	private final ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = new Messenger(service);
			try {
				Message msg = Message.obtain(null, BluetoothGpsService.MSG_REGISTER_CLIENT);
				msg.replyTo = mMessenger;
				mService.send(msg);
				// the status the service keeps, e.g. of a connection made before this registered
				mService.send(Message.obtain(null, BluetoothGpsService.MSG_STATUS));
			} catch (RemoteException e) {
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};

	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BluetoothGpsService.MSG_STATUS:
				if (msg.obj != null) setInputStatus((String) msg.obj);
				break;
			case BluetoothGpsService.MSG_GPS_NMEA_DATA:
				// Once RMC sentences have given a position, the internal GPS fixes are ignored so
				// that the two sources don't alternate.
				if (nmeaPosition) break;
				LocationUpdate location = (LocationUpdate) msg.obj;
				setPosition(location.latitude, location.longitude);
				fixTime = location.timestampSince1970;
				gpsFix(location);
				updateValues();
				break;
			case BluetoothGpsService.MSG_NMEA_DATA:
				parseNmea((String) msg.obj);
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	// Every sentence from any input comes here, one or more lines at a time. A sentence whose
	// checksum is given and wrong is dropped; the others go to the parsers by their type.
	void parseNmea(String data) {
		// A sentence becomes a field list split at every comma, with limit -1. The limit keeps
		// empty trailing fields, so an index lookup on an empty field finds "" instead of
		// throwing.
		for (String sentence : data.split("[\r\n]+")) {
			sentence = sentence.trim();
			if (sentence.length() < 7 || !checksumOk(sentence)) continue;
			int star = sentence.indexOf('*');
			String[] fields = (star < 0 ? sentence : sentence.substring(0, star)).split(",", -1);
			// fields[0] must be at least "$ttSSS", where the talker is characters 1-2 and the type
			// is the rest. For example, "$GPRMC" gives talker "GP" and type "RMC".
			if (fields[0].length() < 6) continue;
			String talker = fields[0].substring(1, 3);
			String type = fields[0].substring(3);
			// A leading '!' marks an encapsulated AIS sentence. Everything else is treated as
			// instrument or plotter data.
			if (sentence.charAt(0) == '!') parseAis(type, fields);
			else {
				parseInstruments(talker, type, fields);
				parseRoutes(type, fields);
			}
		}
		updateValues();
	}

	/**
	 * The checksum is the XOR of every character between the leading '$' or '!' and the '*',
	 * compared with the hex digits after the '*'. A sentence with no '*' is accepted unchecked.
	 */
	static boolean checksumOk(String sentence) {
		int star = sentence.indexOf('*');
		if (star < 0) return true;
		int sum = 0;
		for (int i = 1; i < star; i++) sum ^= sentence.charAt(i);
		try {
			return Integer.parseInt(sentence.substring(star + 1).trim(), 16) == sum;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	// Called after each fix or sentences have been taken in: the values are worked out and shown
	void updateValues() {
		updateInstruments();
		updateNavigation();
		updatePolarAndSailplan();
		updateAis();
	}

	// Every fix sets the live position that other screens read from the application
	void setPosition(float lat, float lon) {
		latitude = lat;
		longitude = lon;
		((ARegattaApp) getApplicationContext()).setPosition(lat, lon);
	}

	// ------------------------------------------------------------------------------------------
	// Sub-screens
	// ------------------------------------------------------------------------------------------

	private Intent subScreen(Class<?> activity) {
		Intent intent = new Intent(this, activity);
		intent.putExtra("width", pageWidth);
		intent.putExtra("height", pageHeight);
		intent.putExtra("displayColor", displayColor);
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ACTIVITY_PREFERENCES:
			int oldInput = nmeaInput;
			String oldDevice = bluetoothDevice;
			readPreferences();
			setDisplayColors();
			// Input is restarted only when the input type changes or a different device is chosen.
			// Clearing the device doesn't restart it.
			if (oldInput != nmeaInput || (bluetoothDevice != null && !bluetoothDevice.equals(oldDevice))) {
				stopInput();
				startInput();
			} else {
				// a new WiFi address or port
				stopWifi();
				startWifi();
			}
			break;
		case ACTIVITY_SHOP:
			boolean hadNmea = nmeaUpgrade;
			readUpgrades();
			// the bought NMEA upgrade opens the Bluetooth and WiFi inputs
			if (nmeaUpgrade != hadNmea) {
				stopInput();
				startInput();
			}
			addUpgradePages();
			// After the shop, the pager shows the help page, which holds the licence status.
			pager.setCurrentPage(pager.indexOfChild(help));
			showLicenseStatus();
			setPageSizes();
			break;
		case ACTIVITY_FILE_LIST:
			readPolar();
			refreshPolar();
			break;
		case ACTIVITY_WAYPOINT_LIST:
		case ACTIVITY_DISTANCE_BEARING:
		case ACTIVITY_STARBOARD_WAYPOINT:
		case ACTIVITY_PORT_WAYPOINT:
		case ACTIVITY_SELECT_TIME:
			if (resultCode == RESULT_OK && data != null) navigationResult(requestCode, data);
			break;
		case ACTIVITY_BTLE_LIST:
			if (resultCode == RESULT_OK && data != null) {
				Intent intent = new Intent(this, BluetoothGpsService.class);
				intent.setAction(BluetoothGpsService.ACTION_START_BLUETOOTH_CUPS);
				intent.putExtra("deviceaddress", data.getStringExtra("DEVICE_ADDRESS"));
				startService(intent);
				btleOn = true;
				help.setBtleOnOff(btleOn);
			}
			break;
		}
	}

	// helpView
	public void preferencesPressed() {
		startActivityForResult(new Intent(this, aRegattaPreferences.class), ACTIVITY_PREFERENCES);
	}

	public void shopPressed() {
		startActivityForResult(subScreen(shopView.class), ACTIVITY_SHOP);
	}

	public void infoPressed() {
		startActivityForResult(subScreen(historyActivity.class).setAction(historyActivity.ACTIVITY_SHOW_INFO), ACTIVITY_SHOW_INFO);
	}

	// The app has no Pebble code: the button only toggles and remembers its state
	public void pebblePressed() {
		pebbleOn = !pebbleOn;
		saveBoolean("pebbleOn", pebbleOn);
		help.setPebbleOnOff(pebbleOn);
	}

	public void pebbleLongPressed() {
	}

	public void btlePressed() {
		if (btleOn) {
			btleOn = false;
			help.setBtleOnOff(btleOn);
			stopInput();
			startInput();
		} else {
			startActivityForResult(subScreen(selectBTLEActivity.class), ACTIVITY_BTLE_LIST);
		}
	}

	public String getVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	// statisticsView
	public void resetPressed() {
		tripLog = 0;
		maxSpeed = 0;
		sharedPref.edit().putFloat("tripLog", 0).putFloat("maxSpeed", 0).apply();
		showStatistics();
	}

	public void resetPolarPressed() {
		new AlertDialog.Builder(this)
			.setTitle("Reset polar")
			.setMessage("Clear the stored polar?")
			.setPositiveButton("Reset", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// An empty sail-plan name is stored along with the cleared polar.
					polar = new float[40][360];
					storePolar("");
				}
			})
			.setNegativeButton("Cancel", null)
			.show();
	}

	public void manipulatePolarPressed() {
		mirrorPolar(polar);
		smoothPolar(polar);
		storePolar(currentSailplan);
	}

	public void importExportPressed() {
		startActivityForResult(subScreen(importExportView.class), ACTIVITY_FILE_LIST);
	}

	public void updatePolarPressed() {
		polarLearning = !polarLearning;
		if (polarLearning) stats.setUpdatingOn();
		else stats.setUpdatingOff();
	}

	public void weatherPressed() {
		Intent intent = subScreen(weatherMapActivity.class);
		intent.putExtra("latitude", latitude);
		intent.putExtra("longitude", longitude);
		intent.putExtra("prefSpeedUnit", speedUnit);
		startActivityForResult(intent, ACTIVITY_MAP_WEATHER);
	}

	// waypointView
	public void startNavigationPressed() {
		// This toggles navigation on and off. It can't be switched on while the target has no
		// marks.
		navigating = !navigating && !marks.isEmpty();
		saveNavigation();
		updateNavigation();
	}

	public void distanceBearingPressed() {
		Intent intent = subScreen(distanceBearingActivity.class);
		intent.putExtra("distanceUnits", speedUnit);
		intent.putExtra("waypointFormat", prefInt("pref_waypoint_format", 0));
		intent.putExtra("latitude", latitude);
		intent.putExtra("longitude", longitude);
		intent.putExtra("prefCompass", prefInt("pref_nmea_compass", 0));
		intent.putExtra("prefCompassDeviation", compassDeviation);
		intent.putExtra("showSatelite", mapType);
		for (int i = 0; i < 3; i++) {
			intent.putExtra("buoy" + (i + 1) + "Latitude", buoyLat[i]);
			intent.putExtra("buoy" + (i + 1) + "Longitude", buoyLon[i]);
		}
		intent.putExtra("startingVesselLatitude", starboardLat);
		intent.putExtra("startingVesselLongitude", starboardLon);
		startActivityForResult(intent, ACTIVITY_DISTANCE_BEARING);
	}

	// Both the waypoint page and the AIS page have a list button
	public void listPressed() {
		if (pager.getChildAt(pager.getCurrentPage()) == ais) {
			showAisList();
			return;
		}
		startActivityForResult(waypointList(waypointListView.ACTIVITY_WITH_EDIT_AND_ROUTE), ACTIVITY_WAYPOINT_LIST);
	}

	private Intent waypointList(String action) {
		Intent intent = subScreen(waypointListView.class).setAction(action);
		intent.putExtra("waypointFormat", prefInt("pref_waypoint_format", 0));
		intent.putExtra("latitude", latitude);
		intent.putExtra("longitude", longitude);
		intent.putExtra("showSatelite", mapType);
		return intent;
	}

	public void previousRoutePressed() {
		if (routeIndex > 0) stepMark(-1);
	}

	public void nextRoutePressed() {
		if (routeIndex < marks.size() - 1) stepMark(1);
	}

	private void stepMark(int step) {
		routeIndex += step;
		// -1 can never equal a real TWD, so it forces updateLegs to rebuild the leg list for the
		// new active mark.
		legsTwd = -1;
		saveNavigation();
		updateNavigation();
	}

	public void trackPressed() {
		setTracking(!tracking);
	}

	public void trackLongPressed() {
		Intent intent = subScreen(trackListView.class);
		intent.putExtra("waypointFormat", prefInt("pref_waypoint_format", 0));
		intent.putExtra("prefAnalysisUpgrade", analysisUpgrade ? 1 : 0);
		intent.putExtra("prefSpeedUnit", speedUnit);
		startActivityForResult(intent, ACTIVITY_TRACK_LIST);
	}

	public void waypointRow(int row) {
		waypointRow = row;
		saveInt("waypointRow", row);
	}

	public void buoy1Pressed() {
		buoyPressed(1);
	}

	public void buoy2Pressed() {
		buoyPressed(2);
	}

	public void buoy3Pressed() {
		buoyPressed(3);
	}

	public ArrayList<Leg> legsList() {
		return legs;
	}

	// startView
	public void startPressed() {
		if (countingDown) {
			// A countdown that is already past the gun stops at 0, not at a negative time.
			stoppedLeft = Math.max(0, timeLeft());
			countingDown = false;
			timer.removeCallbacks(countdownTick);
			updateStartPage();
		} else {
			// A stopped countdown resumes with the time it had left. At 0 (after the gun) it
			// restarts at 5 minutes. At -1, gunTime is kept as the chosen time of day.
			if (stoppedLeft >= 0) gunTime = wallTime() + (stoppedLeft > 0 ? stoppedLeft : 300000);
			startCountdown();
		}
	}

	public void timePressed() {
		startActivityForResult(subScreen(timeActivity.class).setAction(timeActivity.ACTIVITY_SELECT_TIME), ACTIVITY_SELECT_TIME);
	}

	public void plusPressed() {
		moveGun(60000);
	}

	public void minusPressed() {
		moveGun(-60000);
	}

	// Rounds the countdown to the nearest minute
	public void syncPressed() {
		long left = timeLeft();
		// This moves the gun by the difference to the nearest whole minute. For example, 4:40 left
		// (280000 ms) rounds to 300000, so the gun moves by +20000 ms.
		moveGun(Math.round(left / 60000.0) * 60000 - left);
	}

	public void starboardPressed() {
		float[] bow = bowPosition();
		setStartLine(bow[0], bow[1], portLat, portLon);
	}

	public void portPressed() {
		float[] bow = bowPosition();
		setStartLine(starboardLat, starboardLon, bow[0], bow[1]);
	}

	public void starboardWaypointPressed() {
		startActivityForResult(waypointList(waypointListView.ACTIVITY_WITHOUT_EDIT_AND_ROUTE), ACTIVITY_STARBOARD_WAYPOINT);
	}

	public void portWaypointPressed() {
		startActivityForResult(waypointList(waypointListView.ACTIVITY_WITHOUT_EDIT_AND_ROUTE), ACTIVITY_PORT_WAYPOINT);
	}

	// windView
	public void windDirectionChanged(int WindDirection, int TackAngle, int JibeAngle, int StarboardTack, int PortTack) {
		windDirection = WindDirection;
		twd = WindDirection;
		tackAngle = TackAngle;
		jibeAngle = JibeAngle;
		sharedPref.edit().putInt("windDirection", windDirection).putInt("tackAngle", tackAngle).putInt("jibeAngle", jibeAngle).apply();
	}

	public void windSpeedChanged(int WindSpeed) {
		windSpeed = WindSpeed;
		tws = WindSpeed / 1.943844f;
		saveInt("windSpeed", windSpeed);
	}

	public boolean getCurrentDetect() {
		return currentDetect;
	}

	public void setCurrentDetect(boolean detect) {
		currentDetect = detect;
		saveBoolean("currentDetect", detect);
	}

	public int getCurrentDirection() {
		return currentDirection;
	}

	public void setCurrentDirection(int direction) {
		currentDirection = direction;
		saveInt("currentDirection", direction);
	}

	public float getCurrentSpeed() {
		return currentSpeed;
	}

	public void setCurrentSpeed(float speed) {
		currentSpeed = speed;
		sharedPref.edit().putFloat("currentSpeed", speed).apply();
	}

	public void windRow(int row) {
		windRow = row;
		saveInt("windRow", row);
	}

	// nmeaView
	public void nmeaRow(int row) {
		nmeaRow = row;
		saveInt("nmeaRow", row);
	}

	// aisView
	public void zoomLevelChanged(float newZoomLevel) {
		// the radar range in nm; the bar position is kept
		ais.aisRadar.setRange(newZoomLevel);
		// The saved value is the zoom bar's position, not the range. For example, 5.0 nm is saved
		// as 49 and 0.1 nm as 0. onCreate passes it back to setZoomLevel.
		saveInt("aisZoom", Math.round(newZoomLevel * 10) - 1);
	}

	// raceView
	public void BigPressed(int number) {
		if (race.Big == number) race.SetBig(false, false, false, false);
		else race.SetBig(number == 1, number == 2, number == 3, number == 4);
		showOutputs();
	}

	// A dialog chooses the quantity of output n; remembered
	public void ConfigPressed(final int number) {
		new AlertDialog.Builder(this)
			.setTitle("Output " + number)
			.setItems(QUANTITIES, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// which is the index into QUANTITIES. value() and unit() switch on that same
					// index.
					outputs[number - 1] = which;
					saveInt("out" + number, which);
					updateHeaders();
					showOutputs();
				}
			})
			.show();
	}

	public int mapType() {
		return mapType;
	}

	public boolean showMap() {
		return showMap;
	}

	public boolean mapCenter() {
		return mapCenter;
	}

	public boolean showStartline() {
		return showStartline;
	}

	public boolean liveTracking() {
		return liveTracking;
	}

	public void setShowMap(boolean show) {
		showMap = show;
		saveBoolean("showMap", show);
	}

	public void setMapCenter(boolean center) {
		mapCenter = center;
		saveBoolean("mapCenter", center);
	}

	public void setShowStartline(boolean show) {
		showStartline = show;
		saveBoolean("showStartline", show);
	}

	public void setLiveTracking(boolean tracking) {
		liveTracking = tracking;
		saveBoolean("liveTracking", tracking);
	}

	public void updateHeaders() {
		if (race.showLayline) return; // the layline headers stay
		TextView[] headers = { race.out1Header, race.out2Header, race.out3Header, race.out4Header };
		TextView[] units = { race.out1Units, race.out2Units, race.out3Units, race.out4Units };
		for (int i = 0; i < 4; i++) {
			headers[i].setText(QUANTITIES[outputs[i]]);
			units[i].setText(unit(outputs[i]));
		}
	}

	public boolean showSpeedVmg() {
		return showSpeedVmg;
	}

	public boolean isLocked() {
		return locked;
	}

	public void importSuggestedSailplan(String polar) {
		float[][] imported = new float[40][360];
		if (!loadPolarFile(polar, imported)) return;
		this.polar = imported;
		storePolar(polar);
	}

	public boolean getPrefSailplanUpgrade() {
		return sailplanUpgrade;
	}

	public boolean getPrefSailplan() {
		return prefSailplan;
	}

	public void setPrefSailplan(boolean sailplan) {
		prefSailplan = sailplan;
		saveBoolean("prefSailplan", sailplan);
	}

	public void shopAlert() {
		new AlertDialog.Builder(this)
			.setTitle("In-App purchase needed.")
			.setMessage("The Sailplan upgrade is needed for sail-plan advice. It can be bought in the shop.")
			.setPositiveButton("OK", null)
			.show();
	}

	// The race map needs Play services, OpenGL ES 2 and the location permission
	public WorkaroundMapFragment initMap() {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 is OpenGL ES
		// 2.0.
		if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS
				|| activityManager.getDeviceConfigurationInfo().reqGlEsVersion < 0x20000
				|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			return null;
		return (WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.mv);
	}

	// lockWidget
	public void lockStateSet(boolean value) {
		locked = value;
		saveBoolean("locked", locked);
		pager.setPagingEnabled(!locked);
		if (locked) {
			race.disable(); wind.disable(); start.disable(); wp.disable(); stats.disable(); nmea.disable(); ais.disable(); help.disable();
		} else {
			race.enable(); wind.enable(); start.enable(); wp.enable(); stats.enable(); nmea.enable(); ais.enable(); help.enable();
		}
	}

	// The slider is small in the free top left corner of the pages, and widens while it is dragged
	public void setSize(int value) {
		// The slider is 60/480 of the page width, or 300/480 while dragged. An 800 px wide page
		// gives 100 px, or 500 px while dragged. With no width known yet it is 0.
		int width = pageWidth == 0 ? 0 : pageWidth * (value == 0 ? 60 : 300) / 480;
		// The height is 22/295 of the page height, for example 44 px on a 590 px page.
		int height = pageHeight * 22 / 295;
		lock.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
	}

	// Pager
	public void onPageChange(Pager p) {
		saveInt("page", p.getCurrentPage());
		wind.keyboardShown(false);
	}

	public void onPageCountChange(Pager p) {
	}

	// ------------------------------------------------------------------------------------------
	// Data engine: instruments, true wind and the values on the race, wind, NMEA and statistics pages
	// ------------------------------------------------------------------------------------------

	// What an output of the race page can show (ConfigPressed), and the units of each preference
	static final String[] QUANTITIES = { "SOG", "COG", "VMG", "Wind Direction", "TWS", "TWA", "AWA", "AWS", "Heading", "STW", "Depth", "Water Temp" };
	static final String[] SPEED_UNITS = { "kn", "m/s", "km/h", "mph" }, WIND_UNITS = { "m/s", "kn" }, DEPTH_UNITS = { "m", "ft" };
	static final String[] DISTANCE_UNITS = { "nm", "m", "km", "mi" };
	static final float[] SPEED_FACTORS = { 1.943844f, 1, 3.6f, 2.236936f }, WIND_FACTORS = { 1, 1.943844f }, DEPTH_FACTORS = { 1, 3.28084f };
	static final float[] DISTANCE_METRES = { 1852, 1, 1000, 1609.344f };
	// The quantity of out1-4; by default COG, wind direction, SOG and VMG
	int[] outputs = { 1, 3, 0, 2 };

	int windUnit, depthUnit, temperatureUnit, waypointFormat;
	// Damping in samples (the instruments send once a second); performance interval in 10 s
	int speedDamping, headingDamping, windDamping, performanceInterval, liftThreshold, graphTimeframe;
	boolean compassTrue;
	float compassDeviation, awaCorrection, mastCorrection;
	String mastTalker;

	// Instruments; -1 (temperature NaN) where none has come
	int fixes = 0;
	float fixLatitude, fixLongitude, accuracy = -1, mastRotation = 0;
	float depthKeel = -1, depthSurface = -1, depthTransducer = -1, waterTemperature = Float.NaN;
	boolean apparentWind, trueWind, nmeaWindShown, tackFromPolar, currentDetected;
	// Derived values
	float vmg, performanceValue, tripLog, maxSpeed;
	long performanceTime, speedSampleTime, windSampleTime;
	boolean starboardSide;
	double tackSin, tackCos;
	float[] speedHistory = new float[40], vmgHistory = new float[40], twdHistory = new float[60], twsHistory = new float[60];
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

	// Called from readPreferences
	void readEngine() {
		windUnit = prefInt("pref_windspeed_units", 0);
		depthUnit = prefInt("pref_depth_units", 0);
		temperatureUnit = prefInt("pref_temperature_units", 0);
		waypointFormat = prefInt("pref_waypoint_format", 0);
		speedDamping = prefInt("pref_speed_damping", 3);
		headingDamping = prefInt("pref_heading_damping", 3);
		windDamping = prefInt("pref_wind_damping", 3);
		performanceInterval = prefInt("pref_performance_interval", 6);
		liftThreshold = prefInt("pref_lift_threshold", 3);
		graphTimeframe = prefInt("pref_graph_timeframe", 600);
		compassTrue = prefInt("pref_nmea_compass", 0) == 1;
		compassDeviation = prefFloat("pref_compass_deviation");
		awaCorrection = prefFloat("pref_awa_correction");
		mastCorrection = prefFloat("pref_mast_rotation_correction");
		mastTalker = sharedPref.getString("pref_rotating_mast_talker_id", "");
		// race is still null when onCreate calls readPreferences, because the pages are built
		// after it.
		if (race != null) {
			updateHeaders();
			updateInstruments();
		}
	}

	private float prefFloat(String key) {
		try {
			return Float.parseFloat(sharedPref.getString(key, "0"));
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}

	// Called once the pages exist
	void startEngine() {
		// The remembered quantities replace the defaults from the outputs initialiser.
		for (int i = 0; i < 4; i++) outputs[i] = sharedPref.getInt("out" + (i + 1), outputs[i]);
		tripLog = sharedPref.getFloat("tripLog", 0);
		maxSpeed = sharedPref.getFloat("maxSpeed", 0);
		// -360 marks an empty TWD slot and -1 an empty TWS slot, since neither value can come from
		// real data.
		Arrays.fill(twdHistory, -360);
		Arrays.fill(twsHistory, -1);
		updateHeaders();
		updateInstruments();
	}

	void parseInstruments(String talker, String type, String[] fields) {
		try {
			// The mast talker is checked before the sentence type, so every sentence from that
			// talker is read as mast rotation, whatever its type.
			if (mastTalker.length() > 0 && talker.equals(mastTalker)) {
				// The rotating mast's sensor: its first field is the mast's angle to the centre line
				mastRotation = Float.parseFloat(fields[1]) + mastCorrection;
			} else if (type.equals("RMC")) {
				// Field 2 is the RMC status, and only "A" (valid) fixes are used.
				if (!fields[2].equals("A")) return;
				// The first valid RMC switches the position source to NMEA for good and tells the
				// service to stop the internal GPS.
				if (!nmeaPosition) stopInternalGps();
				// Latitude is ddmm.mmmm. For example, "5540.5000" becomes 55 + 40.5 / 60 = 55.675.
				float lat = Integer.parseInt(fields[3].substring(0, 2)) + Float.parseFloat(fields[3].substring(2)) / 60;
				// Longitude has three degree digits. For example, "01230.0" becomes 12 + 30 / 60 =
				// 12.5.
				float lon = Integer.parseInt(fields[5].substring(0, 3)) + Float.parseFloat(fields[5].substring(3)) / 60;
				setPosition(fields[4].equals("S") ? -lat : lat, fields[6].equals("W") ? -lon : lon);
				SimpleDateFormat utc = new SimpleDateFormat("ddMMyyHHmmss");
				utc.setTimeZone(TimeZone.getTimeZone("UTC"));
				// Field 9 is ddmmyy and field 1 is hhmmss.ss. The fractional seconds are cut off
				// before parsing in UTC.
				fixTime = utc.parse(fields[9] + fields[1].substring(0, 6)).getTime();
				// RMC speed is in knots and becomes m/s. An empty course becomes -1, and takeSpeed
				// leaves cog unchanged on -1.
				takeFix(Float.parseFloat(fields[7]) / 1.943844f, fields[8].length() == 0 ? -1 : Float.parseFloat(fields[8]));
			} else if (type.equals("VTG") && !nmeaPosition) {
				// RMC, when it comes, gives the speed and course already
				takeSpeed(Float.parseFloat(fields[5]) / 1.943844f, fields[1].length() == 0 ? -1 : Float.parseFloat(fields[1]));
			} else if (type.equals("HDG") || type.equals("HDM") || type.equals("HDT")) {
				// A magnetic compass is made true with the deviation of the preferences
				float value = Float.parseFloat(fields[1]) + (compassTrue || type.equals("HDT") ? 0 : compassDeviation);
				// Adding 360 before % 360 brings any value from -360 up to 0..360.
				value = (value + 360) % 360;
				// The first heading is taken as it comes, and later ones are damped towards the
				// new value.
				heading = heading < 0 ? value : dampAngle(heading, value, headingDamping);
			} else if (type.equals("VHW")) {
				float value = Float.parseFloat(fields[5]) / 1.943844f;
				// The first STW is taken as it comes. After that, each reading moves it
				// 1/speedDamping of the way: with damping 3, 2.0 and a new 5.0 give 3.0.
				stw = stw < 0 ? value : stw + (value - stw) / speedDamping;
			} else if (type.equals("MTW")) {
				waterTemperature = Float.parseFloat(fields[1]);
			} else if (type.equals("MWV")) {
				// Field 5 is the MWV status, and "V" marks the reading as invalid.
				if (fields[5].startsWith("V")) return;
				// The speed unit is N for knots, K for km/h, and anything else is taken as m/s.
				float speed = Float.parseFloat(fields[3]) / ("N".equals(fields[4]) ? 1.943844f : "K".equals(fields[4]) ? 3.6f : 1);
				if (fields[2].equals("R")) {
					// angleDiff(x, 0) wraps the angle to -180..180, so 350 becomes -10.
					float angle = angleDiff(Float.parseFloat(fields[1]) + awaCorrection + mastRotation, 0);
					awa = apparentWind ? angleDiff(dampAngle(awa, angle, windDamping), 0) : angle;
					aws = apparentWind ? aws + (speed - aws) / windDamping : speed;
					apparentWind = true;
				} else if (!apparentWind) {
					// True wind from the instrument only while no apparent wind comes to work it out from
					float angle = angleDiff(Float.parseFloat(fields[1]), 0);
					twa = trueWind ? angleDiff(dampAngle(twa, angle, windDamping), 0) : angle;
					tws = trueWind ? tws + (speed - tws) / windDamping : speed;
					trueWind = true;
				}
			} else if (type.equals("DBK") || type.equals("DBS") || type.equals("DBT")) {
				// Field 3 holds metres. When it is empty, field 1 (feet) is converted instead.
				float depth = fields[3].length() > 0 ? Float.parseFloat(fields[3]) : Float.parseFloat(fields[1]) / 3.28084f;
				if (type.equals("DBK")) depthKeel = depth;
				else if (type.equals("DBS")) depthSurface = depth;
				else depthTransducer = depth;
			}
		} catch (NumberFormatException | IndexOutOfBoundsException | ParseException e) {
			// a sentence without the needed fields is left out
		}
	}

	// Once NMEA gives positions, the internal GPS is stopped and its fixes are left out
	boolean nmeaPosition = false;

	void stopInternalGps() {
		nmeaPosition = true;
		if (mService != null) try {
			mService.send(Message.obtain(null, BluetoothGpsService.MSG_STOP_INTERNAL_GPS));
		} catch (RemoteException e) {
		}
	}

	// A fix of the internal GPS (its position and time are already taken)
	void gpsFix(LocationUpdate location) {
		accuracy = location.accuracy;
		takeFix(location.deviceSpeed, location.deviceHeading);
	}

	// A position fix: trip log, then speed and course over ground (-1 = not given)
	private void takeFix(float speed, float course) {
		// The first fix has no earlier position to measure from, so the trip log starts growing
		// with the second fix.
		if (fixes > 0) tripLog += LogLat.calcDistance(Math.toRadians(fixLatitude), Math.toRadians(fixLongitude), Math.toRadians(latitude), Math.toRadians(longitude));
		fixLatitude = latitude;
		fixLongitude = longitude;
		takeSpeed(speed, course);
		fixes++;
		// Trip log and max speed are written on every fix so they survive a restart. apply()
		// writes them asynchronously.
		sharedPref.edit().putFloat("tripLog", tripLog).putFloat("maxSpeed", maxSpeed).apply();
	}

	private void takeSpeed(float speed, float course) {
		// The first fix sets SOG and COG directly, and later fixes are damped.
		if (speed >= 0) sog = fixes == 0 ? speed : sog + (speed - sog) / speedDamping;
		if (course >= 0) cog = fixes == 0 ? course : dampAngle(cog, course, headingDamping);
		if (sog > maxSpeed) maxSpeed = sog;
	}

	// The angle from b to a, -180..180
	static float angleDiff(float a, float b) {
		// Java's % keeps the sign of a - b, so both ends are wrapped. angleDiff(10, 350) = -340 +
		// 360 = 20, and angleDiff(350, 10) = 340 - 360 = -20.
		float d = (a - b) % 360;
		return d > 180 ? d - 360 : d < -180 ? d + 360 : d;
	}

	// Moves an angle a share of the way to a new value, 0..360
	static float dampAngle(float old, float value, int samples) {
		// samples must not be 0, and 1 takes the new value at once. For example, old 350, value 10
		// and samples 2 give (350 + 20 / 2 + 360) % 360 = 0.
		return (old + angleDiff(value, old) / samples + 360) % 360;
	}

	// The stored polar's boat speed (m/s) at a true wind angle, in the row of the nearest TWS
	float polarSpeed(int angle) {
		// The row is the TWS in knots, rounded, minus 1, and clamped to 0..39, so 5.14 m/s (10 kn)
		// reads row 9. The angle is brought to 0..359, so -45 reads column 315.
		return polar[Math.max(0, Math.min(39, Math.round(tws * 1.943844f) - 1))][(angle % 360 + 360) % 360];
	}

	// The polar's angle of best VMG at this TWS, upwind (0..90) or downwind (90..180); 0 when there is none
	int bestAngle(boolean upwind) {
		int best = 0;
		float bestVmg = 0;
		for (int a = upwind ? 0 : 90; a <= (upwind ? 90 : 180); a++) {
			// Past 90° the cosine is negative, so downwind VMG is taken as a magnitude.
			float v = Math.abs(polarSpeed(a) * (float) Math.cos(Math.toRadians(a)));
			if (v > bestVmg) {
				bestVmg = v;
				best = a;
			}
		}
		return best;
	}

	void updateInstruments() {
		// Through-water values (STW and heading) are preferred, with the over-ground ones as the
		// fallback.
		float speed = stw >= 0 ? stw : sog, course = heading >= 0 ? heading : cog;
		// True wind: from apparent wind and the boat's motion through the water, else the
		// instrument's true wind, else the wind page's manual wind
		if (apparentWind) {
			// The apparent wind vector (x along the bow) minus the boat's speed gives the true
			// wind. For example, aws 10 at awa 0 with speed 5 gives x 5, y 0, so tws 5 and twa 0.
			double x = aws * Math.cos(Math.toRadians(awa)) - speed, y = aws * Math.sin(Math.toRadians(awa));
			tws = (float) Math.hypot(x, y);
			twa = (float) Math.toDegrees(Math.atan2(y, x));
		} else if (!trueWind) {
			tws = windSpeed / 1.943844f;
			twa = angleDiff(windDirection, course);
		}
		// With instrument wind, the direction is the course plus the TWA. Without it, it is the
		// manual direction.
		twd = apparentWind || trueWind ? (course + twa + 360) % 360 : windDirection;
		vmg = Math.abs(speed * (float) Math.cos(Math.toRadians(twa)));
		boolean upwind = Math.abs(twa) < 90;

		// Performance: speed against the polar at this angle, averaged over the interval
		float target = polarSpeed(Math.round(twa));
		// Where the polar has no speed for this wind and angle, the ratio is 0.
		float ratio = target > 0 ? speed / target : 0;
		long now = SystemClock.elapsedRealtime();
		// The first call, or an interval of 0, takes the ratio as it is.
		if (performanceTime == 0 || performanceInterval == 0) performanceValue = ratio;
		else performanceValue += (ratio - performanceValue) * Math.min(1, (now - performanceTime) / (performanceInterval * 10000f));
		performanceTime = now;

		// Steering to the polar's best VMG angle by its target speed: slower, bear away upwind and
		// head up downwind; faster, the other way. One bar for each 5 % off; left bars: turn to port
		float targetSpeed = polarSpeed(bestAngle(upwind));
		// For example, speed 4.5 against a target of 5 is 10 % slow, giving round(0.1 × 20) = 2
		// bars. The cap is 5 bars, which is 25 % or more.
		int bars = targetSpeed > 0 ? Math.min(5, Math.round(Math.abs(speed / targetSpeed - 1) * 20)) : 0;
		// Upwind, too slow and with the wind to starboard (twa > 0), this gives false, so the bars
		// show on the left: bear away to port.
		boolean right = ((speed > targetSpeed) == upwind) == (twa > 0);
		race.steerBarLeft.setValue(right ? 0 : bars);
		race.steerBarRight.setValue(right ? bars : 0);

		// Lift (+) or header (-): the course against the mean course of this tack, towards the wind
		if ((twa > 0) != starboardSide) {
			starboardSide = twa > 0;
			tackSin = tackCos = 0;
		}
		// Summing sines and cosines gives a circular mean, so courses either side of 000 average
		// correctly.
		tackSin += Math.sin(Math.toRadians(course));
		tackCos += Math.cos(Math.toRadians(course));
		// The sign is flipped on port tack upwind and on starboard tack downwind, so that + is
		// always a lift.
		float lift = angleDiff(course, (float) Math.toDegrees(Math.atan2(tackSin, tackCos))) * (starboardSide == upwind ? 1 : -1);
		// Deviations under the threshold show as 0. A 15° lift gives 1.
		race.liftOut.setLiftValue(Math.abs(lift) < liftThreshold ? 0 : lift / 15);
		race.performance.setPerformanceValue(performanceValue);

		// Current: over ground against through the water while auto-detect is on, else the manual one
		if (currentDetect && stw >= 0 && heading >= 0 && fixes > 0) {
			// Current is ground velocity minus water velocity, with x east and y north. For
			// example, SOG 3 m/s at 090 and STW 2 m/s at 090 give x = 1, y = 0, so 090 at 1.94 kn.
			double x = sog * Math.sin(Math.toRadians(cog)) - stw * Math.sin(Math.toRadians(heading));
			double y = sog * Math.cos(Math.toRadians(cog)) - stw * Math.cos(Math.toRadians(heading));
			currentDirection = (int) Math.round(Math.toDegrees(Math.atan2(x, y)) + 360) % 360;
			// The detected current speed is kept in knots, the same unit as the manual one.
			currentSpeed = (float) Math.hypot(x, y) * 1.943844f;
			currentDetected = true;
			wind.setCurrent();
		} else if (!currentDetect && currentDetected) {
			// Switching auto-detect off brings back the manual current from the preferences,
			// because detection only overwrote the fields in memory.
			currentDirection = sharedPref.getInt("currentDirection", 0);
			currentSpeed = sharedPref.getFloat("currentSpeed", 0);
			currentDetected = false;
			wind.setCurrent();
		}

		// Histories: 40 samples of speed and VMG, 60 of the wind, over the graph timeframe
		if (now - speedSampleTime >= graphTimeframe * 1000L / 40) {
			speedSampleTime = now;
			push(speedHistory, speed * SPEED_FACTORS[speedUnit]);
			push(vmgHistory, vmg * SPEED_FACTORS[speedUnit]);
			race.speedGraph.setValues(speedHistory);
			race.vmgGraph.setValues(vmgHistory);
		}
		if (now - windSampleTime >= graphTimeframe * 1000L / 60) {
			windSampleTime = now;
			push(twdHistory, twd);
			push(twsHistory, tws * WIND_FACTORS[windUnit]);
			// The graph takes the newest direction last and each older one as a step from the next
			float[] steps = new float[60];
			// An empty slot keeps -360. An older real sample is always followed by a real one, so
			// i + 1 is never an empty slot here.
			for (int i = 0; i < 60; i++) steps[i] = i == 59 || twdHistory[i] == -360 ? twdHistory[i] : angleDiff(twdHistory[i], twdHistory[i + 1]);
			wind.windGraph.setValues(steps, twsHistory);
		}

		showOutputs();
		race.setWindAndCurrent(twd, currentSpeed > 0 ? currentDirection : -1);
		if (fixes > 0) race.positionUpdate(latitude, longitude, course);

		// Wind page: the wind, tack and jibe angles from the polar when it has them, the heading
		boolean nmeaWind = apparentWind || trueWind;
		if (nmeaWind && !nmeaWindShown) {
			wind.setNmeaWind();
			nmeaWindShown = true;
		}
		int up = bestAngle(true), down = bestAngle(false);
		if ((up > 0) != tackFromPolar) {
			tackFromPolar = up > 0;
			wind.setTackAndJibe(tackFromPolar);
		}
		if (tackFromPolar) {
			// The tack angle is twice the best upwind TWA, and the jibe angle is twice the best
			// downwind angle's distance from 180. For example, 42 gives 84 and 150 gives 60.
			tackAngle = 2 * up;
			jibeAngle = 2 * (180 - down);
		}
		wind.setWind(Math.round(twd) % 360, tackAngle, jibeAngle, Math.round(tws * 1.943844f), tackFromPolar, nmeaWind);
		wind.setCurrentHeading(heading >= 0 || fixes > 0 ? Math.round(course) % 360 : -1);

		// NMEA page
		nmea.cog.setText(fixes > 0 ? shown(1) : "-");
		nmea.sog.setText(fixes > 0 ? shown(0) : "-");
		nmea.accuracy.setText(accuracy < 0 ? "-" : String.format("%.0f m", accuracy));
		nmea.latitude.setText(fixes > 0 ? LogLat.latitudeToString(latitude, waypointFormat) : "-");
		nmea.longitude.setText(fixes > 0 ? LogLat.longitudeToString(longitude, waypointFormat) : "-");
		nmea.time.setText(fixTime > 0 ? timeFormat.format(new Date(fixTime)) : "");
		nmea.compass.setText(shown(8));
		nmea.waterspeed.setText(shown(9));
		nmea.watertemp.setText(shown(11));
		nmea.windAngleTrue.setText(nmeaWind ? shown(5) : "-");
		nmea.windSpeedTrue.setText(nmeaWind ? shown(4) : "-");
		nmea.windAngleRel.setText(shown(6));
		nmea.windSpeedRel.setText(shown(7));
		nmea.depthBelowKeel.setText(depthText(depthKeel));
		nmea.depthBelowSurface.setText(depthText(depthSurface));
		nmea.depthBelowTransducer.setText(depthText(depthTransducer));
		nmea.setWindInstrumentData((twa + 360) % 360, apparentWind ? (awa + 360) % 360 : -1, tws * WIND_FACTORS[windUnit],
				apparentWind ? aws * WIND_FACTORS[windUnit] : -1, course);

		showStatistics();
	}

	private static void push(float[] history, float value) {
		// This shifts everything one slot towards index 0, dropping the oldest, so the newest
		// value is always last.
		System.arraycopy(history, 1, history, 0, history.length - 1);
		history[history.length - 1] = value;
	}

	void showOutputs() {
		race.setOut1(value(outputs[0]));
		race.setOut2(value(outputs[1]));
		race.setOut3(value(outputs[2]));
		race.setOut4(value(outputs[3]));
	}

	void showStatistics() {
		stats.outMaxSpeed.setText(String.format("%.1f", maxSpeed * SPEED_FACTORS[speedUnit]));
		stats.maxSpeedUnits.setText(SPEED_UNITS[speedUnit]);
		stats.outTripOdo.setText(String.format("%.2f", tripLog / DISTANCE_METRES[speedUnit]));
		stats.tripOdoUnits.setText(DISTANCE_UNITS[speedUnit]);
		stats.outLatitude.setText(fixes > 0 ? LogLat.latitudeToString(latitude, waypointFormat) : "-");
		stats.outLongitude.setText(fixes > 0 ? LogLat.longitudeToString(longitude, waypointFormat) : "-");
	}

	// The text of a quantity as the race page shows it; "-" when no instrument gives it
	String value(int quantity) {
		switch (quantity) {
		case 0: return String.format("%.1f", sog * SPEED_FACTORS[speedUnit]);
		case 1: return fixes > 0 ? degrees(cog) : "-";
		case 2: return String.format("%.1f", vmg * SPEED_FACTORS[speedUnit]);
		case 3: return degrees(twd);
		case 4: return String.format("%.1f", tws * WIND_FACTORS[windUnit]);
		case 5: return String.format("%.0f", Math.abs(twa));
		case 6: return apparentWind ? String.format("%.0f", Math.abs(awa)) : "-";
		case 7: return apparentWind ? String.format("%.1f", aws * WIND_FACTORS[windUnit]) : "-";
		case 8: return heading < 0 ? "-" : degrees(heading);
		case 9: return stw < 0 ? "-" : String.format("%.1f", stw * SPEED_FACTORS[speedUnit]);
		case 10:
			// The keel depth is preferred, then the transducer, then the surface.
			float depth = depthKeel >= 0 ? depthKeel : depthTransducer >= 0 ? depthTransducer : depthSurface;
			return depth < 0 ? "-" : String.format("%.1f", depth * DEPTH_FACTORS[depthUnit]);
		// Fahrenheit is C × 1.8 + 32, so 20 °C shows 68.
		default: return Float.isNaN(waterTemperature) ? "-" : String.format("%.1f", temperatureUnit == 0 ? waterTemperature : waterTemperature * 1.8f + 32);
		}
	}

	String unit(int quantity) {
		switch (quantity) {
		case 0: case 2: case 9: return SPEED_UNITS[speedUnit];
		case 4: case 7: return WIND_UNITS[windUnit];
		case 10: return DEPTH_UNITS[depthUnit];
		case 11: return temperatureUnit == 0 ? "°C" : "°F";
		default: return "°";
		}
	}

	// Value and unit, for the NMEA page
	private CharSequence shown(int quantity) {
		String value = value(quantity), unit = unit(quantity);
		// A degree sign is attached without a space and at full size. Other units are spaced and
		// smaller.
		return value.equals("-") ? value : unit.equals("°") ? value + unit : withUnit(value, unit);
	}

	// The unit at the headers' size, so that value and unit read on one line of their cell
	private static CharSequence withUnit(String value, String unit) {
		SpannableString text = new SpannableString(value + " " + unit);
		// 12/28 ≈ 0.43 of the value's text size.
		text.setSpan(new RelativeSizeSpan(12 / 28f), value.length(), text.length(), 0);
		return text;
	}

	private CharSequence depthText(float depth) {
		return depth < 0 ? "-" : withUnit(String.format("%.1f", depth * DEPTH_FACTORS[depthUnit]), DEPTH_UNITS[depthUnit]);
	}

	private static String degrees(float angle) {
		// For example, -5 shows "355", and 359.6 rounds to 720 and shows "000".
		return String.format("%03d", Math.round(angle + 360) % 360);
	}

	// WiFi input (pref_nmea_input 2 TCP, 3 UDP; the NMEA upgrade): a thread reads the sentences from
	// pref_ip_address:pref_port_no (UDP: datagrams to that port) and sends them to the main thread
	private volatile Thread wifiThread;
	private volatile Closeable wifiSocket;

	void startWifi() {
		// Only one reader thread runs at a time. stopWifi must clear wifiThread before a new one
		// can start.
		if ((nmeaInput != 2 && nmeaInput != 3) || !nmeaUpgrade || wifiThread != null) return;
		final boolean tcp = nmeaInput == 2;
		final String address = sharedPref.getString("pref_ip_address", "");
		final int port = prefInt("pref_port_no", 0);
		wifiThread = new Thread() {
			public void run() {
				try {
					if (tcp) {
						Socket socket = new Socket(address, port);
						wifiSocket = socket;
						wifiSend(BluetoothGpsService.MSG_STATUS, "(WiFi TCP)");
						BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
						// Both the loop and the status check test wifiThread == this. A stopped or
						// replaced thread then ends without sending anything more.
						for (String line; wifiThread == this && (line = in.readLine()) != null;) wifiSend(BluetoothGpsService.MSG_NMEA_DATA, line);
						if (wifiThread == this) wifiSend(BluetoothGpsService.MSG_STATUS, "WiFi: connection closed");
					} else {
						DatagramSocket socket = new DatagramSocket(port);
						wifiSocket = socket;
						wifiSend(BluetoothGpsService.MSG_STATUS, "(WiFi UDP)");
						DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
						while (wifiThread == this) {
							socket.receive(packet);
							wifiSend(BluetoothGpsService.MSG_NMEA_DATA, new String(packet.getData(), 0, packet.getLength()));
						}
					}
				} catch (IOException e) {
					// When stopWifi closes the socket, the blocked read throws here. wifiThread is
					// already null by then, so no error status is shown.
					if (wifiThread == this) wifiSend(BluetoothGpsService.MSG_STATUS, "WiFi: " + e.getMessage());
				}
				// a later start, e.g. on return from the preferences, connects again
				if (wifiThread == this) wifiThread = null;
			}
		};
		wifiThread.start();
	}

	void stopWifi() {
		// wifiThread is nulled before the close, so the reader sees it has been stopped before its
		// blocked read fails.
		wifiThread = null;
		try {
			if (wifiSocket != null) wifiSocket.close();
		} catch (IOException e) {
		}
		wifiSocket = null;
	}

	/**
	 * This posts to this activity's own handler, so the lines are parsed on the main thread.
	 */
	private void wifiSend(int what, String text) {
		try {
			mMessenger.send(Message.obtain(null, what, text));
		} catch (RemoteException e) {
		}
	}

	// ------------------------------------------------------------------------------------------
	// Navigation, the start and track recording
	// ------------------------------------------------------------------------------------------

	// The target: a waypoint id, a route id (negative) or 0 for a point (buoy, projected target).
	// Its marks in order; the boat sails to marks[routeIndex].
	int navTarget = 0, routeIndex = 0;
	boolean navigating = false;
	String navName = "";
	float navLat, navLon;
	ArrayList<Waypoint> marks = new ArrayList<Waypoint>();
	float legsTwd = -1;
	float[] buoyLat = new float[3], buoyLon = new float[3];
	// Start line: the committee vessel (starboard) and the pin (port) end, 0/0 = not set
	float starboardLat, starboardLon, portLat, portLon;
	// The countdown runs to gunTime (ms); stopped it holds stoppedLeft ms, or -1 when the gun is at
	// gunTime (its time of day set)
	boolean countingDown = false;
	/**
	 * The default countdown is 5 minutes.
	 */
	long gunTime = 0, stoppedLeft = 300000;
	boolean tracking = false;
	long trackId = 0;
	// plotter waypoints: the first WPL after a route replaces the stored NMEA waypoints
	boolean nmeaRouteDone = true;
	int nmeaRouteId = 0, nmeaRouteSeq = 0;
	final Handler timer = new Handler(android.os.Looper.getMainLooper());
	// The time of day (ms) runs on the system's monotonic clock, which the timers use too
	final long clockBase = System.currentTimeMillis() - android.os.SystemClock.elapsedRealtime();

	long wallTime() {
		return clockBase + android.os.SystemClock.elapsedRealtime();
	}

	void readNavigation() {
		navTarget = sharedPref.getInt("navTarget", 0);
		routeIndex = sharedPref.getInt("routeIndex", 0);
		navigating = sharedPref.getBoolean("navigating", false);
		navName = sharedPref.getString("navName", "");
		navLat = sharedPref.getFloat("navLat", 0);
		navLon = sharedPref.getFloat("navLon", 0);
		for (int i = 0; i < 3; i++) {
			buoyLat[i] = sharedPref.getFloat("buoy" + (i + 1) + "Lat", 0);
			buoyLon[i] = sharedPref.getFloat("buoy" + (i + 1) + "Lon", 0);
		}
		starboardLat = sharedPref.getFloat("starboardLat", 0);
		starboardLon = sharedPref.getFloat("starboardLon", 0);
		portLat = sharedPref.getFloat("portLat", 0);
		portLon = sharedPref.getFloat("portLon", 0);
		tracking = sharedPref.getBoolean("tracking", false);
		trackId = sharedPref.getLong("trackId", 0);
		loadMarks();
		if (tracking) {
			wp.setTrackingOn();
			timer.postDelayed(trackTick, trackInterval());
		} else wp.setTrackingOff();
		updateNavigation();
	}

	// Reads the target's marks from the database (a point target is its own mark)
	void loadMarks() {
		marks.clear();
		legsTwd = -1;
		dataHelper dh = new dataHelper(this);
		ArrayList<Waypoint> all = dh.getWaypoints();
		if (navTarget < 0) {
			// A route target is stored as its negated id.
			ArrayList<Integer> ids = dh.getCurrentRoute(-navTarget);
			if (ids != null) for (int id : ids) {
				Waypoint w = findWaypoint(all, id);
				// addRouteActivity's fixed marks: -3 to -5 the buoys, -6 the starting vessel; 0/0 is not set
				if (id <= -3 && id >= -6) {
					// Id -3 maps to buoy index 0 ("Buoy 1") and -5 to index 2 ("Buoy 3"). An end
					// still at 0/0 keeps the database waypoint.
					float lat = id == -6 ? starboardLat : buoyLat[-3 - id], lon = id == -6 ? starboardLon : buoyLon[-3 - id];
					if (lat != 0 || lon != 0) w = new Waypoint(id, id == -6 ? "Starting vessel" : "Buoy " + (-2 - id), "", lat, lon);
				}
				if (w != null) marks.add(w);
			}
		} else if (navTarget > 0) {
			Waypoint w = findWaypoint(all, navTarget);
			if (w != null) marks.add(w);
		} else if (navName.length() > 0) marks.add(new Waypoint(0, navName, "", navLat, navLon));
		dh.close();
		// A saved index beyond the reloaded marks falls back to the first mark.
		if (routeIndex >= marks.size()) routeIndex = 0;
		if (marks.isEmpty()) navigating = false;
	}

	static Waypoint findWaypoint(ArrayList<Waypoint> all, int id) {
		if (all != null) for (Waypoint w : all) if (w.id == id) return w;
		return null;
	}

	void setTarget(int target, String name, float lat, float lon, boolean go) {
		navTarget = target;
		navName = name;
		navLat = lat;
		navLon = lon;
		routeIndex = 0;
		loadMarks();
		navigating = go && !marks.isEmpty();
		saveNavigation();
		updateNavigation();
	}

	void saveNavigation() {
		sharedPref.edit().putInt("navTarget", navTarget).putInt("routeIndex", routeIndex).putBoolean("navigating", navigating)
			.putString("navName", navName).putFloat("navLat", navLat).putFloat("navLon", navLon).apply();
	}

	// Waypoints and routes from a chart plotter (WPL, RTE)
	void parseRoutes(String type, String[] fields) {
		try {
			if (type.equals("WPL") && fields.length > 5) {
				float lat = nmeaDegrees(fields[1], fields[2]), lon = nmeaDegrees(fields[3], fields[4]);
				dataHelper dh = new dataHelper(this);
				// The first WPL after a finished route clears the earlier NMEA waypoints. The ones
				// that follow are added to them.
				if (nmeaRouteDone) dh.deleteNmeaWaypoints();
				nmeaRouteDone = false;
				// a waypoint sent again replaces the earlier one
				ArrayList<Waypoint> all = dh.getWaypoints();
				if (all != null) for (Waypoint w : all) if (w.name.equals(fields[5]) && "NMEA".equals(w.description)) dh.removeWaypoint(w.id);
				dh.addWaypoint(fields[5], "NMEA", lat, lon, 1);
				dh.close();
			} else if (type.equals("RTE") && fields.length > 4) {
				dataHelper dh = new dataHelper(this);
				// Field 2 is this sentence's number and field 1 the total. Sentence 1 starts a new
				// route, and the last one ends it.
				if (fields[2].equals("1")) {
					dh.deleteNmeaRoute();
					nmeaRouteId = dh.addRoute("NMEA " + fields[4], 1);
					nmeaRouteSeq = 0;
				}
				ArrayList<Waypoint> all = dh.getWaypoints();
				for (int i = 5; i < fields.length; i++) {
					// the newest waypoint of that name
					Waypoint mark = null;
					if (all != null) for (Waypoint w : all) if (w.name.equals(fields[i])) mark = w;
					if (mark != null) dh.addRoutePoint(nmeaRouteId, ++nmeaRouteSeq, mark.id);
				}
				if (fields[2].equals(fields[1])) nmeaRouteDone = true;
				dh.close();
			}
		} catch (NumberFormatException e) {
		}
	}

	// ddmm.mmm and hemisphere to signed degrees
	static float nmeaDegrees(String value, String hemisphere) {
		float v = Float.parseFloat(value);
		// For example, "5540.5" becomes 55 + 40.5 / 60 = 55.675. The sign comes from S or W.
		float degrees = (int) (v / 100) + (v % 100) / 60;
		return hemisphere.equals("S") || hemisphere.equals("W") ? -degrees : degrees;
	}

	void updateNavigation() {
		updateWaypointPage();
		updateStartPage();
	}

	static float distance(float lat1, float lon1, float lat2, float lon2) {
		return LogLat.calcDistance(Math.toRadians(lat1), Math.toRadians(lon1), Math.toRadians(lat2), Math.toRadians(lon2));
	}

	static float bearing(float lat1, float lon1, float lat2, float lon2) {
		return LogLat.calcBearing(Math.toRadians(lat1), Math.toRadians(lon1), Math.toRadians(lat2), Math.toRadians(lon2));
	}

	// -180..180
	static float angle(float a) {
		float d = LogLat.roundDeg(a);
		return d > 180 ? d - 360 : d;
	}

	// Distances go with the speed unit: nautical miles, metres, kilometres, miles
	float distanceUnits(float metres) {
		switch (speedUnit) {
		case 1: return metres;
		case 2: return metres / 1000;
		case 3: return metres / 1609.344f;
		default: return metres / 1852;
		}
	}

	String distanceText(float metres) {
		return unitsText(distanceUnits(metres));
	}

	// as the leg list shows lengths
	static String unitsText(float d) {
		// For example, 0.1234 shows "0.123", 5.678 shows "5.68", 45.67 shows "45.7" and 123.4
		// shows "123".
		if (Math.abs(d) < 1) return String.format("%1.3f", d);
		if (Math.abs(d) < 10) return String.format("%1.2f", d);
		if (Math.abs(d) < 100) return String.format("%2.1f", d);
		return String.format("%.0f", d);
	}

	static String clock(float seconds) {
		// For example, -75.4 shows "-1:15" and 65 shows "1:05".
		int s = Math.round(Math.abs(seconds));
		return (seconds < 0 ? "-" : "") + s / 60 + ":" + String.format("%02d", s % 60);
	}

	// The legs of the route after the active mark, with the true wind angle of each
	void updateLegs() {
		legs.clear();
		for (int i = routeIndex; i < marks.size() - 1; i++) {
			Waypoint a = marks.get(i), b = marks.get(i + 1);
			float legBearing = bearing(a.latitude, a.longitude, b.latitude, b.longitude);
			legs.add(new Leg(b.name, legBearing, distanceUnits(distance(a.latitude, a.longitude, b.latitude, b.longitude)),
					Math.abs(angle(twd - legBearing))));
		}
		legsTwd = twd;
		wp.reReadAdapter();
	}

	void updateWaypointPage() {
		ArrayList<com.google.android.gms.maps.model.LatLng> points = new ArrayList<com.google.android.gms.maps.model.LatLng>();
		points.add(new com.google.android.gms.maps.model.LatLng(latitude, longitude));
		float d = 0;
		if (marks.isEmpty()) {
			wp.outNavigationTarget.setText("");
			wp.outBearing.setText("---");
			wp.outDistance.setText("---");
		} else {
			Waypoint mark = marks.get(routeIndex);
			d = distance(latitude, longitude, mark.latitude, mark.longitude);
			// a mark passed within the auto-advance distance hands over to the next
			if (navigating && d < prefInt("pref_auto_advance_distance", 10) && routeIndex < marks.size() - 1) {
				routeIndex++;
				saveNavigation();
				legsTwd = -1;
				mark = marks.get(routeIndex);
				d = distance(latitude, longitude, mark.latitude, mark.longitude);
			}
			for (int i = routeIndex; i < marks.size(); i++) points.add(new com.google.android.gms.maps.model.LatLng(marks.get(i).latitude, marks.get(i).longitude));
			wp.outNavigationTarget.setText(mark.name);
			wp.outBearing.setText(navigating ? String.format("%03.0f", bearing(latitude, longitude, mark.latitude, mark.longitude)) : "---");
			wp.outDistance.setText(navigating ? distanceText(d) : "---");
			if (navigating) layline(mark, d);
		}
		wp.currentlyNavigating.setText(navigating ? "Navigating to" : "Target");
		race.setWaypointData(points, navigating, navTarget < 0, d, twd - tackAngle / 2f, twd + tackAngle / 2f);
		// The legs are rebuilt only when the TWD has changed, or after legsTwd has been reset to
		// -1.
		if (legsTwd != twd) updateLegs();
		if (legs.isEmpty()) {
			wp.outNextBearing.setText("---");
			wp.outNextDistance.setText("---");
			wp.outNextTwa.setText("---");
			wp.starboardLegImage.setVisibility(android.view.View.INVISIBLE);
			return;
		}
		Leg next = legs.get(0);
		// Positive means the wind is to starboard of the next leg's bearing.
		boolean starboard = angle(twd - next.bearing) > 0;
		wp.outNextBearing.setText(String.format("%03.0f", next.bearing));
		wp.outNextDistance.setText(unitsText(next.length));
		wp.outNextTwa.setText(String.format("%03.0f", next.twa));
		wp.starboardLegImage.setImageResource(next.twa < 90 ? (starboard ? R.drawable.tack_starboard_up : R.drawable.tack_port_up)
				: (starboard ? R.drawable.tack_starboard_down : R.drawable.tack_port_down));
		wp.starboardLegImage.setVisibility(android.view.View.VISIBLE);
	}

	// Distance and time to the mark's starboard and port laylines: the boat-to-mark vector split
	// into a port-tack part (to the starboard layline) and a starboard-tack part
	void layline(Waypoint mark, float d) {
		double b = Math.toRadians(bearing(latitude, longitude, mark.latitude, mark.longitude));
		double dx = d * Math.sin(b), dy = d * Math.cos(b);
		double s = Math.toRadians(twd - tackAngle / 2f), p = Math.toRadians(twd + tackAngle / 2f);
		// sin(s - p) is 0 when the tack angle is 0 or 360, and then the layline data is left as it
		// was.
		double det = Math.sin(s - p);
		if (det == 0) return;
		float onStarboard = (float) ((dx * Math.cos(p) - dy * Math.sin(p)) / det);
		// For example, TWD 0, tack angle 90 and a mark 100 m dead upwind give s = -45 and p = 45,
		// so each tack comes out at 70.7 m.
		float onPort = (float) ((dy * Math.sin(s) - dx * Math.cos(s)) / det);
		race.setLaylineData(timeText(onPort), timeText(onStarboard), distanceText(onPort), distanceText(onStarboard));
	}

	String timeText(float metres) {
		// metres / sog (m/s) gives seconds. Below 0.1 m/s no time is shown.
		return sog > 0.1f ? clock(metres / sog) : "--:--";
	}

	boolean lineSet() {
		return (starboardLat != 0 || starboardLon != 0) && (portLat != 0 || portLon != 0);
	}

	// ms to the gun
	long timeLeft() {
		// Running, or with the gun at a time of day (stoppedLeft -1), the time left comes from
		// gunTime. Otherwise it is the frozen stoppedLeft.
		return countingDown || stoppedLeft < 0 ? gunTime - wallTime() : stoppedLeft;
	}

	void updateStartPage() {
		float left = timeLeft() / 1000f;
		start.out_countdown.setText(clock(Math.max(0, left)));
		start.startWdg.setTimeRemaining((int) left);
		start.startWdg.setIsCountingDown(countingDown);
		start.startWdg.setShowStartPolarOverlay(true);
		start.startWdg.setValues(polar);
		start.startWdg.setWindDirection((int) twd, tws * 1.943844f);
		if (!lineSet()) {
			start.out_distanceToLine.setText("---");
			start.out_timeToLine.setText("--:--");
			start.advantage.setText("");
			start.burnGain.setValue(0, false);
			return;
		}
		// This preference only switches between metres and feet, with 1 meaning feet.
		boolean feet = prefInt("pref_distance_units", 0) == 1;
		float lineLength = distance(starboardLat, starboardLon, portLat, portLon);
		float lineBearing = bearing(starboardLat, starboardLon, portLat, portLon);
		// positive on the pre-start side: the line runs from the starboard to the port end
		float toLine = LogLat.calcDistanceToLine(Math.toRadians(starboardLat), Math.toRadians(starboardLon), Math.toRadians(portLat),
				Math.toRadians(portLon), Math.toRadians(latitude), Math.toRadians(longitude));
		start.startWdg.setLineDistanceBearing(lineLength, lineBearing);
		start.startWdg.setBoatDistanceBearing(distance(latitude, longitude, starboardLat, starboardLon),
				bearing(latitude, longitude, starboardLat, starboardLon), heading >= 0 ? heading : cog);
		start.distanceToLine.setText(feet ? "Distance to line (ft)" : "Distance to line (m)");
		start.out_distanceToLine.setText(String.format("%.0f", toLine * (feet ? 3.28084f : 1)));
		// time to the line at the speed made good towards it
		float towards = sog * (float) Math.cos(Math.toRadians(cog - lineBearing - (toLine >= 0 ? 90 : -90)));
		float toLineTime = towards > 0.1f ? Math.abs(toLine) / towards : -1;
		start.out_timeToLine.setText(toLineTime < 0 ? "--:--" : clock(toLineTime));
		// the favoured end lies upwind: the line's angle off square to the wind
		float gain = lineLength * (float) Math.sin(Math.toRadians(angle(lineBearing - twd + 90)));
		int favoured = Math.round(gain) == 0 ? 0 : (gain > 0 ? -1 : 1);
		start.startLineWdg.setValue(favoured);
		start.advantage.setText(favoured == 0 ? "Square line" : String.format("%s end +%.0f %s", favoured > 0 ? "Starboard" : "Port",
				Math.abs(gain) * (feet ? 3.28084f : 1), feet ? "ft" : "m"));
		// burn (time to spare, up) or gain (late, down), a minute for the full bar
		start.burnGain.setValue(toLineTime < 0 ? 0 : (left - toLineTime) / 60, countingDown && toLineTime >= 0);
		race.setStartlineData(starboardLat, starboardLon, portLat, portLon);
	}

	final Runnable countdownTick = new Runnable() {
		public void run() {
			if (!countingDown) return;
			long left = timeLeft();
			if (left <= 0) gun();
			else timer.postDelayed(this, left % 1000 == 0 ? 1000 : left % 1000);
			updateStartPage();
		}
	};

	void startCountdown() {
		timer.removeCallbacks(countdownTick);
		countingDown = true;
		countdownTick.run();
	}

	// The gun: while recording, the start line goes into the track for the race analysis
	void gun() {
		countingDown = false;
		stoppedLeft = 0;
		if (tracking && lineSet()) {
			dataHelper dh = new dataHelper(this);
			// The start line goes in as a track point at gunTime. The port end sits in the
			// position fields and the starboard end in the fields where writeTrackPoint puts SOG
			// and COG.
			dh.addTrackPoints(trackId, portLat, portLon, gunTime, starboardLon, starboardLat, 0, 0, 0, 0, 0, 0, 0, -100, -100, -100, -100, 0, 0);
			dh.close();
		}
	}

	// Moves the gun, running or set, or the stopped countdown
	void moveGun(long ms) {
		// A running gun and a gun set to a time of day are moved through gunTime. A stopped
		// countdown is moved through stoppedLeft, which never goes below 0.
		if (countingDown || stoppedLeft < 0) gunTime += ms;
		else stoppedLeft = Math.max(0, stoppedLeft + ms);
		// Restarting re-arms the tick against the new gunTime.
		if (countingDown) startCountdown();
		else updateStartPage();
	}

	long trackInterval() {
		return prefInt("pref_tracking_interval", 5) * 1000L;
	}

	final Runnable trackTick = new Runnable() {
		public void run() {
			if (!tracking) return;
			writeTrackPoint();
			timer.postDelayed(this, trackInterval());
		}
	};

	// One track point: speeds in m/s, twa 0..359 (below 180 starboard), tws in knots
	void writeTrackPoint() {
		dataHelper dh = new dataHelper(this);
		dh.addTrackPoints(trackId, latitude, longitude, wallTime(), sog, cog, LogLat.roundDeg(twa), tws * 1.943844f, LogLat.roundDeg(awa),
				aws * 1.943844f, 0, 0, heading, performanceValue, depthKeel, depthSurface, depthTransducer, stw, heading);
		dh.close();
	}

	void setTracking(boolean on) {
		tracking = on;
		timer.removeCallbacks(trackTick);
		if (on) {
			long now = wallTime();
			dataHelper dh = new dataHelper(this);
			// The track is named by its start time, and its start is passed in seconds.
			trackId = dh.addTrack(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now)), now / 1000.0);
			dh.close();
			wp.setTrackingOn();
			trackTick.run();
		} else wp.setTrackingOff();
		sharedPref.edit().putBoolean("tracking", tracking).putLong("trackId", trackId).apply();
	}

	// The boat's position moved forward by the offset from the bow
	float[] bowPosition() {
		float offset = prefInt("pref_offset_from_bow", 0);
		float course = (float) Math.toRadians(heading >= 0 ? heading : cog);
		float lat = (float) Math.toRadians(latitude), lon = (float) Math.toRadians(longitude);
		return new float[] { (float) Math.toDegrees(LogLat.calcLatitudeFromPoint(lat, lon, course, offset)),
				(float) Math.toDegrees(LogLat.calcLongitudeFromPoint(lat, lon, course, offset)) };
	}

	void setStartLine(float stbLat, float stbLon, float pinLat, float pinLon) {
		starboardLat = stbLat;
		starboardLon = stbLon;
		portLat = pinLat;
		portLon = pinLon;
		sharedPref.edit().putFloat("starboardLat", starboardLat).putFloat("starboardLon", starboardLon)
			.putFloat("portLat", portLat).putFloat("portLon", portLon).apply();
		updateStartPage();
	}

	void buoyPressed(int n) {
		// A buoy at 0/0 counts as not set.
		if (buoyLat[n - 1] == 0 && buoyLon[n - 1] == 0) {
			android.widget.Toast.makeText(this, "Buoy " + n + " is not set. Set it in distance and bearing.", android.widget.Toast.LENGTH_SHORT).show();
			return;
		}
		setTarget(0, "Buoy " + n, buoyLat[n - 1], buoyLon[n - 1], true);
	}

	static float floatExtra(Intent data, String name) {
		try {
			return Float.parseFloat(data.getStringExtra(name));
		} catch (Exception e) {
			return 0;
		}
	}

	// The results of the waypoint list, distance/bearing, the start-line ends and the gun's time
	void navigationResult(int requestCode, Intent data) {
		switch (requestCode) {
		case ACTIVITY_WAYPOINT_LIST:
			// Choosing a new target keeps the current navigating state.
			setTarget(Integer.parseInt(data.getStringExtra("WAYPOINT")), "", 0, 0, navigating);
			break;
		case ACTIVITY_DISTANCE_BEARING:
			if ("1".equals(data.getStringExtra("TARGET"))) {
				setTarget(0, "Target", floatExtra(data, "LATITUDE"), floatExtra(data, "LONGITUDE"), true);
			} else if (data.hasExtra("BUOY")) {
				int n = Integer.parseInt(data.getStringExtra("BUOY"));
				// n is the buoy number, 1..3.
				buoyLat[n - 1] = floatExtra(data, "LATITUDE");
				buoyLon[n - 1] = floatExtra(data, "LONGITUDE");
				sharedPref.edit().putFloat("buoy" + n + "Lat", buoyLat[n - 1]).putFloat("buoy" + n + "Lon", buoyLon[n - 1]).apply();
			}
			break;
		case ACTIVITY_STARBOARD_WAYPOINT:
		case ACTIVITY_PORT_WAYPOINT:
			dataHelper dh = new dataHelper(this);
			Waypoint end = findWaypoint(dh.getWaypoints(), Integer.parseInt(data.getStringExtra("WAYPOINT")));
			dh.close();
			if (end == null) break;
			if (requestCode == ACTIVITY_STARBOARD_WAYPOINT) setStartLine(end.latitude, end.longitude, portLat, portLon);
			else setStartLine(starboardLat, starboardLon, end.latitude, end.longitude);
			break;
		case ACTIVITY_SELECT_TIME:
			java.util.Calendar gun = java.util.Calendar.getInstance();
			gun.setTimeInMillis(wallTime());
			gun.set(java.util.Calendar.HOUR_OF_DAY, Integer.parseInt(data.getStringExtra("HOUR")));
			gun.set(java.util.Calendar.MINUTE, Integer.parseInt(data.getStringExtra("MINUTE")));
			gun.set(java.util.Calendar.SECOND, Integer.parseInt(data.getStringExtra("SECOND")));
			gun.set(java.util.Calendar.MILLISECOND, 0);
			// a time already past is tomorrow's
			if (gun.getTimeInMillis() < wallTime()) gun.add(java.util.Calendar.DAY_OF_MONTH, 1);
			gunTime = gun.getTimeInMillis();
			if (countingDown) startCountdown();
			else {
				// -1 makes timeLeft() count to gunTime while the countdown is stopped.
				stoppedLeft = -1;
				updateStartPage();
			}
			break;
		}
	}

	// ------------------------------------------------------------------------------------------
	// Polar: the statistics page's polar actions and the sail-plan advice
	// ------------------------------------------------------------------------------------------

	// While learning, the boat's speed raises the stored polar where it is higher
	boolean polarLearning = false;
	// The polar file last imported, from the DB code currentSailplan
	String currentSailplan = "";
	// The polar files of the app's folder, each read as the import stores it
	ArrayList<String> sailplanNames = new ArrayList<String>();
	ArrayList<float[][]> sailplanPolars = new ArrayList<float[][]>();

	// The polar graph in the speed unit: knots, m/s, km/h, mph
	private float polarSpeedFactor() {
		return speedUnit == 1 ? 1f : speedUnit == 2 ? 3.6f : speedUnit == 3 ? 2.236936f : 1.943844f;
	}

	// Shows the polar on the statistics and start pages and its name in the race page's sail-plan panel
	void showPolar() {
		stats.polarGraph.setValues(polar, polarSpeedFactor());
		start.startWdg.setValues(polar);
		race.currentPolar.setText(currentSailplan);
		race.setSailplanButtonState();
	}

	// Re-reads the current sail plan and the polar files of the app's folder, then shows the polar
	void refreshPolar() {
		dataHelper dh = new dataHelper(this);
		currentSailplan = (String) dh.getCode("currentSailplan", "");
		dh.close();
		sailplanNames.clear();
		sailplanPolars.clear();
		File[] files = new File(Environment.getExternalStorageDirectory(), APP_FOLDER).listFiles();
		if (files != null) {
			for (File f : files) {
				float[][] filePolar = new float[40][360];
				if (f.getName().toLowerCase().endsWith(".csv") && loadPolarFile(f.getName(), filePolar)) {
					sailplanNames.add(f.getName());
					sailplanPolars.add(filePolar);
				}
			}
		}
		showPolar();
	}

	// Reads a polar file as importExportView's import does: 1..360 lines, a short file mirrored and smoothed
	static boolean loadPolarFile(String filename, float[][] filePolar) {
		int lines = readPolarFile(filename, filePolar);
		// A file of 1..359 lines is mirrored, smoothed and mirrored again. The second mirror fills
		// the other side's zeros from the values that smoothing filled in.
		if (lines > 0 && lines < 360) {
			mirrorPolar(filePolar);
			smoothPolar(filePolar);
			mirrorPolar(filePolar);
		}
		// Exactly 360 lines are taken as they are. 0 lines, an unreadable file (-1) or more than
		// 360 lines fail.
		return lines > 0 && lines < 361;
	}

	// Stores the 40 rows of the polar and its sail-plan name, and shows them
	void storePolar(String sailplan) {
		dataHelper dh = new dataHelper(this);
		for (int i = 0; i < 40; i++) dh.setBlob(toByta(polar[i]), i);
		dh.setCode("currentSailplan", sailplan, "string");
		dh.close();
		currentSailplan = sailplan;
		showPolar();
	}

	// After each update: learning, and the polar files fastest at the present wind and the next leg's
	void updatePolarAndSailplan() {
		// The row is TWS in knots, rounded, minus 1. Wind under 0.5 kn or from 40.5 kn on has no
		// row, so nothing is learned or suggested.
		int row = Math.round(tws * 1.943844f) - 1;
		if (row < 0 || row > 39) return;
		int angle = (Math.round(twa) + 360) % 360;
		float speed = stw >= 0 ? stw : sog;
		// Learning only raises values, and the changed row is stored at once.
		if (polarLearning && speed > polar[row][angle]) {
			polar[row][angle] = speed;
			dataHelper dh = new dataHelper(this);
			dh.setBlob(toByta(polar[row]), row);
			dh.close();
			showPolar();
		}
		if (!sailplanUpgrade) return;
		race.suggestedSailplan.setText(fastestSailplan(row, angle));
		race.suggestedNextLegSailplan.setText(legs.isEmpty() ? "" : fastestSailplan(row, (Math.round(legs.get(0).twa) + 360) % 360));
		race.setSailplanButtonState();
	}

	private String fastestSailplan(int row, int angle) {
		String name = "";
		float fastest = 0;
		for (int i = 0; i < sailplanNames.size(); i++) {
			// Ties keep the earlier file. When no file has a speed here, the name is "".
			if (sailplanPolars.get(i)[row][angle] > fastest) {
				fastest = sailplanPolars.get(i)[row][angle];
				name = sailplanNames.get(i);
			}
		}
		return name;
	}

	// ------------------------------------------------------------------------------------------
	// AIS targets
	// ------------------------------------------------------------------------------------------

	// Targets are dropped when not heard for 10 minutes; the alarm is for a CPA under half a mile
	// within the next 30 minutes
	static final long AIS_TIMEOUT = 10 * 60000;
	static final double AIS_ALARM_CPA = 0.5, AIS_ALARM_TCPA = 30;
	// One Ship an MMSI (its recordid): distance and CPA in nm, bearing in degrees, TCPA in minutes
	ArrayList<Ship> aisShips = new ArrayList<Ship>();
	// The payload of a multi-part message so far, and the number of the part that comes next
	private StringBuilder aisPayload = new StringBuilder();
	private int aisNextPart = 1;
	private long aisAlarmTime = 0;
	private AlertDialog aisAlarmDialog;
	private ToneGenerator aisTone;

	// !AIVDM/!AIVDO,count,number,sequence id,channel,payload,fill bits
	void parseAis(String type, String[] fields) {
		if (!aisUpgrade) return;
		if (!type.equals("VDM") && !type.equals("VDO") || fields.length < 7) return;
		int count, number;
		try {
			count = Integer.parseInt(fields[1]);
			number = Integer.parseInt(fields[2]);
		} catch (NumberFormatException nfe) {
			return;
		}
		// A part out of turn (one before it was lost or corrupt) drops the whole message
		if (number == 1) aisPayload.setLength(0);
		else if (number != aisNextPart) {
			aisNextPart = 1;
			return;
		}
		aisPayload.append(fields[5]);
		aisNextPart = number + 1;
		// Decoding waits until the last part has arrived.
		if (number < count) return;
		aisNextPart = 1;

		// Six bits a character
		String payload = aisPayload.toString();
		boolean[] bits = new boolean[payload.length() * 6];
		for (int i = 0; i < payload.length(); i++) {
			// AIS six-bit armouring: '0' (48) gives 0, 'W' (87) gives 39, '`' (96) gives 48 - 8 =
			// 40 and 'w' (119) gives 63.
			int v = payload.charAt(i) - 48;
			if (v > 40) v -= 8;
			for (int b = 0; b < 6; b++) bits[i * 6 + b] = (v >> (5 - b) & 1) == 1;
		}
		// The message type (bits 0-5) and the MMSI (bits 8-37) need 38 bits.
		if (bits.length < 40) return;
		int messageType = (int) aisBits(bits, 0, 6, false);
		int mmsi = (int) aisBits(bits, 8, 30, false);
		switch (messageType) {
		case 1: case 2: case 3:
			// Each length check covers the last field read. For types 1-3 that is COG, 12 bits
			// from bit 116.
			if (bits.length >= 128) aisPosition(mmsi, bits, 50, 61, 89, 116);
			break;
		case 18:
			if (bits.length >= 124) aisPosition(mmsi, bits, 46, 57, 85, 112);
			break;
		case 19:
			if (bits.length >= 263) {
				aisPosition(mmsi, bits, 46, 57, 85, 112);
				aisName(mmsi, bits, 143);
			}
			break;
		case 5:
			if (bits.length >= 232) aisName(mmsi, bits, 112);
			break;
		case 24:
			// part A holds the name
			if (aisBits(bits, 38, 2, false) == 0 && bits.length >= 160) aisName(mmsi, bits, 40);
			break;
		}
	}

	private static long aisBits(boolean[] bits, int from, int length, boolean signed) {
		long value = 0;
		for (int i = from; i < from + length; i++) value = value << 1 | (bits[i] ? 1 : 0);
		// Two's complement: with the top bit set, 2^length is taken away, for example 2^28 for a
		// longitude.
		if (signed && bits[from]) value -= 1L << length;
		return value;
	}

	// A target is made by its first position report; names wait for it (they come every 6 minutes)
	private Ship aisShip(int mmsi, boolean create) {
		for (Ship ship : aisShips) if (ship.recordid == mmsi) return ship;
		if (!create) return null;
		Ship ship = new Ship(mmsi);
		aisShips.add(ship);
		return ship;
	}

	// SOG in tenths of a knot, lon/lat in 1/10000 minute (181/91 = not available), COG in tenths
	private void aisPosition(int mmsi, boolean[] bits, int sog, int lon, int lat, int cog) {
		// 1/10000 minute means dividing by 600000. "Not available" (181° or 91°) comes out above
		// 180 or 90 and is rejected.
		double longitude = aisBits(bits, lon, 28, true) / 600000d;
		double latitude = aisBits(bits, lat, 27, true) / 600000d;
		if (Math.abs(longitude) > 180 || Math.abs(latitude) > 90) return;
		Ship ship = aisShip(mmsi, true);
		ship.longitude = longitude;
		ship.latitude = latitude;
		ship.setsog((int) aisBits(bits, sog, 10, false));
		ship.setcog((int) aisBits(bits, cog, 12, false));
		ship.timestamp = SystemClock.elapsedRealtime();
	}

	// 20 six-bit characters, '@' padded
	private void aisName(int mmsi, boolean[] bits, int from) {
		StringBuilder name = new StringBuilder();
		for (int i = 0; i < 20; i++) {
			int c = (int) aisBits(bits, from + i * 6, 6, false);
			// Six-bit text: 0..31 becomes '@'..'_', and 32..63 is ASCII as it is.
			name.append((char) (c < 32 ? c + 64 : c));
		}
		Ship ship = aisShip(mmsi, false);
		if (ship == null) return;
		ship.name = name.toString().replace('@', ' ').trim();
	}

	// Distance, bearing, CPA and TCPA of each target, the radar, and the CPA alarm
	void updateAis() {
		long now = SystemClock.elapsedRealtime();
		double lat = Math.toRadians(latitude), lon = Math.toRadians(longitude);
		// own velocity in knots, x east and y north
		double ownX = sog * 1.943844 * Math.sin(Math.toRadians(cog)), ownY = sog * 1.943844 * Math.cos(Math.toRadians(cog));
		String alarm = "";
		for (Iterator<Ship> it = aisShips.iterator(); it.hasNext();) {
			Ship ship = it.next();
			if (now - ship.timestamp > AIS_TIMEOUT) {
				it.remove();
				continue;
			}
			// The distance is divided by 1852 to give nautical miles.
			ship.distance = LogLat.calcDistance(lat, lon, Math.toRadians(ship.latitude), Math.toRadians(ship.longitude)) / 1852;
			ship.bearing = LogLat.calcBearing(lat, lon, Math.toRadians(ship.latitude), Math.toRadians(ship.longitude));
			// its position and velocity relative to the boat, nm and knots
			double x = ship.distance * Math.sin(Math.toRadians(ship.bearing)), y = ship.distance * Math.cos(Math.toRadians(ship.bearing));
			double vx = ship.sog * 1.943844 * Math.sin(Math.toRadians(ship.cog)) - ownX;
			double vy = ship.sog * 1.943844 * Math.cos(Math.toRadians(ship.cog)) - ownY;
			double v2 = vx * vx + vy * vy;
			// t is the time that minimises |r + v·t|. nm over knots gives hours. For example, a
			// ship 1 nm north closing at 10 kn gives t = 0.1 h, so TCPA is 6 min and CPA is 0.
			double t = v2 == 0 ? 0 : -(x * vx + y * vy) / v2;
			ship.CPA = Math.hypot(x + vx * t, y + vy * t);
			ship.TCPA = t * 60;
			ship.shownAlarm = ship.CPA < AIS_ALARM_CPA && ship.TCPA > 0 && ship.TCPA < AIS_ALARM_TCPA;
			if (ship.shownAlarm) alarm += "\n" + aisLine(ship);
		}
		ais.aisRadar.setShips(aisShips);

		int minutes = prefInt("pref_ais_frequency", 10);
		// The alarm repeats at most once every pref_ais_frequency minutes, and a value of 0 turns
		// it off.
		if (alarm.length() > 0 && minutes > 0 && (aisAlarmTime == 0 || now - aisAlarmTime >= minutes * 60000L)) {
			aisAlarmTime = now;
			// Only the newest alarm dialog stays open.
			if (aisAlarmDialog != null) aisAlarmDialog.dismiss();
			aisAlarmDialog = new AlertDialog.Builder(this)
				.setTitle("AIS alarm")
				.setMessage("Close quarters ahead:" + alarm)
				.setPositiveButton("OK", null)
				.show();
			if (aisTone == null) aisTone = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
			aisTone.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 2000);
		}
	}

	private static String aisLine(Ship ship) {
		// Locale.US keeps a decimal point whatever the device's locale.
		return String.format(Locale.US, "%s  %.1f nm  %03.0f°  CPA %.1f nm in %.0f min",
				ship.name.length() == 0 ? String.valueOf(ship.recordid) : ship.name, ship.distance, ship.bearing, ship.CPA, ship.TCPA);
	}

	void showAisList() {
		String[] lines = new String[aisShips.size()];
		for (int i = 0; i < lines.length; i++) lines[i] = aisLine(aisShips.get(i));
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("AIS targets").setPositiveButton("OK", null);
		if (lines.length == 0) builder.setMessage("No AIS targets.");
		else builder.setItems(lines, null);
		builder.show();
	}

	// ------------------------------------------------------------------------------------------
	// Polar helpers
	// ------------------------------------------------------------------------------------------

	void readPolar() {
		dataHelper dh = new dataHelper(this);
		for (int i = 0; i < 40; i++) {
			byte[] row = dh.getBlob(i);
			// A row never stored reads as all zeros.
			polar[i] = row == null ? new float[360] : toFloatA(row);
		}
		dh.close();
	}

	// A polar row as stored by dataHelper: 4 bytes a float, big-endian
	public static byte[] toByta(float[] data) {
		ByteBuffer buffer = ByteBuffer.allocate(data.length * 4);
		for (float f : data) buffer.putFloat(f);
		return buffer.array();
	}

	public static float[] toFloatA(byte[] data) {
		ByteBuffer buffer = ByteBuffer.wrap(data);
		// 1440 bytes give 360 floats. Trailing bytes short of a full float are ignored.
		float[] result = new float[data.length / 4];
		for (int i = 0; i < result.length; i++) result[i] = buffer.getFloat();
		return result;
	}

	// Reads a polar CSV as importExportView exports it (angle, then TWS 1..40 in knots) into
	// polar[tws][twa] in m/s. Returns the number of data lines, or -1 when the file can't be read.
	public static int readPolarFile(String filename, float[][] polar) {
		int lines = 0;
		File f = new File(Environment.getExternalStorageDirectory() + "/" + APP_FOLDER + "/" + filename);
		try {
			BufferedReader reader = new BufferedReader(new FileReader(f));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] cells = line.split(",");
				int angle;
				try {
					angle = Integer.parseInt(cells[0].trim());
				} catch (NumberFormatException nfe) {
					continue; // a header line
				}
				if (angle < 0 || angle > 359) continue;
				// Columns 1..40 are TWS 1..40 kn. Extra columns are ignored, and an unreadable
				// cell becomes 0.
				for (int col = 1; col < cells.length && col <= 40; col++) {
					try {
						polar[col - 1][angle] = Float.parseFloat(cells[col].trim()) / 1.943844f;
					} catch (NumberFormatException nfe) {
						polar[col - 1][angle] = 0;
					}
				}
				lines++;
			}
			reader.close();
		} catch (IOException e) {
			return -1;
		}
		return lines;
	}

	// Port and starboard are alike: a zero angle takes the value of its mirror angle
	public static void mirrorPolar(float[][] polar) {
		for (int tws = 0; tws < polar.length; tws++) {
			for (int a = 1; a < 180; a++) {
				// Angle a and 360 - a mirror each other. 0 and 180 have no mirror and are left
				// unchanged.
				if (polar[tws][a] == 0) polar[tws][a] = polar[tws][360 - a];
				else if (polar[tws][360 - a] == 0) polar[tws][360 - a] = polar[tws][a];
			}
		}
	}

	// Fills the zero angles of each wind speed by linear interpolation between known angles
	public static void smoothPolar(float[][] polar) {
		for (int tws = 0; tws < polar.length; tws++) {
			float[] row = polar[tws];
			int last = -1;
			for (int a = 0; a < 360; a++) {
				if (row[a] == 0) continue;
				if (last >= 0) {
					for (int b = last + 1; b < a; b++) {
						// For example, row[40] = 2 and row[50] = 3 give row[45] = 2 + 1 × 5 / 10 =
						// 2.5. Zeros before the first known angle and after the last one stay
						// zero, with no wrap past 359.
						row[b] = row[last] + (row[a] - row[last]) * (b - last) / (a - last);
					}
				}
				last = a;
			}
		}
	}
}
