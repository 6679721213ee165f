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
import java.util.Iterator;
import java.util.Locale;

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
	}

	public void manipulatePolarPressed() {
	}

	public void importExportPressed() {
		startActivityForResult(subScreen(importExportView.class), ACTIVITY_FILE_LIST);
	}

	public void updatePolarPressed() {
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
		// the radar range in nm; the bar position is kept
		ais.aisRadar.setRange(newZoomLevel);
		saveInt("aisZoom", Math.round(newZoomLevel * 10) - 1);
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
		if (number < count) return;
		aisNextPart = 1;

		// Six bits a character
		String payload = aisPayload.toString();
		boolean[] bits = new boolean[payload.length() * 6];
		for (int i = 0; i < payload.length(); i++) {
			int v = payload.charAt(i) - 48;
			if (v > 40) v -= 8;
			for (int b = 0; b < 6; b++) bits[i * 6 + b] = (v >> (5 - b) & 1) == 1;
		}
		if (bits.length < 40) return;
		int messageType = (int) aisBits(bits, 0, 6, false);
		int mmsi = (int) aisBits(bits, 8, 30, false);
		switch (messageType) {
		case 1: case 2: case 3:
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
			ship.distance = LogLat.calcDistance(lat, lon, Math.toRadians(ship.latitude), Math.toRadians(ship.longitude)) / 1852;
			ship.bearing = LogLat.calcBearing(lat, lon, Math.toRadians(ship.latitude), Math.toRadians(ship.longitude));
			// its position and velocity relative to the boat, nm and knots
			double x = ship.distance * Math.sin(Math.toRadians(ship.bearing)), y = ship.distance * Math.cos(Math.toRadians(ship.bearing));
			double vx = ship.sog * 1.943844 * Math.sin(Math.toRadians(ship.cog)) - ownX;
			double vy = ship.sog * 1.943844 * Math.cos(Math.toRadians(ship.cog)) - ownY;
			double v2 = vx * vx + vy * vy;
			double t = v2 == 0 ? 0 : -(x * vx + y * vy) / v2;
			ship.CPA = Math.hypot(x + vx * t, y + vy * t);
			ship.TCPA = t * 60;
			ship.shownAlarm = ship.CPA < AIS_ALARM_CPA && ship.TCPA > 0 && ship.TCPA < AIS_ALARM_TCPA;
			if (ship.shownAlarm) alarm += "\n" + aisLine(ship);
		}
		ais.aisRadar.setShips(aisShips);

		int minutes = prefInt("pref_ais_frequency", 10);
		if (alarm.length() > 0 && minutes > 0 && (aisAlarmTime == 0 || now - aisAlarmTime >= minutes * 60000L)) {
			aisAlarmTime = now;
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
