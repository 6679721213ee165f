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
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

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

	// Request codes of the sub-screens (main-activity contract)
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
		tws = windSpeed / 1.943844f;

		String[] permissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
		for (String permission : permissions) {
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
		setInputStatus(inputStatusText);
		wind = new windView(this, this);
		start = new startView(this, this);
		wp = new waypointView(this, this);
		stats = new statisticsView(this, this);
		nmea = new nmeaView(this, this);
		ais = new aisView(this, this);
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

		lock.setLockListener(this);
		lock.setLockState(locked);
		setSize(0);

		pager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (pager.getWidth() != pageWidth || pager.getHeight() != pageHeight) {
					pageWidth = pager.getWidth();
					pageHeight = pager.getHeight();
					setPageSizes();
				}
			}
		});
		pager.setCurrentPage(sharedPref.getInt("page", 0));

		startInput();
	}

	@Override
	protected void onDestroy() {
		if (isBound) {
			try {
				Message msg = Message.obtain(null, BluetoothGpsService.MSG_UNREGISTER_CLIENT);
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {
			}
			unbindService(mConnection);
			isBound = false;
		}
		if (inputStatusView == race.inputStatus) inputStatusView = null;
		super.onDestroy();
	}

	// NMEA and AIS pages are there only when their upgrade is bought; they sit before the help page
	private void addUpgradePages() {
		int index = pager.indexOfChild(help) < 0 ? pager.getChildCount() : pager.indexOfChild(help);
		if (nmeaUpgrade && nmea.getParent() == null) pager.addView(nmea, index++);
		if (aisUpgrade && ais.getParent() == null) pager.addView(ais, index);
	}

	private void setPageSizes() {
		if (pageWidth == 0) return;
		race.setPageSize(pageWidth, pageHeight);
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
			}
		});
	}

	private void setDisplayColors() {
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
		help.licenseStatus.setText(bought.length() == 0 ? "No upgrades bought." : "Upgrades bought: " + bought.substring(2));
	}

	// ------------------------------------------------------------------------------------------
	// Input: BluetoothGpsService
	// ------------------------------------------------------------------------------------------

	private void startInput() {
		Intent intent = new Intent(this, BluetoothGpsService.class);
		if (nmeaInput == 1 && nmeaUpgrade && bluetoothDevice != null) {
			intent.setAction(BluetoothGpsService.ACTION_START_BLUETOOTH_PROVIDER);
			intent.putExtra("deviceaddress", bluetoothDevice);
		} else {
			intent.setAction(BluetoothGpsService.ACTION_START_GPS_PROVIDER);
		}
		startService(intent);
		if (!isBound) {
			isBound = bindService(new Intent(this, BluetoothGpsService.class), mConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private void stopInput() {
		startService(new Intent(this, BluetoothGpsService.class).setAction(BluetoothGpsService.ACTION_STOP_GPS_PROVIDER));
	}

	private final ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = new Messenger(service);
			try {
				Message msg = Message.obtain(null, BluetoothGpsService.MSG_REGISTER_CLIENT);
				msg.replyTo = mMessenger;
				mService.send(msg);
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
				setInputStatus((String) msg.obj);
				break;
			case BluetoothGpsService.MSG_GPS_NMEA_DATA:
				LocationUpdate location = (LocationUpdate) msg.obj;
				setPosition(location.latitude, location.longitude);
				fixTime = location.timestampSince1970;
				if (location.deviceSpeed >= 0) sog = location.deviceSpeed;
				if (location.deviceHeading >= 0) cog = location.deviceHeading;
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
		for (String sentence : data.split("[\r\n]+")) {
			sentence = sentence.trim();
			if (sentence.length() < 7 || !checksumOk(sentence)) continue;
			int star = sentence.indexOf('*');
			String[] fields = (star < 0 ? sentence : sentence.substring(0, star)).split(",", -1);
			if (fields[0].length() < 6) continue;
			String talker = fields[0].substring(1, 3);
			String type = fields[0].substring(3);
			if (sentence.charAt(0) == '!') parseAis(type, fields);
			else {
				parseInstruments(talker, type, fields);
				parseRoutes(type, fields);
			}
		}
		updateValues();
	}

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
			if (oldInput != nmeaInput || (bluetoothDevice != null && !bluetoothDevice.equals(oldDevice))) {
				stopInput();
				startInput();
			}
			break;
		case ACTIVITY_SHOP:
			readUpgrades();
			addUpgradePages();
			showLicenseStatus();
			setPageSizes();
			break;
		case ACTIVITY_FILE_LIST:
			readPolar();
			refreshPolar();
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
	}

	public void resetPolarPressed() {
		new AlertDialog.Builder(this)
			.setTitle("Reset polar")
			.setMessage("Clear the stored polar?")
			.setPositiveButton("Reset", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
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
	}

	public void distanceBearingPressed() {
		Intent intent = subScreen(distanceBearingActivity.class);
		intent.putExtra("distanceUnits", speedUnit);
		intent.putExtra("waypointFormat", prefInt("pref_waypoint_format", 0));
		intent.putExtra("latitude", latitude);
		intent.putExtra("longitude", longitude);
		intent.putExtra("prefCompass", prefInt("pref_nmea_compass", 0));
		intent.putExtra("showSatelite", mapType);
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
	}

	public void nextRoutePressed() {
	}

	public void trackPressed() {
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
	}

	public void buoy2Pressed() {
	}

	public void buoy3Pressed() {
	}

	public ArrayList<Leg> legsList() {
		return legs;
	}

	// startView
	public void startPressed() {
	}

	public void timePressed() {
		startActivityForResult(subScreen(timeActivity.class).setAction(timeActivity.ACTIVITY_SELECT_TIME), ACTIVITY_SELECT_TIME);
	}

	public void plusPressed() {
	}

	public void minusPressed() {
	}

	public void syncPressed() {
	}

	public void starboardPressed() {
	}

	public void portPressed() {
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
	}

	// raceView
	public void BigPressed(int number) {
		if (race.Big == number) race.SetBig(false, false, false, false);
		else race.SetBig(number == 1, number == 2, number == 3, number == 4);
	}

	public void ConfigPressed(int number) {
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

	// The slider is small at the top right, and widens while it is dragged
	public void setSize(int value) {
		int width = pageWidth == 0 ? 0 : pageWidth * (value == 0 ? 60 : 300) / 480;
		int height = pageHeight * 22 / 295;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lock.setLayoutParams(params);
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

	void parseInstruments(String talker, String type, String[] fields) {
	}

	void updateInstruments() {
	}

	// ------------------------------------------------------------------------------------------
	// Navigation, the start and track recording
	// ------------------------------------------------------------------------------------------

	// Waypoints and routes from a chart plotter (WPL, RTE)
	void parseRoutes(String type, String[] fields) {
	}

	void updateNavigation() {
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
		if (lines > 0 && lines < 360) {
			mirrorPolar(filePolar);
			smoothPolar(filePolar);
			mirrorPolar(filePolar);
		}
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
		int row = Math.round(tws * 1.943844f) - 1;
		if (row < 0 || row > 39) return;
		int angle = (Math.round(twa) + 360) % 360;
		float speed = stw >= 0 ? stw : sog;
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

	void parseAis(String type, String[] fields) {
	}

	void updateAis() {
	}

	void showAisList() {
	}

	// ------------------------------------------------------------------------------------------
	// Polar helpers
	// ------------------------------------------------------------------------------------------

	void readPolar() {
		dataHelper dh = new dataHelper(this);
		for (int i = 0; i < 40; i++) {
			byte[] row = dh.getBlob(i);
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
						row[b] = row[last] + (row[a] - row[last]) * (b - last) / (a - last);
					}
				}
				last = a;
			}
		}
	}
}
