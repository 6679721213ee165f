/*
 * Projects a target position from a chosen origin, a typed bearing and a typed distance, and hands
 * the result back to the caller, to the add-waypoint screen or to the map screen. Positions and
 * settings arrive as launching-intent extras, and the spinner picks the origin from the current
 * position, three buoys, the starting vessel or a stored waypoint. Each edit of the bearing or
 * distance field, and each spinner selection, runs calcTarget, which converts the distance to
 * metres, applies compass deviation and writes targetLatitude and targetLongitude. A point picked
 * on the map comes back through onActivityResult, which works the distance and bearing backwards
 * into the fields while dontCalcTarget is set. View sizes and positions are set once after the
 * first layout pass, scaled from a 480 by 295 reference layout.
 */
package dk.quavania.aRegatta;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class distanceBearingActivity extends Activity {
	/**
	 * Distance to the target in metres: the typed value times longDistanceFactor, or 0 when the
	 * field does not parse.
	 */
	float distance = 0;
	/**
	 * Bearing in degrees exactly as typed, or 0 when the field does not parse; calcTarget applies
	 * compass deviation to it before use.
	 */
	float bearing = 0;
	
	/**
	 * Format code passed to every LogLat formatting call and forwarded to the add-waypoint screen.
	 */
	int WaypointFormat;

	int distanceUnit;
	/**
	 * Metres per displayed distance unit, set from distanceUnit in onCreate; stays 0 for any unit
	 * code other than 0 to 3.
	 */
	float longDistanceFactor;
	int displayColor;

	/**
	 * Current position from the intent, in degrees; this is the origin for spinner position 0.
	 */
	float globLatitude;
	float globLongitude;
	/**
	 * Start as the intent's width and height, then are replaced by the measured size of the root
	 * layout once it has been laid out; newX and newY scale from these.
	 */
	int globWidth;
	int globHeight;
	
	boolean showSatelite;

	/**
	 * Latest computed or map-picked target, in degrees. It starts equal to the current position,
	 * so the target and save buttons return that position if nothing is entered.
	 */
	float targetLatitude;
	float targetLongitude;
	
	float buoy1Latitude;
	float buoy1Longitude;
	float buoy2Latitude;
	float buoy2Longitude;
	float buoy3Latitude;
	float buoy3Longitude;
	float startingVesselLatitude;
	float startingVesselLongitude;
	/**
	 * Stored waypoints read in addItemsOnSpinner; may be null, in which case the spinner holds
	 * only the five fixed entries.
	 */
	ArrayList<Waypoint> waypoints;
	
	/**
	 * 0 means bearings are magnetic and prefCompassDeviation is applied; any other value means
	 * true bearings with no correction.
	 */
	int prefCompass;
	float prefCompassDeviation;
	TextView TrueOrMag;

	RelativeLayout layout_2;
	TextView distanceHeader;
	EditText inDistance;
	TextView outCurrentLatitude;
	TextView outCurrentLongitude;
	TextView distanceUnits;
	/**
	 * Top offset of slideView in 480 by 295 reference units, applied by slide.
	 */
	int slideViewY = 110;
	
	Spinner offsetSpinner;

	TextView targetHeader;
	
	TextView bearingHeader;
	EditText inBearing;

	TextView currentHeader;
	TextView currentLatitudeHeader;
	TextView currentLongitudeHeader;

	TextView outTargetLatitude;
	TextView outTargetLongitude;

	ImageButton target_button;
	ImageButton save_button;
	ImageButton cancel_button;

	RelativeLayout slideView;
	ImageButton map_button;

	Button zero_button;
	TextView targetLatitudeHeader;
	TextView targetLongitudeHeader;

	/**
	 * Set while onActivityResult writes computed values into the distance and bearing fields, so
	 * their watchers update distance and bearing without recomputing the target.
	 */
	boolean dontCalcTarget;
	
	private GoogleApiClient client;
	
	/**
	 * Spinner position of the origin: 0 to 4 are the fixed points, 5 and up index waypoints.
	 */
	int selectedOffset = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.distance_bearing);
		layout_2 = (RelativeLayout) findViewById(R.id.distance_bearinglayout);

		slideView = (RelativeLayout) findViewById(R.id.slideView);

		// All positions and settings arrive as extras, and every missing extra defaults to 0.
		Intent myIntent = getIntent();

		distanceUnit = myIntent.getIntExtra("distanceUnits", 0);
		WaypointFormat = myIntent.getIntExtra("waypointFormat", 0);

		globLatitude = myIntent.getFloatExtra("latitude", (float) 0.0);
		globLongitude = myIntent.getFloatExtra("longitude", (float) 0.0);

		// get current set waypoints
		buoy1Latitude = myIntent.getFloatExtra("buoy1Latitude", (float) 0.0);
		buoy1Longitude = myIntent.getFloatExtra("buoy1Longitude", (float) 0.0);
		buoy2Latitude = myIntent.getFloatExtra("buoy2Latitude", (float) 0.0);
		buoy2Longitude = myIntent.getFloatExtra("buoy2Longitude", (float) 0.0);
		buoy3Latitude = myIntent.getFloatExtra("buoy3Latitude", (float) 0.0);
		buoy3Longitude = myIntent.getFloatExtra("buoy3Longitude", (float) 0.0);

		startingVesselLatitude = myIntent.getFloatExtra(
				"startingVesselLatitude", (float) 0.0);
		startingVesselLongitude = myIntent.getFloatExtra(
				"startingVesselLongitude", (float) 0.0);

		globWidth = myIntent.getIntExtra("width", 0);
		globHeight = myIntent.getIntExtra("height", 0);
		displayColor = myIntent.getIntExtra("displayColor", 0);
		prefCompass = myIntent.getIntExtra("prefCompass", 0);
		prefCompassDeviation = myIntent.getFloatExtra("prefCompassDeviation",
				(float) 0.0);
		
		// Only the value 1 turns satellite view on; it is passed on to the map screen as 1 or 0.
		if (myIntent.getIntExtra("showSatelite", 0)==1) {
			showSatelite=true;
		} else {
			showSatelite=false;
		}
		
		targetLatitude = globLatitude;
		targetLongitude = globLongitude;

		// Landscape is forced, matching the wide 480 by 295 reference layout that setPageSize
		// scales from.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		bearingHeader = (TextView) findViewById(R.id.bearingHdr);
		inBearing = (EditText) findViewById(R.id.inBearing);
		// Initial texts are set before the watchers are attached further down, so they do not
		// trigger calcTarget; distance and bearing stay 0 until a field is edited.
		inBearing.setText("0");

		distanceHeader = (TextView) findViewById(R.id.distanceHdr);
		inDistance = (EditText) findViewById(R.id.inDistance);
		inDistance.setText("0.00");
		distanceUnits = (TextView) findViewById(R.id.distanceUnits);


		outCurrentLatitude = (TextView) findViewById(R.id.outCurrentLatitude);
		outCurrentLongitude = (TextView) findViewById(R.id.outCurrentLongitude);

		// drop down button
		currentHeader = (TextView) findViewById(R.id.currentText);
		offsetSpinner = (Spinner) findViewById(R.id.offsetSpinner);
		// The spinner is filled before its listener is attached; selecting position 0 makes the
		// current position the origin.
		addItemsOnSpinner();
		addListenerOnSpinnerItemSelection();
		
		offsetSpinner.setSelection(0);
		
		currentLatitudeHeader = (TextView) findViewById(R.id.currentLatitude);
		currentLongitudeHeader = (TextView) findViewById(R.id.currentLongitude);
		// Both the origin and the target displays start at the current position.
		outCurrentLatitude.setText(LogLat.latitudeToString(globLatitude,
				WaypointFormat));
		outCurrentLongitude.setText(LogLat.longitudeToString(globLongitude,
				WaypointFormat));

		outTargetLatitude = (TextView) findViewById(R.id.outLatitude);
		outTargetLongitude = (TextView) findViewById(R.id.outLongitude);

		targetHeader = (TextView) findViewById(R.id.targetText);
		targetLatitudeHeader = (TextView) findViewById(R.id.targetLatitude);
		targetLongitudeHeader = (TextView) findViewById(R.id.targetLongitude);
		outTargetLatitude.setText(LogLat.latitudeToString(globLatitude,
				WaypointFormat));
		outTargetLongitude.setText(LogLat.longitudeToString(globLongitude,
				WaypointFormat));

		target_button = (ImageButton) findViewById(R.id.target_button);
		cancel_button = (ImageButton) findViewById(R.id.cancel_button);
		save_button = (ImageButton) findViewById(R.id.save_button);
		map_button = (ImageButton) findViewById(R.id.map_button);
		zero_button = (Button) findViewById(R.id.Zero_Button);
		TrueOrMag = (TextView) findViewById(R.id.textTrueOrMag);
		setCompassType();

		// Applies one of three colour themes to the background, text and button images: 0 uses the
		// default colour resources, 1 the Black ones and 2 the Night ones. Any other value leaves
		// the layout's own colours.
		switch (displayColor) {
		case 0:
			layout_2.setBackgroundColor(this.getResources().getColor(
					R.color.backgroundColor));

			distanceHeader.setTextColor(this.getResources().getColor(
					R.color.headerColor));
			bearingHeader.setTextColor(this.getResources().getColor(
					R.color.headerColor));

			outCurrentLatitude.setTextColor(this.getResources().getColor(
					R.color.outColor));
			outCurrentLongitude.setTextColor(this.getResources().getColor(
					R.color.outColor));
			outTargetLatitude.setTextColor(this.getResources().getColor(
					R.color.outColor));
			outTargetLongitude.setTextColor(this.getResources().getColor(
					R.color.outColor));

			distanceUnits.setTextColor(this.getResources().getColor(
					R.color.headerColor));
			currentHeader.setTextColor(this.getResources().getColor(
					R.color.headerColor));
			currentLatitudeHeader.setTextColor(this.getResources().getColor(
					R.color.headerColor));
			currentLongitudeHeader.setTextColor(this.getResources().getColor(
					R.color.headerColor));
			targetHeader.setTextColor(this.getResources().getColor(
					R.color.headerColor));
			targetLatitudeHeader.setTextColor(this.getResources().getColor(
					R.color.headerColor));
			targetLongitudeHeader.setTextColor(this.getResources().getColor(
					R.color.headerColor));

			target_button.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.img_button));
			cancel_button.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.img_button));
			save_button.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.img_button));
			map_button.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.img_button));

			target_button.setImageDrawable(this.getResources().getDrawable(
					R.drawable.target));
			cancel_button.setImageDrawable(this.getResources().getDrawable(
					R.drawable.cancel));
			save_button.setImageDrawable(this.getResources().getDrawable(
					R.drawable.save));
			map_button.setImageDrawable(this.getResources().getDrawable(
					R.drawable.world));
			break;
		case 1:
			layout_2.setBackgroundColor(this.getResources().getColor(
					R.color.backgroundColorBlack));
			distanceHeader.setTextColor(this.getResources().getColor(
					R.color.headerColorBlack));
			bearingHeader.setTextColor(this.getResources().getColor(
					R.color.headerColorBlack));

			outCurrentLatitude.setTextColor(this.getResources().getColor(
					R.color.outColorBlack));
			outCurrentLongitude.setTextColor(this.getResources().getColor(
					R.color.outColorBlack));
			outTargetLatitude.setTextColor(this.getResources().getColor(
					R.color.outColorBlack));
			outTargetLongitude.setTextColor(this.getResources().getColor(
					R.color.outColorBlack));

			distanceUnits.setTextColor(this.getResources().getColor(
					R.color.headerColorBlack));
			currentHeader.setTextColor(this.getResources().getColor(
					R.color.headerColorBlack));
			currentLatitudeHeader.setTextColor(this.getResources().getColor(
					R.color.headerColorBlack));
			currentLongitudeHeader.setTextColor(this.getResources().getColor(
					R.color.headerColorBlack));
			targetHeader.setTextColor(this.getResources().getColor(
					R.color.headerColorBlack));
			targetLatitudeHeader.setTextColor(this.getResources().getColor(
					R.color.headerColorBlack));
			targetLongitudeHeader.setTextColor(this.getResources().getColor(
					R.color.headerColorBlack));

			target_button.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.img_button_white));
			cancel_button.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.img_button_white));
			save_button.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.img_button_white));
			map_button.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.img_button_white));

			target_button.setImageDrawable(this.getResources().getDrawable(
					R.drawable.target_white));
			cancel_button.setImageDrawable(this.getResources().getDrawable(
					R.drawable.cancel_white));
			save_button.setImageDrawable(this.getResources().getDrawable(
					R.drawable.save_white));
			map_button.setImageDrawable(this.getResources().getDrawable(
					R.drawable.world_white));
			
			break;
		case 2:
			layout_2.setBackgroundColor(this.getResources().getColor(
					R.color.backgroundColorNight));
			distanceHeader.setTextColor(this.getResources().getColor(
					R.color.headerColorNight));
			bearingHeader.setTextColor(this.getResources().getColor(
					R.color.headerColorNight));

			outCurrentLatitude.setTextColor(this.getResources().getColor(
					R.color.outColorNight));
			outCurrentLongitude.setTextColor(this.getResources().getColor(
					R.color.outColorNight));
			outTargetLatitude.setTextColor(this.getResources().getColor(
					R.color.outColorNight));
			outTargetLongitude.setTextColor(this.getResources().getColor(
					R.color.outColorNight));

			distanceUnits.setTextColor(this.getResources().getColor(
					R.color.headerColorNight));
			currentHeader.setTextColor(this.getResources().getColor(
					R.color.headerColorNight));
			currentLatitudeHeader.setTextColor(this.getResources().getColor(
					R.color.headerColorNight));
			currentLongitudeHeader.setTextColor(this.getResources().getColor(
					R.color.headerColorNight));
			targetHeader.setTextColor(this.getResources().getColor(
					R.color.headerColorNight));
			targetLatitudeHeader.setTextColor(this.getResources().getColor(
					R.color.headerColorNight));
			targetLongitudeHeader.setTextColor(this.getResources().getColor(
					R.color.headerColorNight));

			target_button.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.img_button_night));
			cancel_button.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.img_button_night));
			save_button.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.img_button_night));
			map_button.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.img_button_night));

			target_button.setImageDrawable(this.getResources().getDrawable(
					R.drawable.target_night));
			cancel_button.setImageDrawable(this.getResources().getDrawable(
					R.drawable.cancel_night));
			save_button.setImageDrawable(this.getResources().getDrawable(
					R.drawable.save_night));
			map_button.setImageDrawable(this.getResources().getDrawable(
					R.drawable.world_night));
			break;

		default:
			break;

		}

		// Sets metres per unit and the unit label; for example, code 0 gives 1852, so a typed 1.5
		// becomes 2778 metres. Other codes leave the factor at 0 and the label unchanged.
		switch (distanceUnit) {
		case 0: // nautical miles
			longDistanceFactor = (float) 1852.0;
			distanceUnits.setText("nm");
			break;
		case 1: // meters
			longDistanceFactor = (float) 1.0;
			distanceUnits.setText("m");
			break;
		case 2: // kilometers
			longDistanceFactor = (float) 1000.0;
			distanceUnits.setText("km");
			break;
		case 3: // statute miles
			longDistanceFactor = (float) 1609.344;
			distanceUnits.setText("mi");
			break;
		default:
			break;
		}

		// Resets both fields. Each setText fires its watcher, so distance and bearing become 0 and
		// the target is recomputed from these zero values.
		zero_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				inBearing.setText("0");
				inDistance.setText("0");
			}
		});

		// Returns the target as strings with TARGET set to "1". The launching intent is reused as
		// the result, so the extras this screen was started with go back with it.
		target_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// and include it to the intent
				Intent intent = getIntent();
				intent.putExtra("LATITUDE", "" + targetLatitude);
				intent.putExtra("LONGITUDE", "" + targetLongitude);
				intent.putExtra("TARGET", "1");

				setResult(RESULT_OK, intent);

				finish();
			}
		});

		cancel_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Opens the add-waypoint screen prefilled with the target and the screen settings; id -1
		// and the distance-bearing flag 1 are passed as given.
		save_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(distanceBearingActivity.this,
						addWaypointActivity.class);
				intent.putExtra("waypointFormat", WaypointFormat);
				intent.putExtra("latitude", targetLatitude);
				intent.putExtra("longitude", targetLongitude);
				intent.putExtra("width", globWidth);
				intent.putExtra("height", globHeight);
				intent.putExtra("displayColor", displayColor);
				intent.putExtra("id", -1);
				intent.putExtra("distance-bearing", 1);
				// This request code is handled in onActivityResult, which finishes this screen with
				// the resulting position.
				startActivityForResult(intent, waypointListView.ACTIVITY_ADD_WAYPOINT);
			}
		});

		map_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(distanceBearingActivity.this, mapActivity.class);

				intent.setAction(mapActivity.ACTIVITY_LOCATION_MAP);

				// The map receives the spinner-selected origin as its position and the target as
				// the waypoint to show, with no start line.
				intent.putExtra("latitude", getCurrentLat());
				intent.putExtra("longitude", getCurrentLong());

				intent.putExtra("width", globWidth);
				intent.putExtra("height", globHeight);
				intent.putExtra("displayColor", displayColor);

				intent.putExtra("showWaypoint", 1);

				intent.putExtra("wpLatitude", targetLatitude);
				intent.putExtra("wpLongitude", targetLongitude);

				intent.putExtra("showStartline", 0);
				
				if (showSatelite==true) {
					intent.putExtra("showSatelite", 1);
				} else {
					intent.putExtra("showSatelite", 0);
				}
				

				// The request code must match the map branch in onActivityResult.
				startActivityForResult(intent, mapActivity.ACTIVITY_MAP_ROUTE);
			}
		});

		// Each edit reparses the whole field; empty or non-numeric text, such as a lone minus
		// sign, gives 0.
		inBearing.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				try {
					bearing = Float.parseFloat(inBearing.getText().toString());
				} catch (NumberFormatException e) {
					bearing = 0;
				}
				if (!dontCalcTarget) {
					calcTarget();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		inDistance.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				try {
					// Converts from the displayed unit to metres: 2.5 km with factor 1000 gives
					// 2500.
					distance = Float.parseFloat(inDistance.getText()
							.toString()) * longDistanceFactor;
				} catch (NumberFormatException e) {
					distance = 0;
				}
				if (!dontCalcTarget) {
					calcTarget();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		// Views have no size until they are laid out, so sizing waits for the first global layout.
		// The listener then removes itself, so the sizing runs only once.
		ViewTreeObserver vto = layout_2.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			public void onGlobalLayout() {

				globHeight = layout_2.getHeight();
				globWidth = layout_2.getWidth();

				setPageSize(globWidth, globHeight);
				ViewTreeObserver obs = layout_2.getViewTreeObserver();
				obs.removeGlobalOnLayoutListener(this);
			}
		});
		
		// Client used for app indexing; it is connected in onStart and disconnected in onStop.
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}

	/**
	 * The five fixed entries must stay first and in this order. getCurrentLat, getCurrentLong,
	 * calcTarget and onActivityResult map positions 0 to 4 to them, and position 5 and above to
	 * waypoints.get(pos - 5).
	 */
	public void addItemsOnSpinner() {
		// get current waypoint existing
		dataHelper dh = new dataHelper(getBaseContext());
		// Waypoints are loaded again on each call, and the helper is closed right after reading.
		waypoints = dh.getWaypoints();
		dh.close();

		List<String> list = new ArrayList<String>();
		list.add("Current position");
		list.add("Buoy 1");
		list.add("Buoy 2");
		list.add("Buoy 3");
		list.add("Starting vessel");
		// Waypoint names follow in list order, so spinner position 5 + i shows waypoints.get(i).
		if (waypoints!=null) {
		for (int i = 0; i < waypoints.size(); i++) {
			String item = waypoints.get(i).name;
			list.add(item);
		}
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		offsetSpinner.setAdapter(dataAdapter);
		
	}

	/**
	 * Only positions that hold an item update selectedOffset. Each selection recomputes the target
	 * from the new origin with the current distance and bearing.
	 */
	public void addListenerOnSpinnerItemSelection() {
		offsetSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

			// selection done?
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {

				Object item = parent.getItemAtPosition(pos);
				if (item != null) {
					selectedOffset = pos;
					calcTarget();
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	// Declination needs to be removed from true compass bearings if magnetic
	// compass bearing is to be calculated
	public float removeDeviation(float heading) {
		// Runs only in magnetic mode. Adding 360 before the remainder keeps the result within 0 to
		// 360 for inputs down to -360, since Java's % keeps the sign of its left side: 2 minus
		// deviation 5 gives -3, which becomes 357.
		if (prefCompass == 0) {
			heading = heading - prefCompassDeviation;
			heading = (heading + 360) % 360;
		}
		return heading;
	}

	// Declination needs to be added to true compass bearings to calculate
	// magnetic compass bearing
	public float addDeviation(float heading) {
		// Runs only in magnetic mode and uses the same wrap as removeDeviation: 358 plus deviation
		// 5 gives 363, then 723 % 360 gives 3.
		if (prefCompass == 0) {
			heading = heading + prefCompassDeviation;
			heading = (heading + 360) % 360;
		}
		return heading;
	}

	/**
	 * Returns the latitude of the spinner-selected origin with the same position mapping as
	 * calcTarget; the map button is its only caller.
	 */
	private float getCurrentLat() {
		// set current position depending on user selection
		float lat;
		if (selectedOffset == 0 ) {
			lat =globLatitude;
		} else if (selectedOffset == 1) {
			lat =buoy1Latitude;
		} else if (selectedOffset == 2 ) {
			lat =buoy2Latitude;
		} else if (selectedOffset == 3 ) {
			lat =buoy3Latitude;
		} else if (selectedOffset == 4 ) {
			lat =startingVesselLatitude;
		} else {
			// Positions 5 and up exist only when waypoints was non-null, since only then are names
			// added to the spinner.
			lat =waypoints.get(selectedOffset-5).latitude;
		}
		return lat;
	}
	/**
	 * Longitude counterpart of getCurrentLat, with the same position mapping.
	 */
	private float getCurrentLong() {
		// set current position depending on user selection
		float lon;
		if (selectedOffset == 0 ) {
			lon =globLongitude;
		} else if (selectedOffset == 1) {
			lon =buoy1Longitude;
		} else if (selectedOffset == 2 ) {
			lon =buoy2Longitude;
		} else if (selectedOffset == 3 ) {
			lon =buoy3Longitude;
		} else if (selectedOffset == 4 ) {
			lon =startingVesselLongitude;
		} else {
			lon =waypoints.get(selectedOffset-5).longitude;
		}
		return lon;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Map result: the picked point becomes the target, and the distance and bearing are worked
		// back from the current origin so the fields agree with it.
		if (resultCode == RESULT_OK && requestCode == mapActivity.ACTIVITY_MAP_ROUTE) {
			if (data.hasExtra("LATITUDE") && data.hasExtra("LONGITUDE")) {

				double lat;
				double lon;

				// set current position depending on user selection

				if (selectedOffset == 0) {
					lat = globLatitude;
					lon = globLongitude;
				} else if (selectedOffset == 1) {
					lat = buoy1Latitude;
					lon = buoy1Longitude;
				} else if (selectedOffset == 2) {
					lat = buoy2Latitude;
					lon = buoy2Longitude;
				} else if (selectedOffset == 3) {
					lat = buoy3Latitude;
					lon = buoy3Longitude;
				} else if (selectedOffset == 4) {
					lat = startingVesselLatitude;
					lon = startingVesselLongitude;
				} else {
					lat = waypoints.get(selectedOffset - 5).latitude;
					lon = waypoints.get(selectedOffset - 5).longitude;
				}

				// The map coordinates are read as float extras in degrees and shown in the current
				// format.
				targetLatitude = data.getExtras().getFloat("LATITUDE");
				targetLongitude = data.getExtras().getFloat("LONGITUDE");
				outTargetLatitude.setText(LogLat.latitudeToString(targetLatitude,
						WaypointFormat));
				outTargetLongitude.setText(LogLat.longitudeToString(targetLongitude,
						WaypointFormat));
				
				// Converts the distance from metres to the displayed unit; for example, 3704
				// metres with factor 1852 shows as 2.00.
				Float tempDistance = LogLat.calcDistance(Math.toRadians(lat),
						Math.toRadians(lon), Math.toRadians(targetLatitude),
						Math.toRadians(targetLongitude))/longDistanceFactor;
				Float tempBearing =  LogLat.calcBearing(Math.toRadians(lat),
						Math.toRadians(lon), Math.toRadians(targetLatitude),
						Math.toRadians(targetLongitude));
				// The flag wraps both setText calls, so the watchers store the rounded values
				// without recomputing. Recomputing from the rounded values would move the target
				// away from the exact point picked on the map.
				dontCalcTarget = true;
				inDistance.setText(String.format(Locale.US, "%.2f", tempDistance));
				// Turns the computed true bearing into the user's compass reference;
				// removeDeviation changes it only in magnetic mode.
				inBearing.setText(String.format(Locale.US, "%.1f", removeDeviation(tempBearing)));
				dontCalcTarget = false;
			}
		}

		// Add-waypoint result: this screen closes and passes a position to its own caller through
		// the launching intent.
		if (resultCode == RESULT_OK && requestCode == waypointListView.ACTIVITY_ADD_WAYPOINT) {
			Intent intent = getIntent();

			if (data.hasExtra("BUOY")) {
				// A missing or non-numeric BUOY string leaves buoyNo at 0, which falls through to
				// the target branch.
				int buoyNo = 0;
				String buoy = data.getExtras().getString("BUOY");
				try {
					buoyNo = Integer.parseInt(buoy);
				} catch (NumberFormatException e) {
				}
				if (buoyNo > 0) {

					// Missing or unparsable coordinates stay 0.
					float buoyLatitude = 0;
					if (data.hasExtra("LATITUDE")) {
						String target = data.getExtras().getString("LATITUDE");
						try {
							buoyLatitude = Float.parseFloat(target);
						} catch (NumberFormatException e) {
						}
					}
					float buoyLongitude = 0;
					if (data.hasExtra("LONGITUDE")) {
						String target = data.getExtras().getString("LONGITUDE");
						try {
							buoyLongitude = Float.parseFloat(target);
						} catch (NumberFormatException e) {
						}
					}
					// Only 1 to 3 are forwarded as BUOY; a higher number still sends the parsed
					// coordinates, but with no BUOY extra.
					switch (buoyNo) {
					case 1:
						intent.putExtra("BUOY", "1");
						break;
					case 2:
						intent.putExtra("BUOY", "2");
						break;
					case 3:
						intent.putExtra("BUOY", "3");
						break;
					default:
						break;
					}
					// and include it to the intent
					intent.putExtra("LATITUDE", "" + buoyLatitude);
					intent.putExtra("LONGITUDE", "" + buoyLongitude);

				} else {
					intent.putExtra("LATITUDE", "" + targetLatitude);
					intent.putExtra("LONGITUDE", "" + targetLongitude);
				}
			} else {

				// and include it to the intent
				intent.putExtra("LATITUDE", "" + targetLatitude);
				intent.putExtra("LONGITUDE", "" + targetLongitude);

			}
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Projects the target from the selected origin along the bearing for distance metres, and
	 * updates both the origin and the target displays. It runs after each spinner selection, and
	 * after each field edit unless dontCalcTarget is set.
	 */
	private void calcTarget() {

		double lat;
		double lon;

		// set current position depending on user selection

		if (selectedOffset == 0) {
			lat = globLatitude;
			lon = globLongitude;
		} else if (selectedOffset == 1) {
			lat = buoy1Latitude;
			lon = buoy1Longitude;
		} else if (selectedOffset == 2) {
			lat = buoy2Latitude;
			lon = buoy2Longitude;
		} else if (selectedOffset == 3) {
			lat = buoy3Latitude;
			lon = buoy3Longitude;
		} else if (selectedOffset == 4) {
			lat = startingVesselLatitude;
			lon = startingVesselLongitude;
		} else {
			lat = waypoints.get(selectedOffset - 5).latitude;
			lon = waypoints.get(selectedOffset - 5).longitude;
		}

		outCurrentLatitude.setText(LogLat.latitudeToString((float) lat,
				WaypointFormat));
		outCurrentLongitude.setText(LogLat.longitudeToString((float) lon,
				WaypointFormat));

		float correctedBearing = removeDeviation(bearing);
		// The bearing handed to the projection is bearing passed through addDeviation: in magnetic
		// mode, 90 with deviation 3 becomes 93; otherwise it stays 90.
		correctedBearing = addDeviation(bearing);

		// LogLat works in radians here, so the inputs are converted to radians and the results
		// back to degrees.
		targetLatitude = (float) Math.toDegrees(LogLat.calcLatitudeFromPoint(
				(float) Math.toRadians(lat), (float) Math.toRadians(lon),
				(float) Math.toRadians(correctedBearing), distance));
		targetLongitude = (float) Math.toDegrees(LogLat.calcLongitudeFromPoint(
				(float) Math.toRadians(lat), (float) Math.toRadians(lon),
				(float) Math.toRadians(correctedBearing), distance));

		outTargetLatitude.setText(LogLat.latitudeToString(targetLatitude,
				WaypointFormat));
		outTargetLongitude.setText(LogLat.longitudeToString(targetLongitude,
				WaypointFormat));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Indexing starts after connect is requested; onStop ends it before disconnecting.
		client.connect();
		AppIndex.AppIndexApi.start(client, getIndexApiAction());
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		AppIndex.AppIndexApi.end(client, getIndexApiAction());
		client.disconnect();
	}

	/**
	 * Scales an x value from the 480-wide reference layout to the measured width with integer
	 * division: width 960 turns 100 into 200.
	 */
	private int newX(int oldX) {
		return (globWidth * oldX / 480);
	}

	/**
	 * Scales a y value against the 295-high reference in the same way: height 590 turns 30 into
	 * 60.
	 */
	private int newY(int oldY) {
		return (globHeight * oldY / 295);
	}

	/**
	 * Turns a reference font size into a dip size that scales with the screen height. dipScale is
	 * the pixel count of 100 dip, for example 200 at density 2. Size 22 then gives 22*100/200 =
	 * 11, and newY(11) at height 590 gives 22.
	 */
	private int newFontSize(int oldFontSize) {

		// old DP font size as numerator
		int dipScale = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 100, this.getResources()
						.getDisplayMetrics());

		// return old DIP size in DIP for this screen
		return newY(oldFontSize * 100 / dipScale);
	}

	/**
	 * The parameters shadow the fields of the same names; newX and newY read the fields, which the
	 * layout listener has just set to these same values. Each view gets absolute margins taken
	 * from the reference layout.
	 */
	private void setPageSize(int globWidth, int globHeight) {

		LayoutParams params1 = new RelativeLayout.LayoutParams(newX(100),
				LayoutParams.WRAP_CONTENT);
		params1.setMargins(newX(320), newY(30), 0, 0);
		inDistance.setLayoutParams(params1);
		inDistance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(22));

		LayoutParams params2 = new RelativeLayout.LayoutParams(newX(100),
				LayoutParams.WRAP_CONTENT);
		params2.setMargins(newX(120), newY(30), 0, 0);
		inBearing.setLayoutParams(params2);
		inBearing.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(22));

		LayoutParams params3 = new RelativeLayout.LayoutParams(newX(150),
				newY(29));
		params3.setMargins(newX(70), newY(38), 0, 0);
		outCurrentLatitude.setLayoutParams(params3);
		outCurrentLatitude.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				newFontSize(26));

		LayoutParams params4 = new RelativeLayout.LayoutParams(newX(150),
				newY(29));
		params4.setMargins(newX(286), newY(38), 0, 0);
		outCurrentLongitude.setLayoutParams(params4);
		outCurrentLongitude.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				newFontSize(26));

		LayoutParams params5 = new RelativeLayout.LayoutParams(newX(164),
				newY(29));
		params5.setMargins(newX(207), newY(100), 0, 0);
		outTargetLatitude.setLayoutParams(params5);
		outTargetLatitude.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				newFontSize(26));

		LayoutParams params6 = new RelativeLayout.LayoutParams(newX(164),
				newY(29));
		params6.setMargins(newX(207), newY(133), 0, 0);
		outTargetLongitude.setLayoutParams(params6);
		outTargetLongitude.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				newFontSize(26));

		LayoutParams params7 = new RelativeLayout.LayoutParams(newX(240),
				LayoutParams.WRAP_CONTENT);
		// The unit label and the headers are centred vertically on the distance field by half the
		// height difference, using heights from the layout pass that has just finished.
		params7.setMargins(newX(430), newY(30)
				+ (inDistance.getHeight() - distanceUnits.getHeight()) / 2, 0,
				0);
		distanceUnits.setLayoutParams(params7);
		distanceUnits.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));

		LayoutParams params8 = new RelativeLayout.LayoutParams(newX(97),
				LayoutParams.WRAP_CONTENT);
		params8.setMargins(newX(240), newY(30)
				+ (inDistance.getHeight() - distanceUnits.getHeight()) / 2, 0,
				0);
		distanceHeader.setLayoutParams(params8);
		distanceHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));

		LayoutParams params9 = new RelativeLayout.LayoutParams(newX(97),
				LayoutParams.WRAP_CONTENT);
		params9.setMargins(20, newY(30)
				+ (inDistance.getHeight() - distanceUnits.getHeight()) / 2, 0,
				0);
		bearingHeader.setLayoutParams(params9);
		bearingHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
		
		LayoutParams params22 = new RelativeLayout.LayoutParams(newX(97),
				LayoutParams.WRAP_CONTENT);
		params22.setMargins(20, newY(45)
				+ (inDistance.getHeight() - distanceUnits.getHeight()) / 2, 0,
				0);
		zero_button.setLayoutParams(params22);
		zero_button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
		
		LayoutParams params23 = new RelativeLayout.LayoutParams(newX(120),
				LayoutParams.WRAP_CONTENT);
		params23.setMargins(newX(160), newY(70), 0,0);
		TrueOrMag.setLayoutParams(params23);
		TrueOrMag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(11));
	

		LayoutParams params10 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params10.setMargins(20, newY(110), 0, 0);
		params10.setMargins(20, 0, 0, 0);
		currentHeader.setLayoutParams(params10);
		currentHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(14));

		LayoutParams params11 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params11.setMargins(newX(60), newY(44), 0, 0);
		currentLatitudeHeader.setLayoutParams(params11);
		currentLatitudeHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				newFontSize(12));

		LayoutParams params12 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params12.setMargins(newX(260), newY(44), 0, 0);
		currentLongitudeHeader.setLayoutParams(params12);
		currentLongitudeHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				newFontSize(12));

		LayoutParams params13 = new RelativeLayout.LayoutParams(newX(45),
				newY(45));
		// The buttons sit 20 pixels in from the bottom and the sides, with target on the right and
		// cancel on the left; save and map sit one button height plus 5 above them.
		params13.setMargins(globWidth - 20 - newX(45), globHeight - 20
				- newY(155), 0, 0);
		target_button.setLayoutParams(params13);

		LayoutParams params14 = new RelativeLayout.LayoutParams(newX(45),
				newY(45));
		params14.setMargins(20, globHeight - 20 - newY(155), 0, 0);
		cancel_button.setLayoutParams(params14);

		LayoutParams params15 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params15.setMargins(newX(120), newY(80), 0, 0);
		targetHeader.setLayoutParams(params15);
		targetHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(14));

		LayoutParams params16 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params16.setMargins(newX(120), newY(105), 0, 0);
		targetLatitudeHeader.setLayoutParams(params16);
		targetLatitudeHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				newFontSize(12));

		LayoutParams params17 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params17.setMargins(newX(120), newY(138), 0, 0);
		targetLongitudeHeader.setLayoutParams(params17);
		targetLongitudeHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				newFontSize(12));

		LayoutParams params18 = new RelativeLayout.LayoutParams(newX(45),
				newY(45));
		params18.setMargins(globWidth - 20 - newX(45), globHeight - 20
				- newY(155) - 5 - newY(45), 0, 0);
		save_button.setLayoutParams(params18);

		LayoutParams params19 = new RelativeLayout.LayoutParams(newX(45),
				newY(45));
		params19.setMargins(20, globHeight - 20 - newY(45) - 5
				- newY(155), 0, 0);
		map_button.setLayoutParams(params19);

		LayoutParams params21 = new RelativeLayout.LayoutParams(newX(340),
				LayoutParams.WRAP_CONTENT);
		params21.setMargins(newX(110), newY(0), 0, 20);
		offsetSpinner.setLayoutParams(params21);

		// slideView is placed last, using slideViewY.
		slide();
	}

	/**
	 * The label shows MAG. when prefCompass is 0, which is also when deviation is applied, and
	 * TRUE otherwise.
	 */
	private void setCompassType() {
		if (prefCompass == 0) {
			TrueOrMag.setText("MAG.");
		} else {
			TrueOrMag.setText("TRUE");
		}
	}

	/**
	 * Gives slideView the full reference width and 210 reference units of height, offset
	 * slideViewY units from the top.
	 */
	private void slide() {
		LayoutParams params20 = new RelativeLayout.LayoutParams(newX(480),
				newY(210));
		params20.setMargins(newX(0), newY(slideViewY), 0, 0);
		slideView.setLayoutParams(params20);
	}
	
	/**
	 * Builds the view action for app indexing; onStart and onStop both call it, to start and to
	 * end indexing of this page.
	 */
	public Action getIndexApiAction() {
	    Thing object = new Thing.Builder()
	        .setName("distanceBearingText Page")
	        .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
	        .build();
	    return new Action.Builder("http://schema.org/ViewAction")
	        .setObject(object)
	        .setActionStatus("http://schema.org/CompletedActionStatus")
	        .build();
	}
}
