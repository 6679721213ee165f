package dk.quavania.aRegatta;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.method.DigitsKeyListener;

import java.util.HashSet;
import java.util.Set;

/**
 * This is the settings screen built from R.xml.aregatta_preferences. It keeps the summary line of
 * each preference in step with its stored value, and it fills the Bluetooth device list from the
 * adapter's paired devices.
 */
public class aRegattaPreferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private final static String LOG_TAG = "aRegatta Bluetooth pref:";
	private SharedPreferences sharedPref;
	private BluetoothAdapter bluetoothAdapter = null;	  	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Load the preferences defined in the XML file
		addPreferencesFromResource(R.xml.aregatta_preferences);

		// Initiate the preferences and listener
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// The activity registers itself here, so onSharedPreferenceChanged refreshes each summary
		// as soon as its value is saved. onResume only covers values that were changed while this
		// screen was not showing.
		sharedPref.registerOnSharedPreferenceChangeListener(this);
		
		// Initiate bluetooth
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		// "Force" Offset From Bow to numbers only
		EditTextPreference offsetFromBow = (EditTextPreference) findPreference("pref_offset_from_bow");
		// A DigitsKeyListener from getInstance() accepts only the characters 0-9, so no sign or
		// decimal point can be typed. The key listener is set once, because the EditText belongs
		// to this preference for the life of the activity.
		offsetFromBow.getEditText().setKeyListener(DigitsKeyListener.getInstance());
		
		
	}

	// Do some critical pref updates again, everytime the preference menu is activated - to ensure showing the current settings
	@Override
	protected void onResume(){

		// Each summary is rebuilt from the stored values every time the screen comes back into
		// view, because it may have been changed elsewhere. The order does not matter, since each
		// update touches only its own preference.
		updateDisplayColorSummary();
		updateBarColorSummary();
		updateSpeedUnitsSummary();
		updateDistanceUnitsSummary();
		updateWindSpeedUnitsSummary();
		updateDepthUnitsSummary();
		updateTemperatureUnitsSummary();
		updateOffsetFromBowSummary();
		updateWindDampingSummary();
		updateSpeedDampingSummary();
		updateHeadingDampingSummary();
		updateLiftThresholdSummary();
		updateGraphTimeframeSummary();
		updateWaypointFormatSummary();
		updateAutoAdvanceDistanceSummary();
		updateTrackingIntervalSummary();
		updatePerformanceIntervalSummary();
		updateNmeaSummary();
		// This also reloads the list of paired Bluetooth devices, because pairings can change
		// while the activity is paused.
		updateDevicePreferenceList();
		updateIpAddressSummary();
		updatePortNoSummary();
		updateNmeaCompassSummary();
		updateDeviationSummary();
		updateAWACorrectionSummary();
		updateMastRotationTalkerIdSummary();
		updateMastRotationCorrectionSummary();
		updateAisFrequencySummary();

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		sharedPref.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	// Updates the "pref_display_colors" to show the user currently selected setting.
	private void updateDisplayColorSummary(){
		ListPreference prefDevices = (ListPreference) findPreference("pref_display_colors");
		String displayColor = sharedPref.getString("pref_display_colors", null);
		// equals is called on the stored value directly, so a missing "pref_display_colors" entry
		// (null from getString) throws a NullPointerException. The other list summaries avoid this
		// by parsing inside try/catch.
		if (displayColor.equals("0")) prefDevices.setSummary("White on Black");
		if (displayColor.equals("1")) prefDevices.setSummary("Black on White");
		if (displayColor.equals("2")) prefDevices.setSummary("Night colors");

	}

	// Updates the "pref_bar_colors" to show the user currently selected setting.
	private void updateBarColorSummary(){
		ListPreference prefDevices = (ListPreference) findPreference("pref_bar_colors");
		String barColor = sharedPref.getString("pref_bar_colors", null);
		if (barColor.equals("0")) prefDevices.setSummary("Yellow");
		if (barColor.equals("1")) prefDevices.setSummary("Blue");
		if (barColor.equals("2")) prefDevices.setSummary("Red");

	}

	// Updates the "pref_speed_units" to show the user currently selected setting.
	private void updateSpeedUnitsSummary(){
		ListPreference prefDevices = (ListPreference) findPreference("pref_speed_units");
		String speedUnitsStr = sharedPref.getString("pref_speed_units", null);
		// If the stored string is null or not numeric, parseInt throws NumberFormatException,
		// which is ignored here. The fallback of 0 then shows "Knots", the first choice.
		int speedUnit = 0;;
		try {
			speedUnit = Integer.parseInt(speedUnitsStr);
		} catch (NumberFormatException nfe) {
		}
		
		switch (speedUnit){
		case 0: prefDevices.setSummary("Knots");
		break;
		case 1: prefDevices.setSummary("Metres/second");
		break;
		case 2: prefDevices.setSummary("Kilometres/hour");
		break;
		case 3: prefDevices.setSummary("Miles/hour");
		break;
		}
	}

	// Updates the "pref_distance_units" to show the user currently selected setting.
	private void updateDistanceUnitsSummary(){
		ListPreference prefDevices = (ListPreference) findPreference("pref_distance_units");
		String distanceUnitsStr = sharedPref.getString("pref_distance_units", null);
		int distanceUnit = 0;;
		try {
			distanceUnit = Integer.parseInt(distanceUnitsStr);
		} catch (NumberFormatException nfe) {
		}
		
		switch (distanceUnit){
		case 0: prefDevices.setSummary("Metres");
		break;
		case 1: prefDevices.setSummary("Feet");
		break;
		}
	}

	// Updates the "pref_windspeed_units" to show the user currently selected setting.
	private void updateWindSpeedUnitsSummary(){
		ListPreference prefDevices = (ListPreference) findPreference("pref_windspeed_units");
		String windSpeedUnitsStr = sharedPref.getString("pref_windspeed_units", null);
		int windSpeedUnit = 0;;
		try {
			windSpeedUnit = Integer.parseInt(windSpeedUnitsStr);
		} catch (NumberFormatException nfe) {
		}
		
		switch (windSpeedUnit){
		case 0: prefDevices.setSummary("Metre/second");
		break;
		case 1: prefDevices.setSummary("Knots");
		break;
		}
	}

	// Updates the "pref_depth_units" to show the user currently selected setting.
	private void updateDepthUnitsSummary(){
		ListPreference prefDevices = (ListPreference) findPreference("pref_depth_units");
		String depthUnitStr = sharedPref.getString("pref_depth_units", null);
		int depthUnit = 0;;
		try {
			depthUnit = Integer.parseInt(depthUnitStr);
		} catch (NumberFormatException nfe) {
		}
		
		switch (depthUnit){
		case 0: prefDevices.setSummary("Metres");
		break;
		case 1: prefDevices.setSummary("Feet");
		break;
		}
	}

	// Updates the "pref_temperature_units" to show the user currently selected setting.
	private void updateTemperatureUnitsSummary(){
		ListPreference prefDevices = (ListPreference) findPreference("pref_temperature_units");
		String temperatureUnitStr = sharedPref.getString("pref_temperature_units", null);
		int temperatureUnit = 0;;
		try {
			temperatureUnit = Integer.parseInt(temperatureUnitStr);
		} catch (NumberFormatException nfe) {
		}
		
		switch (temperatureUnit){
		case 0: prefDevices.setSummary("Celsius");
		break;
		case 1: prefDevices.setSummary("Fahrenheit");
		break;
		}
	}

	
	// Updates the "Offset from bow" to show the user currently selected setting.
	private void updateOffsetFromBowSummary(){
		EditTextPreference prefDevices = (EditTextPreference) findPreference("pref_offset_from_bow");
		String offsetFromBowStr = sharedPref.getString("pref_offset_from_bow", null);
		// The stored text is shown as it is; if nothing is stored, the summary is set to null.
		prefDevices.setSummary(offsetFromBowStr);
	}

	// Updates the "pref_wind_damping" to show the user currently selected setting.
	private void updateWindDampingSummary(){
		ListPreference prefDevices = (ListPreference) findPreference("pref_wind_damping");
		String windDampingStr = sharedPref.getString("pref_wind_damping", null);
		// If parsing fails, the value falls back to 1 so that it shows "No damping"; any unlisted
		// number matches no case and leaves the previous summary in place.
		int windDamping = 1;
		try {
			windDamping = Integer.parseInt(windDampingStr);
		} catch (NumberFormatException nfe) {
		}
		
		// The stored value is a number of seconds, and 1 is shown as "No damping". The same
		// 1/3/5/10 set is used for speed and heading damping.
		switch (windDamping) {
		case 1: prefDevices.setSummary("No damping");
		break;
		case 3: prefDevices.setSummary("3 seconds");
		break;
		case 5: prefDevices.setSummary("5 seconds");
		break;
		case 10: prefDevices.setSummary("10 seconds");
		break;
		}
	}

	// Updates the "pref_speed_damping" to show the user currently selected setting.
	private void updateSpeedDampingSummary(){
		ListPreference prefDevices = (ListPreference) findPreference("pref_speed_damping");
		String speedDampingStr = sharedPref.getString("pref_speed_damping", null);
		int speedDamping = 1;
		try {
			speedDamping = Integer.parseInt(speedDampingStr);
		} catch (NumberFormatException nfe) {
		}
		
		switch (speedDamping) {
		case 1: prefDevices.setSummary("No damping");
		break;
		case 3: prefDevices.setSummary("3 seconds");
		break;
		case 5: prefDevices.setSummary("5 seconds");
		break;
		case 10: prefDevices.setSummary("10 seconds");
		break;
		}
	}

	// Updates the "pref_heading_damping" to show the user currently selected setting.
	private void updateHeadingDampingSummary(){
		ListPreference prefDevices = (ListPreference) findPreference("pref_heading_damping");
		String headingDampingStr = sharedPref.getString("pref_heading_damping", null);
		int headingDamping = 1;
		try {
			headingDamping = Integer.parseInt(headingDampingStr);
		} catch (NumberFormatException nfe) {
		}
		
		switch (headingDamping) {
		case 1: prefDevices.setSummary("No damping");
		break;
		case 3: prefDevices.setSummary("3 seconds");
		break;
		case 5: prefDevices.setSummary("5 seconds");
		break;
		case 10: prefDevices.setSummary("10 seconds");
		break;
		}
	}

	// Updates the "pref_lift_threshold" to show the user currently selected setting.
	private void updateLiftThresholdSummary(){
		ListPreference prefDevices = (ListPreference) findPreference("pref_lift_threshold");
		String liftThresholdStr = sharedPref.getString("pref_lift_threshold", null);
		int liftThreshold = 1;
		try {
			liftThreshold = Integer.parseInt(liftThresholdStr);
		} catch (NumberFormatException nfe) {
		}
		
		switch (liftThreshold) {
		case 1: prefDevices.setSummary("No threshold");
		break;
		case 3: prefDevices.setSummary("3");
		break;
		case 5: prefDevices.setSummary("5");
		break;
		case 10: prefDevices.setSummary("10");
		break;
		}
	}

	// Updates the "pref_graph_timeframe" to show the user currently selected setting.
	private void updateGraphTimeframeSummary(){
		ListPreference prefDevices = (ListPreference) findPreference("pref_graph_timeframe");
		String graphTimeframeStr = sharedPref.getString("pref_graph_timeframe", null);
		int graphTimeframe = 1;
		try {
			graphTimeframe = Integer.parseInt(graphTimeframeStr);
		} catch (NumberFormatException nfe) {
		}
		
		// Values are seconds, so 120 shows "2 minutes" and 1200 shows "20 minutes". The fallback
		// of 1 matches no case, so an unparsable value leaves the summary unchanged.
		switch (graphTimeframe) {
		case 120: prefDevices.setSummary("2 minutes");
		break;
		case 240: prefDevices.setSummary("4 minutes");
		break;
		case 600: prefDevices.setSummary("10 minutes");
		break;
		case 1200: prefDevices.setSummary("20 minutes");
		break;
		}
	}

	// Updates the "pref_waypoint_format" to show the user currently selected setting.
	private void updateWaypointFormatSummary(){
		ListPreference prefDevices = (ListPreference) findPreference("pref_waypoint_format");
		String waypointFormatStr = sharedPref.getString("pref_waypoint_format", null);
		int waypointFormat = 0;
		try {
			waypointFormat = Integer.parseInt(waypointFormatStr);
		} catch (NumberFormatException nfe) {
		}

		switch (waypointFormat) {
		case 0: prefDevices.setSummary("Degrees, minutes, seconds");
		break;
		case 1: prefDevices.setSummary("Degrees, minutes, decimals");
		break;
		}
	}

	// Updates the "pref_auto_advance_distance" to show the user currently selected setting.
	private void updateAutoAdvanceDistanceSummary(){
		ListPreference prefDevices = (ListPreference) findPreference("pref_auto_advance_distance");
		String autoAdvanceDistanceStr = sharedPref.getString("pref_auto_advance_distance", null);
		int autoAdvanceDistance = 5;
		try {
			autoAdvanceDistance = Integer.parseInt(autoAdvanceDistanceStr);
		} catch (NumberFormatException nfe) {
		}
		
		// Values are metres, and the feet shown in brackets are fixed text. For example, 20 m is
		// shown as 65 ft.
		switch (autoAdvanceDistance) {
		case 5: prefDevices.setSummary("5 metres (16 feet)");
		break;
		case 10: prefDevices.setSummary("10 metres (32 feet)");
		break;
		case 20: prefDevices.setSummary("20 metres (65 feet)");
		break;
		}
	}

	// Updates the "pref_tracking_interval" to show the user currently selected setting.
	private void updateTrackingIntervalSummary(){
		ListPreference prefDevices = (ListPreference) findPreference("pref_tracking_interval");
		String trackingIntervalStr = sharedPref.getString("pref_tracking_interval", null);
		int trackingInterval = 5;
		try {
			trackingInterval = Integer.parseInt(trackingIntervalStr);
		} catch (NumberFormatException nfe) {
		}
		
		switch (trackingInterval) {
		case 1: prefDevices.setSummary("1 second");
		break;
		case 2: prefDevices.setSummary("2 seconds");
		break;
		case 3: prefDevices.setSummary("3 seconds");
		break;
		case 5: prefDevices.setSummary("5 seconds");
		break;
		case 10: prefDevices.setSummary("10 seconds");
		break;
		case 30: prefDevices.setSummary("30 seconds");
		break;
		case 60: prefDevices.setSummary("1 minute");
		break;
		case 300: prefDevices.setSummary("5 minutes");
		break;
		}
	}

	// Updates the "pref_performance_interval" to show the user currently selected setting.
	private void updatePerformanceIntervalSummary(){
		ListPreference prefDevices = (ListPreference) findPreference("pref_performance_interval");
		String performanceIntervalStr = sharedPref.getString("pref_performance_interval", null);
		int performanceInterval = 0;
		try {
			performanceInterval = Integer.parseInt(performanceIntervalStr);
		} catch (NumberFormatException nfe) {
		}
		
		switch (performanceInterval) {
		case 0: prefDevices.setSummary("No damping");
		break;
		case 1: prefDevices.setSummary("10 second");
		break;
		case 3: prefDevices.setSummary("30 seconds");
		break;
		case 6: prefDevices.setSummary("1 minute");
		break;
		case 30: prefDevices.setSummary("5 minutes");
		break;
		case 60: prefDevices.setSummary("10 minutes");
		break;
		}
	}
	
	// Updates the "pref_nmea_input" to show the user currently selected NMEA input method setting.
	private void updateNmeaSummary(){
		ListPreference prefDevices = (ListPreference) findPreference("pref_nmea_input");
		String nmeaInputKey = sharedPref.getString("pref_nmea_input", null);

		// This has the same null rule as the display colours: a missing "pref_nmea_input" entry
		// makes equals throw. Any value other than 0 to 3 leaves the summary unchanged.
		if (nmeaInputKey.equals("0")) prefDevices.setSummary("Internal GPS");
		if (nmeaInputKey.equals("1")) prefDevices.setSummary("Bluetooth NMEA");
		if (nmeaInputKey.equals("2")) prefDevices.setSummary("WiFi TCP");
		if (nmeaInputKey.equals("3")) prefDevices.setSummary("WiFi UDP");

	}


	private void updateDevicePreferenceSummary(){
		String deviceName = "";
		// Updates the Bluetooth preferences summary
		
		ListPreference prefDevices = (ListPreference) findPreference("pref_bluetooth_device_key");

		// We fetch the device address value from preferences
		String deviceAddress = sharedPref.getString("pref_bluetooth_device_key", null);

		// We check if there is a stored value to be used for Summary
		// Otherwise inform the user there is no bluetooth device selected
		if (deviceAddress != null) {
			// If a valid address is stored locate the name of the remote bluetooth device
			if (BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {

				// Only addresses that pass checkBluetoothAddress reach getRemoteDevice; any other
				// stored value leaves deviceName as the empty string, so the summary shows an
				// empty name rather than "None".
				deviceName = bluetoothAdapter.getRemoteDevice(deviceAddress).getName();
			}

			// Update the summary description with the device name.
			prefDevices.setSummary(getString(R.string.pref_bluetooth_device_summary, deviceName));
		} else {
			// Inform user that there is no selected bluetooth device
			prefDevices.setSummary(getString(R.string.pref_bluetooth_device_summary, "None"));
		}
	}

	// Updates the Bluetooth preference screen to list the currently paired bluetooth Devices
	// Also calls on the updateDevicePreferenceSummary();
	private void updateDevicePreferenceList() {

		// Now we update the Device Summary.
		updateDevicePreferenceSummary();

		// We layout the pairedDevice array using the ListPreference class
		ListPreference prefDevices = (ListPreference) findPreference("pref_bluetooth_device_key");

		// The Paired Device object is cleared first to prepare for new data.
		Set<BluetoothDevice> pairedDevices = new HashSet<BluetoothDevice>();

		// If we have a bluetooth adapter we populate the Set with paired devices
		if (bluetoothAdapter != null) {pairedDevices = bluetoothAdapter.getBondedDevices();}

		// Initialize the entries array to contain a list of paired devices
		String[] entryValues = new String[pairedDevices.size()];
		// Both arrays are sized from the same set, so with no adapter or no paired devices they
		// are empty and the list shows no choices.
		String[] entries = new String[pairedDevices.size()];
		// We fetch the paired devices from the set and inserts them into the array
		// We index the entryValues with the MAC address and the entries with the names
		int i = 0;
		// entryValues[i] and entries[i] are filled in the same pass, so the MAC address at each
		// index always belongs to the name at that same index; the ListPreference relies on the
		// two arrays being parallel and of equal length.
		for (BluetoothDevice device : pairedDevices) {
			entryValues[i] = device.getAddress();
			entries[i] = device.getName();
			i++;
		}

		// We refresh the title and description in the preference menu and it
		// populates the ListPreference with the list of paired devices found

		prefDevices.setEntryValues(entryValues);
		// The stored value is matched against entryValues, so the MAC address, not the name, is
		// what gets saved under "pref_bluetooth_device_key".
		prefDevices.setEntries(entries);
		// The ListPreference is refreshed after its entries are replaced, so the new paired-device
		// list is shown without reopening the screen.
		onContentChanged();
	}
	
	// Updates the "pref_ip_address" to show the user currently IPv4 address.
		private void updateIpAddressSummary(){
			EditTextPreference prefDevices = (EditTextPreference) findPreference("pref_ip_address");
			String ipAddressStr = sharedPref.getString("pref_ip_address", null);
			prefDevices.setSummary(ipAddressStr);
		}

	// Updates the "pref_port_no" to show the user currently Port No.
	private void updatePortNoSummary(){
		EditTextPreference prefDevices = (EditTextPreference) findPreference("pref_port_no");
		String portNoStr = sharedPref.getString("pref_port_no", null);
		prefDevices.setSummary(portNoStr);
	}
	
	// Updates the "pref_compass_deviation" to show the user the current compass deviation.
	private void updateDeviationSummary(){
		EditTextPreference prefDevices = (EditTextPreference) findPreference("pref_compass_deviation");
		String deviationStr = sharedPref.getString("pref_compass_deviation", null);
		prefDevices.setSummary(deviationStr);
	}

	// Updates the "pref_nmea_compass" to show the user currently selected NMEA compass setting.
	private void updateNmeaCompassSummary(){
		ListPreference prefDevices = (ListPreference) findPreference("pref_nmea_compass");
		String nmeaCompassStr = sharedPref.getString("pref_nmea_compass", null);
		int nmeaCompass = 0;
		try {
			nmeaCompass = Integer.parseInt(nmeaCompassStr);
		} catch (NumberFormatException nfe) {
		}
		
		switch (nmeaCompass) {
		case 0: prefDevices.setSummary("Magnetic");
		break;
		case 1: prefDevices.setSummary("True");
		break;
		}
	}
	
	// Updates the "pref_rotating_mast_talker_id" to show the user which talker id that will be interpreted as rotating mast NMEA sentence.
	private void updateMastRotationTalkerIdSummary(){
		EditTextPreference prefDevices = (EditTextPreference) findPreference("pref_rotating_mast_talker_id");
		String talkerIdStr = sharedPref.getString("pref_rotating_mast_talker_id", null);
		prefDevices.setSummary(talkerIdStr);
	}

	// Updates the "pref_mast_rotation_correction" to show the user the mast rotation correction.
	private void updateMastRotationCorrectionSummary(){
		EditTextPreference prefDevices = (EditTextPreference) findPreference("pref_mast_rotation_correction");
		String correctionStr = sharedPref.getString("pref_mast_rotation_correction", null);
		prefDevices.setSummary(correctionStr);
	}

	// Updates the "pref_awa_correction" to show the user the AWA correction factor.
	private void updateAWACorrectionSummary(){
		EditTextPreference prefDevices = (EditTextPreference) findPreference("pref_awa_correction");
		String correctionStr = sharedPref.getString("pref_awa_correction", null);
		prefDevices.setSummary(correctionStr);
	}	

	// Updates the "pref_ais_frequency" to show the user the selected AIS frequency.
	private void updateAisFrequencySummary(){
		ListPreference prefDevices = (ListPreference) findPreference("pref_ais_frequency");
		String aisFrequencyStr = sharedPref.getString("pref_ais_frequency", null);
		int aisFrequency = 0;
		try {
			aisFrequency = Integer.parseInt(aisFrequencyStr);
		} catch (NumberFormatException nfe) {
		}
		
		// -1 is the value that shows "Never"; every other value is a number of minutes. A value
		// that cannot be parsed falls back to 0, which matches no case and leaves the summary
		// unchanged.
		switch (aisFrequency) {
		case 60: prefDevices.setSummary("60 minutes");
		break;
		case 30: prefDevices.setSummary("30 minutes");
		break;
		case 20: prefDevices.setSummary("20 minutes");
		break;
		case 10: prefDevices.setSummary("10 minutes");
		break;
		case 5: prefDevices.setSummary("5 minutes");
		break;
		case 3: prefDevices.setSummary("3 minutes");
		break;
		case 2: prefDevices.setSummary("2 minutes");
		break;
		case 1: prefDevices.setSummary("1 minute");
		break;
		case -1: prefDevices.setSummary("Never");
		break;
		}
	}
	
	// This is fired when a preference that this listener is assigned to is changed
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Refresh the summary of the changed preference
		if (key.equals("pref_display_colors")) updateDisplayColorSummary();
		// Each key is checked independently and matches at most one branch. A key with no branch
		// here, such as one added to the XML, gets no live summary update until its own check is
		// added both here and in onResume.
		if (key.equals("pref_bar_colors")) updateBarColorSummary();
		if (key.equals("pref_speed_units")) updateSpeedUnitsSummary();
		if (key.equals("pref_distance_units")) updateDistanceUnitsSummary();
		if (key.equals("pref_windspeed_units")) updateWindSpeedUnitsSummary();
		if (key.equals("pref_depth_units")) updateDepthUnitsSummary();
		if (key.equals("pref_temperature_units")) updateTemperatureUnitsSummary();
		if (key.equals("pref_offset_from_bow")) updateOffsetFromBowSummary();
		if (key.equals("pref_wind_damping")) updateWindDampingSummary();
		if (key.equals("pref_speed_damping")) updateSpeedDampingSummary();
		if (key.equals("pref_heading_damping")) updateHeadingDampingSummary();
		if (key.equals("pref_lift_threshold")) updateLiftThresholdSummary();
		if (key.equals("pref_graph_timeframe")) updateGraphTimeframeSummary();
		if (key.equals("pref_waypoint_format")) updateWaypointFormatSummary();
		if (key.equals("pref_auto_advance_distance")) updateAutoAdvanceDistanceSummary();
		if (key.equals("pref_tracking_interval")) updateTrackingIntervalSummary();
		if (key.equals("pref_performance_interval")) updatePerformanceIntervalSummary();
		// Only the summary is refreshed here; the list of paired devices is rebuilt only in
		// onResume.
		if (key.equals("pref_bluetooth_device_key" )) updateDevicePreferenceSummary();
		if (key.equals("pref_nmea_input")) updateNmeaSummary();
		if (key.equals("pref_ip_address")) updateIpAddressSummary();
		if (key.equals("pref_port_no")) updatePortNoSummary();
		if (key.equals("pref_nmea_compass")) updateNmeaCompassSummary();
		if (key.equals("pref_compass_deviation")) updateDeviationSummary();
		if (key.equals("pref_awa_correction")) updateAWACorrectionSummary();
		if (key.equals("pref_mast_rotation_correction")) updateMastRotationCorrectionSummary();
		if (key.equals("pref_rotating_mast_talker_id")) updateMastRotationTalkerIdSummary();
		if (key.equals("pref_ais_frequency")) updateAisFrequencySummary();
	}
	
}
