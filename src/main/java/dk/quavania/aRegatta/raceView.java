/*
 * Builds the race screen: a scrolling view that inflates the race layout and shows four
 * configurable numeric outputs, an optional map, and a sailplan panel. The map can carry the boat,
 * the next mark, its laylines, a start line and a live track. A host implementing BigListener
 * supplies the map fragment and persisted settings and receives user actions, so it must be stored
 * before init runs. The host pushes data in through positionUpdate, setWaypointData,
 * setStartlineData, setLaylineData, setWindAndCurrent and the setOut methods; the map-drawing ones
 * do nothing until onMapReady has stored the GoogleMap. Positions and sizes are written on a 480
 * by 295 reference grid and scaled by newX and newY from the size given to setPageSize. The fields
 * Big and showMap decide whether outputs appear as four normal fields, as one big field plus a
 * left column, or as a left column beside the map.
 */
package dk.quavania.aRegatta;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends ScrollView so the whole race page scrolls, and implements OnMapReadyCallback so the map
 * fragment can hand its GoogleMap back through onMapReady.
 */
public class raceView extends ScrollView implements OnMapReadyCallback {
	String TAG="raceView Activity: ";
    
	TextView inputStatus;
	
	ImageButton mapButton;
	ImageButton centerButton;
	ImageButton zoomAllButton;
	ImageButton laylineButton;
	ImageButton liveTrackButton;
	ImageButton settingsButton;
	ImageButton fullButton;
	ImageButton startlineButton;
	ImageButton liveTrackSetButton;
	ImageButton liveTrackResetButton;
	ImageButton sailplanButton;
	ImageButton importSuggestedSailplanButton;
	ImageButton importSuggestedNextLegSailplanButton;
	
	/**
	 * Both arrows are rotated by setWindAndCurrent and are placed by animateMapIn and
	 * animateMapOut, so they follow the map's position and visibility.
	 */
	ImageView mapWindArrow;
	ImageView mapCurrentArrow;
	
	/**
	 * Column of map controls on the right edge; animateMapIn stretches it to 45 by 295 reference
	 * units, and animateMapOut shrinks it to 45 by 45.
	 */
	RelativeLayout mapButtonLayout;
	/**
	 * Slide-out panel holding the live-track set and reset buttons; it is given zero size to hide
	 * it and 100 by 45 units to show it.
	 */
	RelativeLayout liveTrackButtonLayout;
	RelativeLayout settingsButtonLayout;
	/**
	 * Sailplan panel whose height depends on whether a next-leg suggestion exists; it is shown by
	 * animateSailplanIn and hidden by animateSailplanOut.
	 */
	RelativeLayout sailplanLayout;
	
	/**
	 * Its text is compared with currentPolar to decide whether the sailplan button is highlighted,
	 * and it is handed verbatim to the host by the import button.
	 */
	TextView suggestedSailplan;
	TextView suggestedSailplanHeader;
	TextView suggestedNextLegSailplan;
	TextView suggestedNextLegSailplanHeader;
	TextView currentPolar;
	TextView currentPolarHeader;
	
	TextView out1Header;
	TextView out2Header;
	TextView out3Header;
	TextView out4Header;
	TextView out1Units;
	TextView out2Units;
	TextView out3Units;
	TextView out4Units;
	/**
	 * The four normal-size output fields; SetBig makes them visible only when no output is big and
	 * the map is hidden.
	 */
	TextView out1_txtView;
	TextView out2_txtView;
	TextView out3_txtView;
	TextView out4_txtView;
	/**
	 * Left-column fields used when one output is big or the map is shown; in layline mode with the
	 * map shown they carry layline distances and times instead of outputs.
	 */
	TextView out1small;
	TextView out2small;
	TextView out3small;
	TextView out4small;
	/**
	 * Large right-hand field; SetBig makes it visible only when the map is hidden and an output
	 * has been chosen as big.
	 */
	TextView outBig;
	
	liftWidget liftOut;
	historyGraphWidget speedGraph;
	historyGraphWidget vmgGraph;
	performanceWidget performance;
	steerBarWidget steerBarLeft;
	steerBarWidget steerBarRight;
	
	Context appContext;
	 
	/**
	 * Null when the host's initMap returns none; animateMapIn and animateMapOut then skip resizing
	 * the fragment.
	 */
	private WorkaroundMapFragment fm;
	/**
	 * Stays null until onMapReady; every method that adds markers or lines checks it first.
	 */
	GoogleMap googleMap;
	
	/**
	 * Drawn only while liveTracking is on, extended on every tenth positionUpdate and removed by
	 * the live-track reset button.
	 */
	private Polyline liveTrack;
	private Polyline waypointLine;
	private Polyline leftLayline;
	private Polyline rightLayline;
	private Polyline startline;
	private GestureDetector gestureDetector;
	OnTouchListener gestureListener;
	
	/**
	 * Markers are created on first use and moved afterwards; zoomAll fits the camera to whichever
	 * of the four are non-null.
	 */
	private Marker waypointMarker;
	private Marker pinMarker;
	private Marker startMarker;
	private Marker positionMarker;
	
	
	/**
	 * Last layline values handed to setLaylineData, kept even when layline mode is off.
	 */
	String strTimeLeft;
	String strTimeRight;
	String strDistanceLeft;
	String strDistanceRight;
	
	/**
	 * While true, setOut1 to setOut4 leave the small fields alone so layline values stay visible.
	 */
	boolean showLayline;
    /**
     * Set once a non-zero boat position has triggered zoomAll, so later updates do not rezoom;
     * zoomAll clears it again if the camera move fails.
     */
    boolean firstPositionUpdate;
	boolean showMap;
    boolean centerMap;
    boolean showStartline;
    boolean showLiveTrack;
    boolean liveTracking;
    boolean hasMap;
    boolean showSettings;
    boolean showFullscreen;
    /**
     * Zero until setPageSize runs, so newX and newY return 0 and every computed size collapses
     * before then.
     */
    int globWidth;
    int globHeight;
    
	/**
	 * Read by XScrollDetector; disable and enable switch it.
	 */
	boolean isScrollable = true;
	boolean prefSailplan = false;
	/**
	 * Counts positionUpdate calls while live tracking; only every tenth call adds a track point.
	 */
	int liveTrackCounter = 0;
	
	/**
	 * Callbacks into the host: it receives taps and long presses on the outputs, stores the map,
	 * centre, start-line, live-track and sailplan preferences, and provides the map fragment and
	 * the lock state that the control buttons check first.
	 */
	public interface BigListener {
		public void BigPressed(int number);
		public void ConfigPressed(int number);
		public int mapType();
		public boolean showMap();
		public boolean mapCenter();
		public boolean showStartline();
		public boolean liveTracking();
		public void setShowMap(boolean showMap);
		public void setMapCenter(boolean mapCenter);
		public void setShowStartline(boolean showStartline);
		public void setLiveTracking(boolean liveTracking);
		public void updateHeaders();
		public boolean showSpeedVmg();
		public boolean isLocked();
		public void importSuggestedSailplan(String polar);
		public boolean getPrefSailplanUpgrade();
		public boolean getPrefSailplan();
		public void setPrefSailplan(boolean prefSailplan);
		public void shopAlert();
		public WorkaroundMapFragment initMap();
	};
	
	/**
	 * 0 means no output is big; 1 to 4 name the output shown in outBig when the map is hidden.
	 * Only SetBig assigns it, and the setOut methods and the small-field click handlers route by
	 * it.
	 */
	int Big = 0;
	/**
	 * Theme index set by setDisplayColor: 0, 1 and 2 select the plain, white and night colour and
	 * drawable sets.
	 */
	int displayColor = 0;
	
	private BigListener bigListener;
	
	public raceView(Context context) {
		super(context);
		init(context);
	}
	
	public raceView (Context context, AttributeSet attrs){
		super(context, attrs);
		init(context);
	}

	/**
	 * The listener is stored before init because init calls bigListener.initMap and every handler
	 * it wires calls back into the listener.
	 */
	public raceView(Context context, BigListener biglnr) {
		super(context);
		bigListener=biglnr;
		init(context);
	}
	
	/**
	 * Inflates the layout into this view, gives the outputs default headers and placeholder text,
	 * requests the map, and attaches all click handlers; layout sizes are not set here but in
	 * setPageSize.
	 */
	private void init(Context context) {
		appContext=context;
		showSettings = false;
		showLayline = false;
		// Cleared so that the first real boat position triggers one automatic zoomAll.
		firstPositionUpdate = false;

		LayoutInflater layoutInflater
			= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Passing this as the root attaches the inflated children directly inside the scroll view.
		layoutInflater.inflate(R.layout.race, this);
		
		// Feeds onInterceptTouchEvent; XScrollDetector decides which drags the scroll view may
		// take.
		gestureDetector = new GestureDetector(new XScrollDetector());
		
		// Default headers; setLaylineButtonState overwrites them in layline mode and asks the host
		// through updateHeaders to restore them afterwards.
		out1Header = (TextView)findViewById(R.id.out1_header);
		out1Header.setText("COG");
		out2Header = (TextView)findViewById(R.id.out2_header);
		out2Header.setText("Wind Direction");
		out3Header = (TextView)findViewById(R.id.out3_header);
		out3Header.setText("SOG");
		out4Header = (TextView)findViewById(R.id.out4_header);
		out4Header.setText("VMG");
		
		out1Units = (TextView)findViewById(R.id.out1_units);
		out1Units.setText("");
		out2Units = (TextView)findViewById(R.id.out2_units);
		out2Units.setText("");
		out3Units = (TextView)findViewById(R.id.out3_units);
		out3Units.setText("");
		out4Units = (TextView)findViewById(R.id.out4_units);
		out4Units.setText("");

		out1_txtView = (TextView)findViewById(R.id.out1);
		// A dash is shown until the host delivers the first value through setOut1.
		out1_txtView.setText("-");
		out1_txtView.setGravity(Gravity.TOP|Gravity.RIGHT);
		out2_txtView = (TextView)findViewById(R.id.out2);
		out2_txtView.setText("-");
		out2_txtView.setGravity(Gravity.TOP|Gravity.RIGHT);
		out3_txtView = (TextView)findViewById(R.id.out3);
		out3_txtView.setText("-");
		out3_txtView.setGravity(Gravity.TOP|Gravity.RIGHT);
		out4_txtView = (TextView)findViewById(R.id.out4);
		out4_txtView.setText("-");
		out4_txtView.setGravity(Gravity.TOP|Gravity.RIGHT);

		out1small = (TextView)findViewById(R.id.out1small);
		out1small.setText("-");
		out1small.setGravity(Gravity.TOP|Gravity.RIGHT);
		out2small = (TextView)findViewById(R.id.out2small);
		out2small.setText("-");
		out2small.setGravity(Gravity.TOP|Gravity.RIGHT);
		out3small = (TextView)findViewById(R.id.out3small);
		out3small.setText("-");
		out3small.setGravity(Gravity.TOP|Gravity.RIGHT);
		out4small = (TextView)findViewById(R.id.out4small);
		out4small.setText("-");
		out4small.setGravity(Gravity.TOP|Gravity.RIGHT);

		outBig = (TextView)findViewById(R.id.outBig);
		outBig.setText("-");
		outBig.setGravity(Gravity.TOP|Gravity.RIGHT);

		// The host creates the map fragment; when it returns null no map callbacks are registered
		// and hasMap stays false.
		fm = bigListener.initMap();
		if(fm != null)
		{
			fm.setListener(new WorkaroundMapFragment.OnTouchListener() {
					@Override
					public void onTouch() {
						// When the map is touched, the scroll view is told not to intercept the
						// gesture, so drags pan the map instead of scrolling the page.
						raceView.this.requestDisallowInterceptTouchEvent(true);
					}
				});
			// The map arrives later through onMapReady; until then googleMap is null.
			fm.getMapAsync(this);
		}
		else
			hasMap=false;
		
		mapWindArrow = (ImageView)findViewById(R.id.mapWindArrow);
		mapCurrentArrow = (ImageView)findViewById(R.id.mapCurrentArrow);
		mapButtonLayout = (RelativeLayout)findViewById(R.id.map_button_layout);
		mapButton = (ImageButton)findViewById(R.id.map_button);
		centerButton = (ImageButton)findViewById(R.id.center_button);
		zoomAllButton = (ImageButton)findViewById(R.id.zoom_all_button);
		laylineButton = (ImageButton)findViewById(R.id.layline_button);
		liveTrackButton = (ImageButton)findViewById(R.id.live_track_button);
		settingsButton = (ImageButton)findViewById(R.id.settings_button);
		sailplanButton = (ImageButton)findViewById(R.id.sailplan_button);
		liveTrackButtonLayout = (RelativeLayout)findViewById(R.id.live_track_button_layout);
		liveTrackSetButton = (ImageButton)findViewById(R.id.live_track_set_button);
		liveTrackResetButton = (ImageButton)findViewById(R.id.live_track_reset_button);
		settingsButtonLayout = (RelativeLayout)findViewById(R.id.settings_button_layout);
		fullButton = (ImageButton)findViewById(R.id.full_button);
		startlineButton = (ImageButton)findViewById(R.id.startline_button);
		inputStatus = (TextView)findViewById(R.id.inputStatusLine);
		
		liftOut = (liftWidget)findViewById(R.id.liftWdg);		
		speedGraph = (historyGraphWidget)findViewById(R.id.speedGraphWdg);
		vmgGraph = (historyGraphWidget)findViewById(R.id.vmgGraphWdg);
		performance = (performanceWidget)findViewById(R.id.performanceWdg);
		steerBarLeft = (steerBarWidget)findViewById(R.id.steerBarWdgLeft);
		steerBarRight = (steerBarWidget)findViewById(R.id.steerBarWdgRight);
		
		sailplanLayout = (RelativeLayout)findViewById(R.id.sailplan_layout);
		currentPolarHeader = (TextView)findViewById(R.id.current_polar_header);
		currentPolar = (TextView)findViewById(R.id.current_polar);
		suggestedSailplanHeader = (TextView)findViewById(R.id.suggested_sailplan_header);
		suggestedSailplan = (TextView)findViewById(R.id.suggested_sailplan);
		importSuggestedSailplanButton = (ImageButton)findViewById(R.id.import_suggested_sailplan_button);
		suggestedNextLegSailplanHeader = (TextView)findViewById(R.id.suggested_next_leg_sailplan_header);
		suggestedNextLegSailplan = (TextView)findViewById(R.id.suggested_next_leg_sailplan);
		importSuggestedNextLegSailplanButton = (ImageButton)findViewById(R.id.import_suggested_next_leg_sailplan_button);	
		
		// Only the left steer bar is flagged with setLeft(true); both bars start at value 0.
		steerBarLeft.setLeft(true);
		steerBarLeft.setValue(0);
		steerBarRight.setValue(0);
		
        // The two import buttons are not gated by isLocked and hand the displayed suggestion text
        // to the host unchanged.
        importSuggestedSailplanButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				bigListener.importSuggestedSailplan(suggestedSailplan.getText().toString());
			}
		});
        
        importSuggestedNextLegSailplanButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				bigListener.importSuggestedSailplan(suggestedNextLegSailplan.getText().toString());
			}
		});

		mapButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Every map-control button first asks the host whether the screen is locked and
				// does nothing while it is.
				if(!bigListener.isLocked()) {
					showMap=!showMap;
					bigListener.setShowMap(showMap);
					setMapButtonState();
					// The layline buttons live on the map, so hiding it ends layline mode
					if(!showMap && showLayline) { showLayline = false; setLaylineButtonState(); }
				}
			}
		});		
		
		// Toggles camera following, stores it with the host, and closes whichever panel is open,
		// so at most one of the live-track and settings panels is shown.
		centerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if(!bigListener.isLocked()) {
					centerMap=!centerMap;
					bigListener.setMapCenter(centerMap);
					setCenterButtonState();
					if(showLiveTrack) {
						animateLiveTrackOut();
						showLiveTrack = false;
					}
					if(showSettings) {
						animateSettingsOut();
						showSettings = false;
					}
				}
			}
		});		
		
		zoomAllButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if(!bigListener.isLocked()) {
					// Centering is switched off first so that the next positionUpdate does not
					// move the camera straight back to the boat and undo the zoom.
					centerMap=false;
					setCenterButtonState();
					zoomAll();
					if(showLiveTrack) {
						animateLiveTrackOut();
						showLiveTrack = false;
					}
					if(showSettings) {
						animateSettingsOut();
						showSettings = false;
					}
				}
			}
		});		
		
		laylineButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if(!bigListener.isLocked()) {
					// Layline mode is held only in this view and not stored with the host;
					// setLaylineButtonState swaps the output headers to match.
					showLayline=!showLayline;
					setLaylineButtonState();
					if(showLiveTrack) {
						animateLiveTrackOut();
						showLiveTrack = false;
					}
					if(showSettings) {
						animateSettingsOut();
						showSettings = false;
					}
				}
			}
		});		

		liveTrackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if(!bigListener.isLocked()) {
					// Opens or closes the live-track panel and closes settings, since both panels
					// slide into the same right-hand area.
					showLiveTrack=!showLiveTrack;
					if(showLiveTrack)
						animateLiveTrackIn();
					else
						animateLiveTrackOut();
					if(showSettings) {
						animateSettingsOut();
						showSettings = false;
					}
				}
			}
		});		
		
		liveTrackSetButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if(!bigListener.isLocked()) {
					// Stores the tracking flag with the host; setLiveTrackButtonState also closes
					// the panel after the choice.
					liveTracking=!liveTracking;
					bigListener.setLiveTracking(liveTracking);
					setLiveTrackButtonState();
				}
			}
		});		
		
		liveTrackResetButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if(!bigListener.isLocked()) {
					// Closes the panel and deletes the drawn track but leaves liveTracking
					// unchanged, so if tracking is on the tenth following update starts a fresh
					// line.
					showLiveTrack = false;
					animateLiveTrackOut();
					if(liveTrack != null) {
						liveTrack.remove();
						liveTrack = null;
					}
				}
			}
		});		
		
		settingsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if(!bigListener.isLocked()) {
					// Mirror of the live-track toggle: opening settings closes the live-track
					// panel.
					showSettings=!showSettings;
					if(showSettings)
						animateSettingsIn();
					else
						animateSettingsOut();
					if(showLiveTrack) {
						animateLiveTrackOut();
						showLiveTrack = false;
					}
				}
			}
		});		
				
		fullButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if(!bigListener.isLocked()) {
					// Fullscreen is held only in this view; setFullButtonState resizes the map for
					// the new mode.
					showFullscreen=!showFullscreen;
					setFullButtonState();
				}
			}
		});		
		
		startlineButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if(!bigListener.isLocked()) {
					// The stored flag takes effect on the next setStartlineData call, which adds
					// or removes the start markers and line.
					showStartline=!showStartline;
					bigListener.setShowStartline(showStartline);
					setStartlineButtonState();
				}
			}
		});		
		
		sailplanButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if(!bigListener.isLocked()) {
					// Opens or closes the panel according to the host's stored sailplan preference
					// rather than the panel's visibility; when getPrefSailplanUpgrade is false the
					// host's shopAlert runs instead.
					if(bigListener.getPrefSailplanUpgrade()) {
						if(bigListener.getPrefSailplan())
							animateSailplanOut();
						else
							animateSailplanIn();
					}
					else {
						bigListener.shopAlert();
					}
				}
			}
		});		
    
		// Tapping a normal field reports its own number to the host; a long press asks the host to
		// configure that output.
		out1_txtView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bigListener.BigPressed(1);
			}
		});
		out1_txtView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				bigListener.ConfigPressed(1);
				// Returning true consumes the long press so a click is not delivered as well.
				return true;
			}
		});

		out2_txtView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bigListener.BigPressed(2);
			}
		});		
		out2_txtView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				bigListener.ConfigPressed(2);
				return true;
			}
		});

		out3_txtView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bigListener.BigPressed(3);
			}
		});		
		out3_txtView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				bigListener.ConfigPressed(3);
				return true;
			}
		});

		out4_txtView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bigListener.BigPressed(4);
			}
		});		
		out4_txtView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				bigListener.ConfigPressed(4);
				return true;
			}
		});

		// Reverses the routing in setOut1 to setOut4: with Big 1 the first small field shows
		// output 2, so tapping it reports 2, and with Big 2, 3 or 4 it shows output 1. With Big 0
		// no case matches and the tap does nothing.
		out1small.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (Big) {
					case 1:
						bigListener.BigPressed(2);
						break;
					case 2:
						bigListener.BigPressed(1);
						break;
					case 3:
						bigListener.BigPressed(1);
						break;
					case 4:
						bigListener.BigPressed(1);
						break;
				}
			}
		});		
		
		// With Big 1 or 2 the second small field holds output 3; with Big 3 or 4 it holds output
		// 2.
		out2small.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (Big) {
					case 1:
						bigListener.BigPressed(3);
						break;
					case 2:
						bigListener.BigPressed(3);
						break;
					case 3:
						bigListener.BigPressed(2);
						break;
					case 4:
						bigListener.BigPressed(2);
						break;
				}
			}
		});		
		
		// Holds output 4 unless output 4 is the big one, in which case it holds output 3.
		out3small.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (Big) {
					case 1:
						bigListener.BigPressed(4);
						break;
					case 2:
						bigListener.BigPressed(4);
						break;
					case 3:
						bigListener.BigPressed(4);
						break;
					case 4:
						bigListener.BigPressed(3);
						break;
				}
			}
		});		
		
		// The big field always reports the output it shows, which is the value of Big.
		outBig.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (Big) {
					case 1:
						bigListener.BigPressed(1);
						break;
					case 2:
						bigListener.BigPressed(2);
						break;
					case 3:
						bigListener.BigPressed(3);
						break;
					case 4:
						bigListener.BigPressed(4);
						break;
				}
			}
		});		
	}

	/**
	 * Moves the camera so the boat, mark, start and pin markers that exist are all in view; it
	 * returns without change when there is no map or no marker.
	 */
	private void zoomAll() {
		if(googleMap == null)
			return;
		
		// Bounds start at opposite extremes so the first marker sets both minimum and maximum;
		// with no marker maxLat stays below minLat.
		double maxLat = -Double.MAX_VALUE;
		double minLat = Double.MAX_VALUE;
		double maxLon = -Double.MAX_VALUE;
		double minLon = Double.MAX_VALUE;
		
		if(positionMarker != null) {
			double tmplat = positionMarker.getPosition().latitude;
			double tmplon = positionMarker.getPosition().longitude;
			maxLat=Math.max(tmplat, maxLat);
			minLat=Math.min(tmplat, minLat);
			maxLon=Math.max(tmplon, maxLon);
			minLon=Math.min(tmplon, minLon);
		}
		
		if(waypointMarker != null) {
			double tmplat = waypointMarker.getPosition().latitude;
			double tmplon = waypointMarker.getPosition().longitude;
			maxLat=Math.max(tmplat, maxLat);
			minLat=Math.min(tmplat, minLat);
			maxLon=Math.max(tmplon, maxLon);
			minLon=Math.min(tmplon, minLon);
		}
		
		if(startMarker != null) {
			double tmplat = startMarker.getPosition().latitude;
			double tmplon = startMarker.getPosition().longitude;
			maxLat=Math.max(tmplat, maxLat);
			minLat=Math.min(tmplat, minLat);
			maxLon=Math.max(tmplon, maxLon);
			minLon=Math.min(tmplon, minLon);
		}
		
		if(pinMarker != null) {
			double tmplat = pinMarker.getPosition().latitude;
			double tmplon = pinMarker.getPosition().longitude;
			maxLat=Math.max(tmplat, maxLat);
			minLat=Math.min(tmplat, minLat);
			maxLon=Math.max(tmplon, maxLon);
			minLon=Math.min(tmplon, minLon);
		}
		
		if(maxLat < minLat)		// nothing to zoom to
			return;
		// When all markers lie within 0.001 degrees, for example a single boat marker at 55.0000
		// and 10.0000, the camera centres on them at zoom 13 instead, because a bounds update on
		// such a tiny box would zoom in extremely close.
		if(maxLat - minLat < 0.001 && maxLon - minLon < 0.001) {
			googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng((maxLat+minLat)/2,(maxLon+minLon)/2)));
			googleMap.animateCamera(CameraUpdateFactory.zoomTo(13));
		}
		else {
			LatLngBounds.Builder bc = new LatLngBounds.Builder();
			bc.include(new LatLng(maxLat, maxLon));
			bc.include(new LatLng(minLat, minLon));
			try {
				// The padding scales with the page: with globWidth 960, newX(50) is 100 pixels on
				// each side of the box.
				googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), newX(50)));
			}
			catch (IllegalStateException e) {
				// The map is not laid out yet: the first position update zooms again
				firstPositionUpdate = false;
			}
		}		
	}
	
	/**
	 * Pulls the persisted map, centre, start-line and live-track flags from the host and refreshes
	 * their buttons; setMapButtonState inside it also relays the outputs for the restored map
	 * state.
	 */
	public void updateMapSettings() {
		showMap = bigListener.showMap();
		centerMap = bigListener.mapCenter();
		showStartline = bigListener.showStartline();
		liveTracking = bigListener.liveTracking();
		setMapButtonState();
		setCenterButtonState();
		setStartlineButtonState();
		setLiveTrackButtonState();
	}
	
	/**
	 * A new Matrix is built on every call, so angles are absolute rather than added to the
	 * previous rotation; each arrow turns about the centre of its drawable, and 90 gives a quarter
	 * turn clockwise on screen.
	 */
	public void setWindAndCurrent(float inWindDirection, float inCurrentDirection) {
		Matrix matrix = new Matrix();
		mapWindArrow.setScaleType(ImageView.ScaleType.MATRIX);
		matrix.postRotate(inWindDirection, mapWindArrow.getDrawable().getBounds().width()/2, mapWindArrow.getDrawable().getBounds().height()/2);
		mapWindArrow.setImageMatrix(matrix);
		
		if(inCurrentDirection == -1) { /* Reserved value to indicate "disable current arrow" */
			mapCurrentArrow.setVisibility(INVISIBLE);
		}
		else {
			// Made visible again here, since an earlier call with -1 may have hidden it.
			mapCurrentArrow.setVisibility(VISIBLE);
			Matrix matrix2 = new Matrix();
			mapCurrentArrow.setScaleType(ImageView.ScaleType.MATRIX);
			matrix2.postRotate(inCurrentDirection, mapCurrentArrow.getDrawable().getBounds().width()/2, mapCurrentArrow.getDrawable().getBounds().height()/2);
			mapCurrentArrow.setImageMatrix(matrix2);
		}
	}
	
	/**
	 * Coordinates arrive as floats and are widened into LatLng; nothing is drawn until the map is
	 * ready.
	 */
	public void setStartlineData(float startLatitude, float startLongitude, float pinLatitude, float pinLongitude) {
		if(googleMap != null) {
			// While the start line is shown the markers and line are created on first use and
			// moved afterwards, which keeps exactly one of each on the map.
			if(showStartline) {
				LatLng start = new LatLng(startLatitude, startLongitude);
				LatLng pin = new LatLng(pinLatitude, pinLongitude);
				if(startMarker == null) {
					startMarker = googleMap.addMarker(new MarkerOptions()
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.ship_30))
							.anchor(0.5f, 0.5f)
							.position(start).flat(false));
				}
				else {
					startMarker.setPosition(start);
				}
				
				if(pinMarker == null) {
					pinMarker = googleMap.addMarker(new MarkerOptions()
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.flag_30))
							.anchor(0.5f, 0.5f)
							.position(pin).flat(false));
				}
				else {
					pinMarker.setPosition(pin);
				}
				
				if(startline == null) {
					PolylineOptions startlineOptions = new PolylineOptions();
					startlineOptions.color(Color.RED);
					startlineOptions.width(2);
					startlineOptions.add(start);
					startlineOptions.add(pin);
					startline = googleMap.addPolyline(startlineOptions);	
				}
				else {
					// setPoints replaces both end points of the existing line instead of adding a
					// new polyline each update.
					ArrayList<LatLng> coordList = new ArrayList<LatLng>();
					coordList.add(start);
					coordList.add(pin);
					startline.setPoints(coordList);
				}
			}	
			else {
				// Each removed object is also nulled, so showing the start line again creates it
				// fresh.
				if(startMarker != null) {
					startMarker.remove();
					startMarker = null;
				}
				if(pinMarker != null) {
					pinMarker.remove();
					pinMarker = null;
				}
				if(startline != null) {
					startline.remove();
					startline = null;
				}				
			}
		}
	}
	
	
	/**
	 * Draws the next mark, its two laylines and the route line, and performs the one-time first
	 * zoom. Nothing happens while the map is hidden, so existing items stay as they are until the
	 * map is shown again.
	 */
	public void setWaypointData(ArrayList<LatLng> routeList,
			boolean isNavigating, boolean isRoute, float navDistance,
			float navBearingLaylineLeft, float navBearingLaylineRight) {
		
		if(googleMap != null && showMap)
		{
			// Needs navigation on and at least two route points; the second entry of routeList is
			// used as the mark position.
			if(isNavigating && routeList != null && routeList.size() > 1)
			{
				LatLng markPosition = new LatLng(routeList.get(1).latitude,routeList.get(1).longitude);
				if(waypointMarker == null) {
					waypointMarker = googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory
							.fromResource(R.drawable.wpt_30))
							.anchor(0.5f, 0.5f)
							.position(markPosition).flat(false));
				}
				else {
					waypointMarker.setPosition(markPosition);			
				}
				
				// The layline length is the navigation distance truncated to an int and raised to
				// at least 1000: 350.7 becomes 1000, while 2500.9 becomes 2500.
				int lineLength = (int)navDistance;
				if(lineLength < 1000)
					lineLength = 1000;
				
				// Adding 180 reverses the layline bearing, so a bearing of 45 is drawn along 225
				// from the mark. LogLat gets the mark in radians and returns the end point in
				// radians, which is converted back to degrees and narrowed to float.
				LatLng leftLaylineEnd = new LatLng((float)Math.toDegrees(LogLat.calcLatitudeFromPoint((float)Math.toRadians(markPosition.latitude), (float)Math.toRadians(markPosition.longitude), (float)Math.toRadians(180+navBearingLaylineLeft), lineLength)),
				                                (float)Math.toDegrees(LogLat.calcLongitudeFromPoint((float)Math.toRadians(markPosition.latitude), (float)Math.toRadians(markPosition.longitude), (float)Math.toRadians(180+navBearingLaylineLeft), lineLength)));
				if(leftLayline == null) {
					PolylineOptions leftLine = new PolylineOptions();
					leftLine.color(Color.RED);
					leftLine.width(2);
					leftLine.add(markPosition);
					leftLine.add(leftLaylineEnd);
					leftLayline = googleMap.addPolyline(leftLine);	
				}
				else {
					ArrayList<LatLng> coordList = new ArrayList<LatLng>();
					coordList.add(markPosition);
					coordList.add(leftLaylineEnd);
					leftLayline.setPoints(coordList);
				}			

				// Same construction as the left layline, using the right bearing.
				LatLng rightLaylineEnd = new LatLng((float)Math.toDegrees(LogLat.calcLatitudeFromPoint((float)Math.toRadians(markPosition.latitude), (float)Math.toRadians(markPosition.longitude), (float)Math.toRadians(180+navBearingLaylineRight), lineLength)),
				                                 (float)Math.toDegrees(LogLat.calcLongitudeFromPoint((float)Math.toRadians(markPosition.latitude), (float)Math.toRadians(markPosition.longitude), (float)Math.toRadians(180+navBearingLaylineRight), lineLength)));
				if(rightLayline == null) {
					PolylineOptions rightLine = new PolylineOptions();
					rightLine.color(Color.RED);
					rightLine.width(2);
					rightLine.add(markPosition);
					rightLine.add(rightLaylineEnd);
					rightLayline = googleMap.addPolyline(rightLine);	
				}
				else {
					ArrayList<LatLng> coordList = new ArrayList<LatLng>();
					coordList.add(markPosition);
					coordList.add(rightLaylineEnd);
					rightLayline.setPoints(coordList);
				}
			}
			else {
				// Without an active route the mark and both laylines are removed and nulled, so
				// they are recreated when navigation resumes.
				if(waypointMarker != null) {
					waypointMarker.remove();
					waypointMarker = null;
				}
				if(leftLayline != null) {
					leftLayline.remove();
					leftLayline = null;
				}
				if(rightLayline != null) {
					rightLayline.remove();
					rightLayline = null;
				}
			}
			// Runs in both branches, so the route line also disappears once the waypoint marker
			// has been removed.
			drawWaypointLine(routeList);
			
			/* Only update zoom at first position update */
			if(!firstPositionUpdate && positionMarker != null) {
				double tmplat = positionMarker.getPosition().latitude;
				double tmplon = positionMarker.getPosition().longitude;
				// A boat marker at exactly 0,0 is treated as not yet having a fix, so the first
				// zoom waits for a real position.
				if(tmplat != 0 || tmplon != 0) {
					firstPositionUpdate = true;
					zoomAll();
				}
			}
		}
	}
	
	/**
	 * Values are always stored, but they are written to the small fields only in layline mode with
	 * the map shown; the left distance and time go to the first two fields and the right ones to
	 * the last two, matching the Stb and Port headers set by setLaylineButtonState.
	 */
	public void setLaylineData(String timeLeft, String timeRight, String distanceLeft, String distanceRight) {
		strTimeLeft = timeLeft;
		strTimeRight = timeRight;
		strDistanceLeft = distanceLeft;
		strDistanceRight = distanceRight;

		if(showLayline && showMap) {
			out1small.setText(distanceLeft);
			out2small.setText(timeLeft);
			out3small.setText(distanceRight);
			out4small.setText(timeRight);
		}
	}
	
	/**
	 * Moves or creates the boat marker while the map is shown and extends the live track;
	 * everything is skipped until the map is ready.
	 */
	public void positionUpdate(float latitude, float longitude, float heading) {
		if(googleMap != null)
		{
			LatLng mapCenter = new LatLng(latitude,longitude);
			if(showMap)
			{
				if(centerMap)
					googleMap.moveCamera(CameraUpdateFactory.newLatLng(mapCenter));
			    // The boat marker is flat and anchored at its centre, so the heading rotation
			    // turns it about the boat's position on the map surface.
			    if(positionMarker == null)
			    	positionMarker = googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory
						    .fromResource(R.drawable.boat)).position(mapCenter).anchor(0.5f, 0.5f).flat(true).rotation(heading));
			    else {
			    	positionMarker.setRotation(heading);
			    	positionMarker.setPosition(mapCenter);			
			    }
			}
			
			// The live track grows even while the map is hidden, as long as the map has been
			// created.
			if(liveTracking)
			{
				liveTrackCounter++;
				// For example, after a reset the counter reaches 10 on the tenth call, is set back
				// to 0, and one point is added.
				if(liveTrackCounter > 9) { /* Add a track point every tenth update */
					liveTrackCounter = 0;
					if(liveTrack == null) {
						PolylineOptions liveTrackOptions = new PolylineOptions();
						liveTrackOptions.color(getResources().getColor(R.color.liveTrackColor));
						liveTrackOptions.width(2);
						// A new track starts with the same point twice, giving a zero-length line
						// that later points extend.
						liveTrackOptions.add(mapCenter);
						liveTrackOptions.add(mapCenter);
						liveTrack = googleMap.addPolyline(liveTrackOptions);	
					}
					else {
						// The current points are read, the new position appended, and the whole
						// list written back with setPoints so the drawn line changes.
						List<LatLng> points = liveTrack.getPoints();
						points.add(mapCenter);
						liveTrack.setPoints(points);
					}
				}
			}
		}
	}
	
	/**
	 * Keeps a blue line through every route point while both the boat and the mark markers exist;
	 * if either marker or the route is missing the line is removed and nulled.
	 */
	private void drawWaypointLine(ArrayList<LatLng> routeList) {
		
		if(positionMarker == null || waypointMarker == null || routeList == null) {
			if(waypointLine != null) {
				waypointLine.remove();
				waypointLine = null;
			}
			return;
		}
		
		if(waypointLine == null) {
			PolylineOptions waypointLineOptions = new PolylineOptions();
			waypointLineOptions.color(Color.BLUE);
			waypointLineOptions.width(2);
			for(int i=0; i<routeList.size(); i++) {
				waypointLineOptions.add(routeList.get(i));
			}
			waypointLine = googleMap.addPolyline(waypointLineOptions);	
		}
		else {
			// An existing line takes the new route list as a whole, so points dropped from the
			// route also vanish from the line.
			waypointLine.setPoints(routeList);
		}
	}
	
	
	/**
	 * The normal field always gets the value. Unless layline mode is on, the value is also copied
	 * to a small field: with the map shown straight to out1small, otherwise according to Big. With
	 * Big 0 and the map hidden no case matches, and only the normal field changes, which is the
	 * one visible then.
	 */
	public void setOut1(String output) {
		out1_txtView.setText(output);
		if(!showLayline) {
			if(showMap)
				out1small.setText(output);
			else
				switch (Big) {
					case 1:
						outBig.setText(output);
						break;
					case 2:
						out1small.setText(output);
						break;
					case 3:
						out1small.setText(output);
						break;
					case 4:
						out1small.setText(output);
						break;		
				}			
		}
	}
	
	/**
	 * Routing for output 2 with the map hidden: Big 1 puts it in the first small field, Big 2 in
	 * the big field, and Big 3 or 4 in the second small field.
	 */
	public void setOut2(String output) {
		out2_txtView.setText(output);
		if(!showLayline) {
			if(showMap)
				out2small.setText(output);
			else
				switch (Big) {
					case 1:
						out1small.setText(output);
						break;
					case 2:
						outBig.setText(output);
						break;
					case 3:
						out2small.setText(output);
						break;
					case 4:
						out2small.setText(output);
						break;			
				}
		}
	}
				
	/**
	 * Routing for output 3 with the map hidden: Big 1 or 2 put it in the second small field, Big 3
	 * in the big field, and Big 4 in the third small field.
	 */
	public void setOut3(String output) {
		out3_txtView.setText(output);
		if(!showLayline) {
			if(showMap)
				out3small.setText(output);
			else
				switch (Big) {
					case 1:
						out2small.setText(output);
						break;
					case 2:
						out2small.setText(output);
						break;
					case 3:
						outBig.setText(output);
						break;
					case 4:
						out3small.setText(output);
						break;			
				}
		}
	}

	/**
	 * Output 4 goes to the third small field unless it is itself the big one; out4small is never
	 * written with the map hidden, and SetBig keeps it invisible in that case.
	 */
	public void setOut4(String output) {
		out4_txtView.setText(output);
		if(!showLayline) {
			if(showMap)
				out4small.setText(output);
			else
				switch (Big) {
					case 1:
						out3small.setText(output);
						break;
					case 2:
						out3small.setText(output);
						break;
					case 3:
						out3small.setText(output);
						break;
					case 4:
						outBig.setText(output);
						break;
				}
		}
	}
		
	/**
	 * Recomputes both layouts for the current map state, reapplies the current big choice, then
	 * shows or hides the map. It must run after showMap changes, since the row spacing and the
	 * visible fields depend on it.
	 */
	public void setMapButtonState() {
		SetBigSize();
		switch (Big) {
			case 0:
				// With Big 0 and the map shown, SetBig still lays out the left column; with Big 0
				// and the map hidden it restores the four normal fields.
				SetBig(false,false,false,false);
				break;
			case 1:
				SetBig(true,false,false,false);
				break;
			case 2:
				SetBig(false,true,false,false);
				break;
			case 3:
				SetBig(false,false,true,false);
				break;
			case 4:
				SetBig(false,false,false,true);
				break;		
		}
		
		if(showMap) {
			mapButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background_on));
			animateMapIn();
		}
		else {
			// Hiding the map also closes the settings and live-track panels, which open beside the
			// map controls.
			mapButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
			if(showSettings) {
				showSettings = false;
				animateSettingsOut();
			}
			if(showLiveTrack) {
				showLiveTrack = false;
				animateLiveTrackOut();
			}
			animateMapOut();
		}
	}
	
	public void setCenterButtonState() {	
		if(centerMap) {
			centerButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background_on));
		}
		else {
			centerButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
		}
	}
		
	/**
	 * The button is highlighted only when a suggestion exists and differs from the current polar
	 * text; otherwise it gets the plain background of the active theme, and a displayColor outside
	 * 0 to 2 leaves its background unchanged.
	 */
	public void setSailplanButtonState() {
		if(suggestedSailplan.getText().equals("") || suggestedSailplan.getText().equals(currentPolar.getText())) {
			switch(displayColor)
			{
				case 0:
					sailplanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
					break;
				case 1:
					sailplanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
					break;
				case 2:
					sailplanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
					break;	
			}
		}
		else {
			sailplanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background_on));
		}
	}
		
	/**
	 * Besides marking the button, it reapplies the map layout for the new mode through
	 * animateMapIn and closes the settings panel.
	 */
	public void setFullButtonState() {	
		if(showFullscreen) {
			fullButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background_on));
		}
		else {
			fullButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
		}
		animateMapIn();
		showSettings = false;
		animateSettingsOut();
	}
		
	public void setStartlineButtonState() {	
		if(showStartline) {
			startlineButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background_on));
		}
		else {
			startlineButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
		}
		showSettings = false;
		animateSettingsOut();
	}
	
	/**
	 * The live-track panel is closed before the button colours are updated, so each set or clear
	 * ends with the panel hidden.
	 */
	public void setLiveTrackButtonState() {	
		showLiveTrack = false;
		animateLiveTrackOut();
		if(liveTracking) {
			liveTrackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background_on));
			liveTrackSetButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background_on));
		}
		else {
			liveTrackButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
			liveTrackSetButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
		}	
	}
	
	/**
	 * In layline mode the headers name the starboard and port distance and time that
	 * setLaylineData writes into the small fields; turning it off leaves the original headers to
	 * the host.
	 */
	public void setLaylineButtonState() {	
		if(showLayline) {
			out1Header.setText("Stb.Distance");
			out2Header.setText("Stb.Time");
			out3Header.setText("Port Distance");
			out4Header.setText("Port Time");
			laylineButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background_on));
		}
		else {
			bigListener.updateHeaders();
			laylineButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
		}
	}
	
	/**
	 * Applies the colour theme given by iColor to every text, button and panel, passes it and Bar
	 * on to the custom widgets, and then resets the output layout and map type. An iColor outside
	 * 0 to 2 skips the theme switch but still runs the steps after it.
	 */
	public void setDisplayColor(int iColor, int Bar)
	{
		displayColor = iColor;
		switch(displayColor)
		{
			case 0:
				out1Header.setTextColor(getResources().getColor(R.color.headerColor));
				out2Header.setTextColor(getResources().getColor(R.color.headerColor));
				out3Header.setTextColor(getResources().getColor(R.color.headerColor));
				out4Header.setTextColor(getResources().getColor(R.color.headerColor));
				out1Units.setTextColor(getResources().getColor(R.color.headerColor));
				out2Units.setTextColor(getResources().getColor(R.color.headerColor));
				out3Units.setTextColor(getResources().getColor(R.color.headerColor));
				out4Units.setTextColor(getResources().getColor(R.color.headerColor));
				out1_txtView.setTextColor(getResources().getColor(R.color.outColor));
				out2_txtView.setTextColor(getResources().getColor(R.color.outColor));
				out3_txtView.setTextColor(getResources().getColor(R.color.outColor));
				out4_txtView.setTextColor(getResources().getColor(R.color.outColor));
				out1small.setTextColor(getResources().getColor(R.color.outColor));
				out2small.setTextColor(getResources().getColor(R.color.outColor));
				out3small.setTextColor(getResources().getColor(R.color.outColor));
				out4small.setTextColor(getResources().getColor(R.color.outColor));
				outBig.setTextColor(getResources().getColor(R.color.outColor));
				mapButtonLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
				liveTrackButtonLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
				settingsButtonLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
				importSuggestedSailplanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
				importSuggestedNextLegSailplanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
				mapButton.setImageDrawable(getResources().getDrawable(R.drawable.world));
				centerButton.setImageDrawable(getResources().getDrawable(R.drawable.center));
				zoomAllButton.setImageDrawable(getResources().getDrawable(R.drawable.zoom_all));
				laylineButton.setImageDrawable(getResources().getDrawable(R.drawable.layline));
				liveTrackButton.setImageDrawable(getResources().getDrawable(R.drawable.live_track));
				liveTrackSetButton.setImageDrawable(getResources().getDrawable(R.drawable.live_track));
				liveTrackResetButton.setImageDrawable(getResources().getDrawable(R.drawable.reset));
				settingsButton.setImageDrawable(getResources().getDrawable(R.drawable.preferences));
				fullButton.setImageDrawable(getResources().getDrawable(R.drawable.fullscreen));
				startlineButton.setImageDrawable(getResources().getDrawable(R.drawable.startline));
				importSuggestedSailplanButton.setImageDrawable(getResources().getDrawable(R.drawable.importbutton));
				importSuggestedNextLegSailplanButton.setImageDrawable(getResources().getDrawable(R.drawable.importbutton));
				sailplanLayout.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
				sailplanLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.roundcornersborder));
				sailplanButton.setImageDrawable(getResources().getDrawable(R.drawable.sailplan));
				currentPolarHeader.setTextColor(getResources().getColor(R.color.headerColor));
				currentPolar.setTextColor(getResources().getColor(R.color.outColor));
				suggestedSailplanHeader.setTextColor(getResources().getColor(R.color.headerColor));
				suggestedSailplan.setTextColor(getResources().getColor(R.color.outColor));
				suggestedNextLegSailplanHeader.setTextColor(getResources().getColor(R.color.headerColor));
				suggestedNextLegSailplan.setTextColor(getResources().getColor(R.color.outColor));
				inputStatus.setTextColor(getResources().getColor(R.color.headerColor));
				break;
			case 1:
				out1Header.setTextColor(getResources().getColor(R.color.headerColorBlack));
				out2Header.setTextColor(getResources().getColor(R.color.headerColorBlack));
				out3Header.setTextColor(getResources().getColor(R.color.headerColorBlack));
				out4Header.setTextColor(getResources().getColor(R.color.headerColorBlack));
				out1Units.setTextColor(getResources().getColor(R.color.headerColorBlack));
				out2Units.setTextColor(getResources().getColor(R.color.headerColorBlack));
				out3Units.setTextColor(getResources().getColor(R.color.headerColorBlack));
				out4Units.setTextColor(getResources().getColor(R.color.headerColorBlack));
				out1_txtView.setTextColor(getResources().getColor(R.color.outColorBlack));
				out2_txtView.setTextColor(getResources().getColor(R.color.outColorBlack));
				out3_txtView.setTextColor(getResources().getColor(R.color.outColorBlack));
				out4_txtView.setTextColor(getResources().getColor(R.color.outColorBlack));
				out1small.setTextColor(getResources().getColor(R.color.outColorBlack));
				out2small.setTextColor(getResources().getColor(R.color.outColorBlack));
				out3small.setTextColor(getResources().getColor(R.color.outColorBlack));
				out4small.setTextColor(getResources().getColor(R.color.outColorBlack));
				outBig.setTextColor(getResources().getColor(R.color.outColorBlack));
				mapButtonLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
				liveTrackButtonLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
				settingsButtonLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
				importSuggestedSailplanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
				importSuggestedNextLegSailplanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
				mapButton.setImageDrawable(getResources().getDrawable(R.drawable.world_white));
				centerButton.setImageDrawable(getResources().getDrawable(R.drawable.center_white));
				zoomAllButton.setImageDrawable(getResources().getDrawable(R.drawable.zoom_all_white));
				laylineButton.setImageDrawable(getResources().getDrawable(R.drawable.layline_white));
				liveTrackButton.setImageDrawable(getResources().getDrawable(R.drawable.live_track_white));
				liveTrackSetButton.setImageDrawable(getResources().getDrawable(R.drawable.live_track_white));
				liveTrackResetButton.setImageDrawable(getResources().getDrawable(R.drawable.reset_white));
				settingsButton.setImageDrawable(getResources().getDrawable(R.drawable.preferences_white));
				fullButton.setImageDrawable(getResources().getDrawable(R.drawable.fullscreen_white));
				startlineButton.setImageDrawable(getResources().getDrawable(R.drawable.startline_white));
				importSuggestedSailplanButton.setImageDrawable(getResources().getDrawable(R.drawable.importbutton_white));
				importSuggestedNextLegSailplanButton.setImageDrawable(getResources().getDrawable(R.drawable.importbutton_white));
				sailplanLayout.setBackgroundColor(getResources().getColor(R.color.backgroundColorBlack));
				sailplanLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.roundcornersborder_white));
				sailplanButton.setImageDrawable(getResources().getDrawable(R.drawable.sailplan_white));
				currentPolarHeader.setTextColor(getResources().getColor(R.color.headerColorBlack));
				currentPolar.setTextColor(getResources().getColor(R.color.outColorBlack));
				suggestedSailplanHeader.setTextColor(getResources().getColor(R.color.headerColorBlack));
				suggestedSailplan.setTextColor(getResources().getColor(R.color.outColorBlack));
				suggestedNextLegSailplanHeader.setTextColor(getResources().getColor(R.color.headerColorBlack));
				suggestedNextLegSailplan.setTextColor(getResources().getColor(R.color.outColorBlack));
				inputStatus.setTextColor(getResources().getColor(R.color.headerColorBlack));
				break;
				
			case 2:
				out1Header.setTextColor(getResources().getColor(R.color.headerColorNight));
				out2Header.setTextColor(getResources().getColor(R.color.headerColorNight));
				out3Header.setTextColor(getResources().getColor(R.color.headerColorNight));
				out4Header.setTextColor(getResources().getColor(R.color.headerColorNight));
				out1Units.setTextColor(getResources().getColor(R.color.headerColorNight));
				out2Units.setTextColor(getResources().getColor(R.color.headerColorNight));
				out3Units.setTextColor(getResources().getColor(R.color.headerColorNight));
				out4Units.setTextColor(getResources().getColor(R.color.headerColorNight));
				out1_txtView.setTextColor(getResources().getColor(R.color.outColorNight));
				out2_txtView.setTextColor(getResources().getColor(R.color.outColorNight));
				out3_txtView.setTextColor(getResources().getColor(R.color.outColorNight));
				out4_txtView.setTextColor(getResources().getColor(R.color.outColorNight));
				out1small.setTextColor(getResources().getColor(R.color.outColorNight));
				out2small.setTextColor(getResources().getColor(R.color.outColorNight));
				out3small.setTextColor(getResources().getColor(R.color.outColorNight));
				out4small.setTextColor(getResources().getColor(R.color.outColorNight));
				outBig.setTextColor(getResources().getColor(R.color.outColorNight));
				mapButtonLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
				liveTrackButtonLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
				settingsButtonLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
				importSuggestedSailplanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
				importSuggestedNextLegSailplanButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
				mapButton.setImageDrawable(getResources().getDrawable(R.drawable.world_night));
				centerButton.setImageDrawable(getResources().getDrawable(R.drawable.center_night));
				zoomAllButton.setImageDrawable(getResources().getDrawable(R.drawable.zoom_all_night));
				laylineButton.setImageDrawable(getResources().getDrawable(R.drawable.layline_night));
				liveTrackButton.setImageDrawable(getResources().getDrawable(R.drawable.live_track_night));
				liveTrackSetButton.setImageDrawable(getResources().getDrawable(R.drawable.live_track_night));
				liveTrackResetButton.setImageDrawable(getResources().getDrawable(R.drawable.reset_night));
				settingsButton.setImageDrawable(getResources().getDrawable(R.drawable.preferences_night));
				fullButton.setImageDrawable(getResources().getDrawable(R.drawable.fullscreen_night));
				startlineButton.setImageDrawable(getResources().getDrawable(R.drawable.startline_night));
				importSuggestedSailplanButton.setImageDrawable(getResources().getDrawable(R.drawable.importbutton_night));
				importSuggestedNextLegSailplanButton.setImageDrawable(getResources().getDrawable(R.drawable.importbutton_night));
				sailplanLayout.setBackgroundColor(getResources().getColor(R.color.backgroundColorNight));
				sailplanLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.roundcornersborder));
				sailplanButton.setImageDrawable(getResources().getDrawable(R.drawable.sailplan_night));
				currentPolarHeader.setTextColor(getResources().getColor(R.color.headerColorNight));
				currentPolar.setTextColor(getResources().getColor(R.color.outColorNight));
				suggestedSailplanHeader.setTextColor(getResources().getColor(R.color.headerColorNight));
				suggestedSailplan.setTextColor(getResources().getColor(R.color.outColorNight));
				suggestedNextLegSailplanHeader.setTextColor(getResources().getColor(R.color.headerColorNight));
				suggestedNextLegSailplan.setTextColor(getResources().getColor(R.color.outColorNight));
				inputStatus.setTextColor(getResources().getColor(R.color.headerColorNight));
				break;
		}
		// The widgets receive the same theme index and Bar value, so they follow the same colour
		// scheme.
		liftOut.setDisplayColor(displayColor, Bar);
		performance.setDisplayColor(displayColor, Bar);
		steerBarLeft.setDisplayColor(displayColor, Bar);
		steerBarRight.setDisplayColor(displayColor, Bar);
		// Re-evaluated here because the button's plain background depends on the theme just
		// chosen.
		setSailplanButtonState();
		
		SetBigSize();
		// With the map hidden this returns to the four normal fields and sets Big to 0; with the
		// map shown Big keeps its value.
		SetBig(false,false,false,false);
		
		if(googleMap != null) {
			// Map type 1 from the host selects satellite imagery; any other value selects the
			// normal map.
			if(bigListener.mapType() == 1)
				googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			else
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}
		
		// Reapplies the map layout after the resets above so a shown map keeps its size and
		// arrows.
		if(showMap)
			animateMapIn();
	}
	
	 /**
	  * Scales an x value from the 480-unit reference width. Multiplying before dividing keeps
	  * precision: with globWidth 1000, newX(50) is 50000/480 = 104, whereas dividing first would
	  * give 100.
	  */
	 private int newX(int oldX)
	 {
	  return ((globWidth*oldX)/480);
	 }

	 /**
	  * Scales a y value from the 295-unit reference height the same way; with globHeight 590,
	  * newY(25) is 50.
	  */
	 private int newY(int oldY)
	 {
	  return ((globHeight*oldY)/295);
	 }

	 /**
	  * Converts a reference font size into a dip size that grows with page height. dipScale is 100
	  * dp in pixels, so at density 2 it is 200; a size of 12 becomes 12*100/200 = 6, and newY(6)
	  * with globHeight 590 gives 12. Integer division truncates at both steps.
	  */
	 private int newFontSize(int oldFontSize)
	 {
		 int dipScale=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,100,getResources().getDisplayMetrics());
		 return (newY(oldFontSize*100/dipScale));
	 } 
 	
	/**
	 * Stores the page size and lays out every child on the reference grid; before it runs,
	 * globWidth and globHeight are 0 and every scaled size is 0.
	 */
	public void setPageSize(int width, int height) {
		globWidth = width;
		globHeight = height;
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The lift widget sits 50 units in from the left, 25 down, and spans 380 by 20.
		params1.setMargins(newX(50), newY(25), 0, 0);
		liftOut.setLayoutParams(params1);
		liftOut.getLayoutParams().width = newX(380);
		liftOut.getLayoutParams().height = newY(20);
		liftOut.invalidate();
		
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params2.setMargins(1, newY(50), 0, 0);
		performance.setLayoutParams(params2);
		// The performance bar is a thin 20-unit column from y 50 to 245 at the left edge.
		performance.getLayoutParams().width = newX(20);
		performance.getLayoutParams().height = newY(195);
		performance.invalidate();
		
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params3.setMargins(newX(60), newY(222), 0, 0);
		// Speed and VMG graphs sit side by side at y 222, each 165 by 50 units.
		speedGraph.setLayoutParams(params3);
		speedGraph.getLayoutParams().width = newX(165);
		speedGraph.getLayoutParams().height = newY(50);
		speedGraph.invalidate();

		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params4.setMargins(newX(258), newY(222), 0, 0);
		vmgGraph.setLayoutParams(params4);
		vmgGraph.getLayoutParams().width = newX(165);
		vmgGraph.getLayoutParams().height = newY(50);
		vmgGraph.invalidate();

		RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params6.setMargins(newX(50), newY(275), 0, 0);
		// Steer bars share row y 275, starting at x 50 and x 300.
		steerBarLeft.setLayoutParams(params6);
		steerBarLeft.getLayoutParams().width = newX(130);
		steerBarLeft.getLayoutParams().height = newY(15);
		steerBarLeft.invalidate();

		RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params7.setMargins(newX(300), newY(275), 0, 0);
		steerBarRight.setLayoutParams(params7);
		steerBarRight.getLayoutParams().width = newX(130);
		steerBarRight.getLayoutParams().height = newY(15);
		steerBarRight.invalidate();
		
		// Header and unit labels are all sized from a reference font size of 12.
		out1Header.setTextSize(TypedValue.COMPLEX_UNIT_DIP,newFontSize(12));
		out1Units.setTextSize(TypedValue.COMPLEX_UNIT_DIP,newFontSize(12));
		out2Header.setTextSize(TypedValue.COMPLEX_UNIT_DIP,newFontSize(12));
		out2Units.setTextSize(TypedValue.COMPLEX_UNIT_DIP,newFontSize(12));
		out3Header.setTextSize(TypedValue.COMPLEX_UNIT_DIP,newFontSize(12));
		out3Units.setTextSize(TypedValue.COMPLEX_UNIT_DIP,newFontSize(12));
		out4Header.setTextSize(TypedValue.COMPLEX_UNIT_DIP,newFontSize(12));
		out4Units.setTextSize(TypedValue.COMPLEX_UNIT_DIP,newFontSize(12));
		
		// The output layouts depend on the new scale, so they are recomputed here and reset to no
		// big output.
		SetBigSize();
		SetBig(false,false,false,false);
		
		// Map controls are 45-unit squares stacked every 50 units from y 0 to y 250; fullButton,
		// startlineButton and the two live-track buttons are placed side by side at x 0 and 50.
		RelativeLayout.LayoutParams params21 = new RelativeLayout.LayoutParams(newX(45),newY(45));
		params21.setMargins(newX(0), newY(0), 0, 0);
		mapButton.setLayoutParams(params21);
		
		RelativeLayout.LayoutParams params22 = new RelativeLayout.LayoutParams(newX(45),newY(45));
		params22.setMargins(newX(0), newY(50), 0, 0);
		centerButton.setLayoutParams(params22);
		
		RelativeLayout.LayoutParams params23 = new RelativeLayout.LayoutParams(newX(45),newY(45));
		params23.setMargins(newX(0), newY(100), 0, 0);
		zoomAllButton.setLayoutParams(params23);
		
		RelativeLayout.LayoutParams params24 = new RelativeLayout.LayoutParams(newX(45),newY(45));
		params24.setMargins(newX(0), newY(150), 0, 0);
		laylineButton.setLayoutParams(params24);
		
		RelativeLayout.LayoutParams params25 = new RelativeLayout.LayoutParams(newX(45),newY(45));
		params25.setMargins(newX(0), newY(200), 0, 0);
		liveTrackButton.setLayoutParams(params25);
		
		RelativeLayout.LayoutParams params26 = new RelativeLayout.LayoutParams(newX(45),newY(45));
		params26.setMargins(newX(0), newY(250), 0, 0);
		settingsButton.setLayoutParams(params26);
		
		RelativeLayout.LayoutParams params27 = new RelativeLayout.LayoutParams(newX(45),newY(45));
		params27.setMargins(newX(0), newY(0), 0, 0);
		fullButton.setLayoutParams(params27);
		
		RelativeLayout.LayoutParams params28 = new RelativeLayout.LayoutParams(newX(45),newY(45));
		params28.setMargins(newX(50), newY(0), 0, 0);
		startlineButton.setLayoutParams(params28);
		
		RelativeLayout.LayoutParams params29 = new RelativeLayout.LayoutParams(newX(45),newY(45));
		params29.setMargins(newX(0), newY(0), 0, 0);
		liveTrackSetButton.setLayoutParams(params29);
		
		RelativeLayout.LayoutParams params30 = new RelativeLayout.LayoutParams(newX(45),newY(45));
		params30.setMargins(newX(50), newY(0), 0, 0);
		liveTrackResetButton.setLayoutParams(params30);
		
		RelativeLayout.LayoutParams params31 = new RelativeLayout.LayoutParams(newX(45),newY(45));
		// The sailplan button uses the same y as the settings button.
		params31.setMargins(newX(0), newY(250), 0, 0);
		sailplanButton.setLayoutParams(params31);
		
		// Panels are closed and the centre and map states reapplied so the new scale takes effect
		// everywhere before a layout pass is requested.
		animateLiveTrackOut();
		animateSettingsOut();
		setCenterButtonState();
		setMapButtonState();
		requestLayout();
	}
	
	/**
	 * Sets layout params directly and shows the panel at once; no animation runs. It also stores
	 * the open state with the host.
	 */
	private void animateSailplanIn() {
		// Without a next-leg suggestion the panel is 97 units tall from y 175; with one it is 143
		// tall from y 129. Both end at y 272, so the panel grows upwards.
		if(suggestedNextLegSailplan.getText().equals("")) {
			RelativeLayout.LayoutParams params31 = new RelativeLayout.LayoutParams(newX(380),newY(97));
			params31.setMargins(newX(0+50), newY(175), 0, 0);
			sailplanLayout.setLayoutParams(params31);
			suggestedNextLegSailplanHeader.setVisibility(INVISIBLE);
			suggestedNextLegSailplan.setVisibility(INVISIBLE);
			importSuggestedNextLegSailplanButton.setVisibility(INVISIBLE);
		}
		else {
			RelativeLayout.LayoutParams params31 = new RelativeLayout.LayoutParams(newX(380),newY(143));
			params31.setMargins(newX(0+50), newY(206-77), 0, 0);
			sailplanLayout.setLayoutParams(params31);
			suggestedNextLegSailplanHeader.setVisibility(VISIBLE);
			suggestedNextLegSailplan.setVisibility(VISIBLE);
			importSuggestedNextLegSailplanButton.setVisibility(VISIBLE);
		}
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(newX(310),newY(20));
		params1.setMargins(newX(0+8), newY(0), 0, 0);
		currentPolarHeader.setLayoutParams(params1);
		currentPolarHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP,newFontSize(12));
		
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(newX(310),newY(30));
		params2.setMargins(newX(0+8), newY(16), 0, 0);
		currentPolar.setLayoutParams(params2);
		currentPolar.setTextSize(TypedValue.COMPLEX_UNIT_DIP,newFontSize(24));

		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(newX(310),newY(20));
		params3.setMargins(newX(0+8), newY(46), 0, 0);
		suggestedSailplanHeader.setLayoutParams(params3);
		suggestedSailplanHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP,newFontSize(12));
		
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(newX(310),newY(30));
		params4.setMargins(newX(0+8), newY(62), 0, 0);
		suggestedSailplan.setLayoutParams(params4);
		suggestedSailplan.setTextSize(TypedValue.COMPLEX_UNIT_DIP,newFontSize(24));
		
		// The import button sits at x 330 inside the 380-unit panel, beside the suggestion it
		// imports.
		RelativeLayout.LayoutParams params31 = new RelativeLayout.LayoutParams(newX(45),newY(45));
		params31.setMargins(newX(380-50), newY(46), 0, 0);
		importSuggestedSailplanButton.setLayoutParams(params31);
		
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(newX(310),newY(20));
		params5.setMargins(newX(0+8), newY(92), 0, 0);
		suggestedNextLegSailplanHeader.setLayoutParams(params5);
		suggestedNextLegSailplanHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP,newFontSize(12));
		
		RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(newX(310),newY(30));
		params6.setMargins(newX(0+8), newY(108), 0, 0);
		suggestedNextLegSailplan.setLayoutParams(params6);
		suggestedNextLegSailplan.setTextSize(TypedValue.COMPLEX_UNIT_DIP,newFontSize(24));
		
		// The second import button lines up with the next-leg suggestion rows and is hidden with
		// them when that suggestion is empty.
		RelativeLayout.LayoutParams params41 = new RelativeLayout.LayoutParams(newX(45),newY(45));
		params41.setMargins(newX(380-50), newY(94), 0, 0);
		importSuggestedNextLegSailplanButton.setLayoutParams(params41);
		
		sailplanLayout.setVisibility(VISIBLE);
		bigListener.setPrefSailplan(true);
		setSailplanButtonState();
	}
	
	/**
	 * Only hides the panel and stores the closed state; its layout is left for the next
	 * animateSailplanIn.
	 */
	public void animateSailplanOut() {
		sailplanLayout.setVisibility(INVISIBLE);
		bigListener.setPrefSailplan(false);
		setSailplanButtonState();
	}
	
	/**
	 * Sizes the map fragment and places the wind and current arrows for fullscreen or normal mode,
	 * then stretches the control column; like the other animate methods it applies layouts
	 * immediately.
	 */
	private void animateMapIn() {
		Resources res = getResources();
		if(fm != null) {
			if(showFullscreen) {
				ViewGroup.LayoutParams params44 = fm.getView().getLayoutParams();
				params44.height = newY(295);
				// In fullscreen the map covers 434 by 295 units from the top left, leaving the
				// strip from x 435 for the control column.
				params44.width = newX(434);
				((ViewGroup.MarginLayoutParams)params44).setMargins(0,0,0,0);
				fm.getView().setLayoutParams(params44);
				RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(newX(30),newY(30));
				params1.setMargins(newX(5), newY(5), 0, 0);
				mapCurrentArrow.setLayoutParams(params1);

				RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(newX(30),newY(30));
				params2.setMargins(newX(399), newY(5), 0, 0);
				mapWindArrow.setLayoutParams(params2);
			}
			else {
				ViewGroup.LayoutParams params44 = fm.getView().getLayoutParams();
				// The map starts at y 50 and is 170 or 223 tall, ending at y 220 or 273, the same
				// limits SetBig uses for the left column depending on whether the speed and VMG
				// graphs are shown.
				if(bigListener.showSpeedVmg())
					params44.height = newY(170);
				else
					params44.height = newY(223);
				// The map starts at BIG_RIGHT and its width reaches 46 units short of the right
				// edge, beside the control column.
				params44.width = newX(480-res.getInteger(R.integer.BIG_RIGHT)-46);
				((ViewGroup.MarginLayoutParams)params44).setMargins(newX(res.getInteger(R.integer.BIG_RIGHT)),newY(50),0,0);
				fm.getView().setLayoutParams(params44);
				RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(newX(30),newY(30));
				params1.setMargins(newX(5+res.getInteger(R.integer.BIG_RIGHT)), newY(5+50), 0, 0);
				mapCurrentArrow.setLayoutParams(params1);

				RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(newX(30),newY(30));
				params2.setMargins(newX(399), newY(5+50), 0, 0);
				mapWindArrow.setLayoutParams(params2);
			}
		}
		
		// The control column is stretched to the full 295-unit height so every map button is
		// reachable.
		RelativeLayout.LayoutParams params20 = new RelativeLayout.LayoutParams(newX(45),newY(295));
		params20.setMargins(newX(435), newY(0), 0, 0);
		mapButtonLayout.setLayoutParams(params20);
	}

	/**
	 * Collapses the map fragment and both arrows to zero size near the top right and shrinks the
	 * control column to 45 by 45, so only the map button's slot at y 0 stays inside it.
	 */
	private void animateMapOut() {
		if(fm != null) {
			ViewGroup.LayoutParams params44 = fm.getView().getLayoutParams();
			params44.height = newY(0);
			params44.width = newX(0);
			((ViewGroup.MarginLayoutParams)params44).setMargins(newX(458),newY(22),0,0);
			fm.getView().setLayoutParams(params44);
		}
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(newX(0),newY(0));
		params1.setMargins(newX(458), newY(22), 0, 0);
		mapCurrentArrow.setLayoutParams(params1);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(newX(0),newY(0));
		params2.setMargins(newX(458), newY(22), 0, 0);
		mapWindArrow.setLayoutParams(params2);

		RelativeLayout.LayoutParams params20 = new RelativeLayout.LayoutParams(newX(45),newY(45));
		params20.setMargins(newX(435), newY(0), 0, 0);
		mapButtonLayout.setLayoutParams(params20);
	}
	
	/**
	 * Opens the live-track panel at 100 by 45 units from x 335, so its right edge meets the
	 * control column at 435, on the live-track button's row y 200.
	 */
	private void animateLiveTrackIn() {
		RelativeLayout.LayoutParams params20 = new RelativeLayout.LayoutParams(newX(100),newY(45));
		params20.setMargins(newX(335), newY(200), 0, 0);
		liveTrackButtonLayout.setLayoutParams(params20);
	}
	
	/**
	 * Hides the panel by giving it zero size at x 475, near the right edge on the same row.
	 */
	private void animateLiveTrackOut() {
		RelativeLayout.LayoutParams params20 = new RelativeLayout.LayoutParams(0,0);
		params20.setMargins(newX(475), newY(200), 0, 0);
		liveTrackButtonLayout.setLayoutParams(params20);
	}
	
	/**
	 * Opens the settings panel the same way on the settings button's row y 250.
	 */
	private void animateSettingsIn() {
		RelativeLayout.LayoutParams params20 = new RelativeLayout.LayoutParams(newX(100),newY(45));
		params20.setMargins(newX(335), newY(250), 0, 0);
		settingsButtonLayout.setLayoutParams(params20);
	}
	
	private void animateSettingsOut() {
		RelativeLayout.LayoutParams params20 = new RelativeLayout.LayoutParams(0,0);
		params20.setMargins(newX(475), newY(250), 0, 0);
		settingsButtonLayout.setLayoutParams(params20);
	}
	
	/**
	 * Computes the normal layout of the four fields with their headers and units, and the
	 * left-column and big-field layout of the small fields; it changes neither visibility nor Big,
	 * which SetBig decides.
	 */
	public void SetBigSize() {
		Resources res = getResources();
		int NewHeaderXOffset1=0,NewHeaderXOffset2=0,NewHeaderXOffset3=0,NewHeaderXOffset4=0,NewHeaderYOffset=res.getInteger(R.integer.NORMAL_HEADER_Y_OFFSET);
		int NewUnitsOffset=res.getInteger(R.integer.NORMAL_UNITS_OFFSET);
		int NewUnitsXOffset1=NewUnitsOffset,NewUnitsXOffset2=NewUnitsOffset,NewUnitsXOffset3=NewUnitsOffset,NewUnitsXOffset4=NewUnitsOffset;
		int NewOut1X=res.getInteger(R.integer.NORMAL_OUT1_X);
		int NewOut1Y=res.getInteger(R.integer.NORMAL_OUT1_Y);
		int NewOut1Width=res.getInteger(R.integer.NORMAL_OUT1_WIDTH);
		int NewOut2Width=NewOut1Width,NewOut3Width=NewOut1Width,NewOut4Width=NewOut1Width;
		int NewOut1Height=res.getInteger(R.integer.NORMAL_OUT1_HEIGHT);
		int NewOut2Height=NewOut1Height,NewOut3Height=NewOut1Height,NewOut4Height=NewOut1Height;
		int NewOut2X=res.getInteger(R.integer.NORMAL_OUT2_X);
		int NewOut2Y=res.getInteger(R.integer.NORMAL_OUT2_Y);
		int NewOut3X=res.getInteger(R.integer.NORMAL_OUT3_X);
		int NewOut3Y=res.getInteger(R.integer.NORMAL_OUT3_Y);
		int NewOut4X=res.getInteger(R.integer.NORMAL_OUT4_X);
		int NewOut4Y=res.getInteger(R.integer.NORMAL_OUT4_Y);
		int NewOut1FontSize=res.getInteger(R.integer.NORMAL_FONT_SIZE),NewOut2FontSize=NewOut1FontSize,NewOut3FontSize=NewOut1FontSize,NewOut4FontSize=NewOut1FontSize;
		// Header x offsets are all zero here, so each header starts at its field's x and sits
		// NORMAL_HEADER_Y_OFFSET units above it; each unit label is NORMAL_UNITS_OFFSET units to
		// the right of its header.
		final int NewHeader1X=NewOut1X+NewHeaderXOffset1,NewHeader1Y=NewOut1Y-NewHeaderYOffset;
		final int NewHeader2X=NewOut2X+NewHeaderXOffset2,NewHeader2Y=NewOut2Y-NewHeaderYOffset;
		final int NewHeader3X=NewOut3X+NewHeaderXOffset3,NewHeader3Y=NewOut3Y-NewHeaderYOffset;
		final int NewHeader4X=NewOut4X+NewHeaderXOffset4,NewHeader4Y=NewOut4Y-NewHeaderYOffset;
		
		RelativeLayout.LayoutParams params1,paramsH1,paramsU1;
		RelativeLayout.LayoutParams params2,paramsH2,paramsU2;
		RelativeLayout.LayoutParams params3,paramsH3,paramsU3;
		RelativeLayout.LayoutParams params4,paramsH4,paramsU4;
		
		NewOut1FontSize=newFontSize(NewOut1FontSize);
		NewOut2FontSize=newFontSize(NewOut2FontSize);
		NewOut3FontSize=newFontSize(NewOut3FontSize);
		NewOut4FontSize=newFontSize(NewOut4FontSize);
				
		params1 = new RelativeLayout.LayoutParams(newX(NewOut1Width),newY(NewOut1Height));
		params1.setMargins(newX(NewOut1X), newY(NewOut1Y), 0, 0);
		out1_txtView.setLayoutParams(params1);
		paramsH1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsH1.setMargins(newX(NewHeader1X), newY(NewHeader1Y), 0, 0);
		out1Header.setLayoutParams(paramsH1);
		paramsU1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsU1.setMargins(newX(NewHeader1X+NewUnitsXOffset1), newY(NewHeader1Y), 0, 0);
		out1Units.setLayoutParams(paramsU1);
		
		params2 = new RelativeLayout.LayoutParams(newX(NewOut2Width),newY(NewOut2Height));
		params2.setMargins(newX(NewOut2X), newY(NewOut2Y), 0, 0);
		out2_txtView.setLayoutParams(params2);
		paramsH2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsH2.setMargins(newX(NewHeader2X), newY(NewHeader2Y), 0, 0);
		paramsU2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsU2.setMargins(newX(NewHeader2X+NewUnitsXOffset2), newY(NewHeader2Y), 0, 0);
		out2Units.setLayoutParams(paramsU2);
		out2Header.setLayoutParams(paramsH2);
		
		params3 = new RelativeLayout.LayoutParams(newX(NewOut3Width),newY(NewOut3Height));
		params3.setMargins(newX(NewOut3X), newY(NewOut3Y), 0, 0);
		out3_txtView.setLayoutParams(params3);
		paramsH3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsH3.setMargins(newX(NewHeader3X), newY(NewHeader3Y), 0, 0);
		out3Header.setLayoutParams(paramsH3);
		paramsU3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsU3.setMargins(newX(NewHeader3X+NewUnitsXOffset3), newY(NewHeader3Y), 0, 0);
		out3Units.setLayoutParams(paramsU3);

		params4 = new RelativeLayout.LayoutParams(newX(NewOut4Width),newY(NewOut4Height));
		params4.setMargins(newX(NewOut4X), newY(NewOut4Y), 0, 0);
		out4_txtView.setLayoutParams(params4);
		paramsH4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsH4.setMargins(newX(NewHeader4X), newY(NewHeader4Y), 0, 0);
		out4Header.setLayoutParams(paramsH4);
		paramsU4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsU4.setMargins(newX(NewHeader4X+NewUnitsXOffset4), newY(NewHeader4Y), 0, 0);
		out4Units.setLayoutParams(paramsU4);
		
		out1_txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,NewOut1FontSize);
		out2_txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,NewOut2FontSize);
		out3_txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,NewOut3FontSize);
		out4_txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,NewOut4FontSize);
		
		out1_txtView.invalidate();
		out2_txtView.invalidate();
		out3_txtView.invalidate();
		out4_txtView.invalidate();
		
		res.getInteger(R.integer.BIG_LEFT_OFFSET);
		int NewYLeftOffset; /* Will be set later */
		// Row spacing of the left column: the space below BIG_LEFT_TOP, down to 220 with graphs or
		// 273 without, is divided by 4 with the map shown, giving four rows, or by 3 without,
		// since one output is big. With BIG_LEFT_TOP at 20, (220-20)/4 = 50 puts rows at 20, 70,
		// 120 and 170.
		if (bigListener.showSpeedVmg())
		{
			if(showMap)
			{
				NewYLeftOffset=(220-res.getInteger(R.integer.BIG_LEFT_TOP))/4;
				// The map view uses the smaller left font so four rows fit.
				NewOut1FontSize=res.getInteger(R.integer.BIG_LEFT_SMALL_FONT_SIZE);
			}
			else {
				NewYLeftOffset=(220-res.getInteger(R.integer.BIG_LEFT_TOP))/3;
				NewOut1FontSize=res.getInteger(R.integer.BIG_LEFT_FONT_SIZE);
			}
		}
		else {
			if(showMap)
			{
				NewYLeftOffset=(273-res.getInteger(R.integer.BIG_LEFT_TOP))/4;
				NewOut1FontSize=res.getInteger(R.integer.BIG_LEFT_SMALL_FONT_SIZE);
			}
			else {
				NewYLeftOffset=(273-res.getInteger(R.integer.BIG_LEFT_TOP))/3;
				NewOut1FontSize=res.getInteger(R.integer.BIG_LEFT_FONT_SIZE);
			}
		}
		final int NewOutBigX=res.getInteger(R.integer.BIG_RIGHT);
		final int NewOutBigY=res.getInteger(R.integer.BIG_RIGHT_TOP);
		final int NewOutBigWidth=res.getInteger(R.integer.BIG_RIGHT_WIDTH);
		final int NewOutBigHeight=res.getInteger(R.integer.BIG_RIGHT_HEIGHT);
		NewOut1X=res.getInteger(R.integer.BIG_LEFT);
		NewOut1Y=res.getInteger(R.integer.BIG_LEFT_TOP);
		NewOut1Width=res.getInteger(R.integer.BIG_LEFT_WIDTH);
		NewOut1Height=res.getInteger(R.integer.BIG_LEFT_HEIGHT);
		NewOut4X=NewOut1X;NewOut3X=NewOut1X;NewOut2X=NewOut1X;
		NewOut2Y=NewOut1Y+NewYLeftOffset;
		NewOut3Y=NewOut1Y+NewYLeftOffset*2;
		NewOut4Y=NewOut1Y+NewYLeftOffset*3;
		NewOut4Width=NewOut1Width;NewOut3Width=NewOut1Width;NewOut2Width=NewOut1Width;
		NewOut4Height=NewOut1Height;NewOut3Height=NewOut1Height;NewOut2Height=NewOut1Height;
		int NewOutBigFontSize=res.getInteger(R.integer.BIG_RIGHT_FONT_SIZE);
		NewOut4FontSize=NewOut1FontSize;NewOut3FontSize=NewOut1FontSize;NewOut2FontSize=NewOut1FontSize;
		
    	RelativeLayout.LayoutParams params11,params12,params13,params14,params15;
    	
    	NewOut1FontSize=newFontSize(NewOut1FontSize);
		NewOut2FontSize=newFontSize(NewOut2FontSize);
		NewOut3FontSize=newFontSize(NewOut3FontSize);
		NewOut4FontSize=newFontSize(NewOut4FontSize);
		NewOutBigFontSize=newFontSize(NewOutBigFontSize);
    	
    	params11 = new RelativeLayout.LayoutParams(newX(NewOut1Width),newY(NewOut1Height));
		params11.setMargins(newX(NewOut1X), newY(NewOut1Y), 0, 0);
		out1small.setLayoutParams(params11);

		params12 = new RelativeLayout.LayoutParams(newX(NewOut2Width),newY(NewOut2Height));
		params12.setMargins(newX(NewOut2X), newY(NewOut2Y), 0, 0);
		out2small.setLayoutParams(params12);

	    params13 = new RelativeLayout.LayoutParams(newX(NewOut3Width),newY(NewOut3Height));
		params13.setMargins(newX(NewOut3X), newY(NewOut3Y), 0, 0);
		out3small.setLayoutParams(params13);

		// With the map hidden out4small is placed on out3small's slot; SetBig keeps it invisible
		// in that state.
		if(showMap) {
			params14 = new RelativeLayout.LayoutParams(newX(NewOut4Width),newY(NewOut4Height));
			params14.setMargins(newX(NewOut4X), newY(NewOut4Y), 0, 0);
			out4small.setLayoutParams(params14);
		}
		else {
			params14 = new RelativeLayout.LayoutParams(newX(NewOut4Width),newY(NewOut4Height));
			params14.setMargins(newX(NewOut3X), newY(NewOut3Y), 0, 0);
			out4small.setLayoutParams(params14);
		}
		
		params15 = new RelativeLayout.LayoutParams(newX(NewOutBigWidth),newY(NewOutBigHeight));
		params15.setMargins(newX(NewOutBigX), newY(NewOutBigY), 0, 0);
		outBig.setLayoutParams(params15);
		
		out1small.setTextSize(TypedValue.COMPLEX_UNIT_DIP,NewOut1FontSize);
		out2small.setTextSize(TypedValue.COMPLEX_UNIT_DIP,NewOut2FontSize);
		out3small.setTextSize(TypedValue.COMPLEX_UNIT_DIP,NewOut3FontSize);
		out4small.setTextSize(TypedValue.COMPLEX_UNIT_DIP,NewOut4FontSize);
		outBig.setTextSize(TypedValue.COMPLEX_UNIT_DIP,NewOutBigFontSize);
		
		out1small.invalidate();
		out2small.invalidate();
		out3small.invalidate();
		out4small.invalidate();
		outBig.invalidate();
	}
	
	/**
	 * Chooses which fields are visible and where headers and unit labels go, and sets Big. With no
	 * big flag and the map hidden it restores the four normal fields and sets Big to 0; otherwise
	 * the small fields are shown and the normal ones hidden.
	 */
	public void SetBig(boolean is1BIG,boolean is2BIG,boolean is3BIG,boolean is4BIG)
	{
		Resources res = getResources();
		int NewOut1FontSize=0,NewOut2FontSize=0,NewOut3FontSize=0,NewOut4FontSize=0;
		int NewOut1X=0,NewOut1Y=0,NewOut1Width=0,NewOut2Height=0;
		int NewOut2X=0,NewOut2Y=0,NewOut2Width=0,NewOut1Height=0;
		int NewOut3X=0,NewOut3Y=0,NewOut3Width=0,NewOut3Height=0;
		int NewOut4X=0,NewOut4Y=0,NewOut4Width=0,NewOut4Height=0;
		
		int NewHeaderXOffset1=0,NewHeaderXOffset2=0,NewHeaderXOffset3=0,NewHeaderXOffset4=0,NewHeaderYOffset=res.getInteger(R.integer.NORMAL_HEADER_Y_OFFSET);
		int NewBigHeaderXOffset=res.getInteger(R.integer.BIG_RIGHT_HEADER_OFFSET);
		int NewUnitsLeftOffset=res.getInteger(R.integer.BIG_UNITS_OFFSET);
        int NewUnitsOffset=res.getInteger(R.integer.NORMAL_UNITS_OFFSET);
		int NewUnitsXOffset1=0,NewUnitsXOffset2=0,NewUnitsXOffset3=0,NewUnitsXOffset4=0;
		
		RelativeLayout.LayoutParams params1,paramsH1,paramsU1;
		RelativeLayout.LayoutParams params2,paramsH2,paramsU2;
		RelativeLayout.LayoutParams params3,paramsH3,paramsU3;
		RelativeLayout.LayoutParams params4,paramsH4,paramsU4;
		
		// The normal layout is used only when no flag is set and the map is hidden; with the map
		// shown the left column is kept even with no big output.
		if (!(is1BIG || is2BIG || is3BIG || is4BIG || showMap)) {
			Big = 0;
			out1small.setVisibility(View.INVISIBLE);
			out2small.setVisibility(View.INVISIBLE);
			out3small.setVisibility(View.INVISIBLE);
			out4small.setVisibility(View.INVISIBLE);
			outBig.setVisibility(View.INVISIBLE);
			out1_txtView.setVisibility(View.VISIBLE);
			out2_txtView.setVisibility(View.VISIBLE);
			out3_txtView.setVisibility(View.VISIBLE);
			out4_txtView.setVisibility(View.VISIBLE);
			
			NewOut1X=res.getInteger(R.integer.NORMAL_OUT1_X);
			NewOut1Y=res.getInteger(R.integer.NORMAL_OUT1_Y);
			NewOut1Width=res.getInteger(R.integer.NORMAL_OUT1_WIDTH);
			NewOut1Height=res.getInteger(R.integer.NORMAL_OUT1_HEIGHT);
			NewOut2X=res.getInteger(R.integer.NORMAL_OUT2_X);
			NewOut2Y=res.getInteger(R.integer.NORMAL_OUT2_Y);
			NewOut3X=res.getInteger(R.integer.NORMAL_OUT3_X);
			NewOut3Y=res.getInteger(R.integer.NORMAL_OUT3_Y);
			NewOut4X=res.getInteger(R.integer.NORMAL_OUT4_X);
			NewOut4Y=res.getInteger(R.integer.NORMAL_OUT4_Y);
			NewOut4Width=NewOut1Width;NewOut3Width=NewOut1Width;NewOut2Width=NewOut1Width;
			NewOut4Height=NewOut1Height;NewOut3Height=NewOut1Height;NewOut2Height=NewOut1Height;
			NewOut1FontSize=res.getInteger(R.integer.NORMAL_FONT_SIZE);
			NewOut4FontSize=NewOut1FontSize;NewOut3FontSize=NewOut1FontSize;NewOut2FontSize=NewOut1FontSize;				
			NewUnitsXOffset4=NewUnitsOffset;NewUnitsXOffset3=NewUnitsOffset;NewUnitsXOffset2=NewUnitsOffset;NewUnitsXOffset1=NewUnitsOffset;
		}
		else
		{

			out1small.setVisibility(View.VISIBLE);
			out2small.setVisibility(View.VISIBLE);
			out3small.setVisibility(View.VISIBLE);
			// With the map shown all four small fields are used and the big field hidden; with it
			// hidden the big field replaces the fourth small field.
			if (showMap) {
				out4small.setVisibility(View.VISIBLE);
				outBig.setVisibility(View.INVISIBLE);
			}
			else {
				out4small.setVisibility(View.INVISIBLE);
				outBig.setVisibility(View.VISIBLE);
			}
			
			out1_txtView.setVisibility(View.INVISIBLE);
			out2_txtView.setVisibility(View.INVISIBLE);
			out3_txtView.setVisibility(View.INVISIBLE);
			out4_txtView.setVisibility(View.INVISIBLE);
			
			int NewYLeftOffset; /* Will be set later */
			// Same row spacing as SetBigSize, so headers line up with the small fields placed
			// there.
			if (bigListener.showSpeedVmg())
			{
				if(showMap)
					NewYLeftOffset=(220-res.getInteger(R.integer.BIG_LEFT_TOP))/4;
				else
					NewYLeftOffset=(220-res.getInteger(R.integer.BIG_LEFT_TOP))/3;
			}
			else {
				if(showMap)
					NewYLeftOffset=(273-res.getInteger(R.integer.BIG_LEFT_TOP))/4;
				else
					NewYLeftOffset=(273-res.getInteger(R.integer.BIG_LEFT_TOP))/3;
			}

			// With the map shown Big is left unchanged and the four outputs fill the left column
			// at equal size and spacing.
			if(showMap)
			{
				NewOut1X=res.getInteger(R.integer.BIG_LEFT);
				NewOut1Y=res.getInteger(R.integer.BIG_LEFT_TOP);
				NewOut1Width=res.getInteger(R.integer.BIG_LEFT_WIDTH);
				NewOut1Height=res.getInteger(R.integer.BIG_LEFT_HEIGHT);
				NewUnitsXOffset4=NewUnitsLeftOffset;NewUnitsXOffset3=NewUnitsLeftOffset;NewUnitsXOffset2=NewUnitsLeftOffset;NewUnitsXOffset1=NewUnitsLeftOffset;
				NewOut4X=NewOut1X;NewOut3X=NewOut1X;NewOut2X=NewOut1X;
				NewOut2Y=NewOut1Y+NewYLeftOffset;
				NewOut3Y=NewOut1Y+NewYLeftOffset*2;
				NewOut4Y=NewOut1Y+NewYLeftOffset*3;
				NewOut4Width=NewOut1Width;NewOut3Width=NewOut1Width;NewOut2Width=NewOut1Width;
				NewOut4Height=NewOut1Height;NewOut3Height=NewOut1Height;NewOut2Height=NewOut1Height;
				NewOut1FontSize=res.getInteger(R.integer.BIG_LEFT_FONT_SIZE);
				NewOut4FontSize=NewOut1FontSize;NewOut3FontSize=NewOut1FontSize;NewOut2FontSize=NewOut1FontSize;
				
			}
			else {
				// The flags are checked in order without else, so if several are true the last one
				// decides the layout and Big.
				if(is1BIG)
				{
					// For Big 1, output 1 moves to the right; outputs 2, 3 and 4 fill left rows 0,
					// 1 and 2. The big field's header is shifted by BIG_RIGHT_HEADER_OFFSET and
					// keeps the normal unit offset, while left headers use BIG_UNITS_OFFSET.
					Big=1;
					NewOut1X=res.getInteger(R.integer.BIG_RIGHT);
					NewOut1Y=res.getInteger(R.integer.BIG_RIGHT_TOP);
					NewOut1Width=res.getInteger(R.integer.BIG_RIGHT_WIDTH);
					NewOut1Height=res.getInteger(R.integer.BIG_RIGHT_HEIGHT);
					NewOut2X=res.getInteger(R.integer.BIG_LEFT);
					NewOut2Y=res.getInteger(R.integer.BIG_LEFT_TOP);
					NewOut2Width=res.getInteger(R.integer.BIG_LEFT_WIDTH);
					NewOut2Height=res.getInteger(R.integer.BIG_LEFT_HEIGHT);
					NewHeaderXOffset1=NewBigHeaderXOffset;
					NewUnitsXOffset1=NewUnitsOffset;
					NewUnitsXOffset4=NewUnitsLeftOffset;NewUnitsXOffset3=NewUnitsLeftOffset;NewUnitsXOffset2=NewUnitsLeftOffset;
					NewOut4X=NewOut2X;NewOut3X=NewOut2X;
					NewOut3Y=NewOut2Y+NewYLeftOffset;
					NewOut4Y=NewOut2Y+NewYLeftOffset*2;
					NewOut4Width=NewOut2Width;NewOut3Width=NewOut2Width;
					NewOut4Height=NewOut2Height;NewOut3Height=NewOut2Height;
					NewOut1FontSize=res.getInteger(R.integer.BIG_RIGHT_FONT_SIZE);
					NewOut4FontSize=NewOut2FontSize=res.getInteger(R.integer.BIG_LEFT_FONT_SIZE);
					NewOut3FontSize=NewOut2FontSize;
				}
				if(is2BIG)
				{
					// For Big 2, output 2 moves to the right; output 1 takes left row 0 and
					// outputs 3 and 4 take rows 1 and 2.
					Big=2;
					NewOut2X=res.getInteger(R.integer.BIG_RIGHT);
					NewOut2Y=res.getInteger(R.integer.BIG_RIGHT_TOP);
					NewOut2Width=res.getInteger(R.integer.BIG_RIGHT_WIDTH);
					NewOut2Height=res.getInteger(R.integer.BIG_RIGHT_HEIGHT);
					NewOut1X=res.getInteger(R.integer.BIG_LEFT);
					NewOut1Y=res.getInteger(R.integer.BIG_LEFT_TOP);
					NewOut1Width=res.getInteger(R.integer.BIG_LEFT_WIDTH);
					NewOut1Height=res.getInteger(R.integer.BIG_LEFT_HEIGHT);
					NewHeaderXOffset2=NewBigHeaderXOffset;
					NewUnitsXOffset2=NewUnitsOffset;
					NewUnitsXOffset4=NewUnitsLeftOffset;NewUnitsXOffset3=NewUnitsLeftOffset;NewUnitsXOffset1=NewUnitsLeftOffset;
					NewOut4X=NewOut1X;NewOut3X=NewOut1X;
					NewOut3Y=NewOut1Y+NewYLeftOffset;
					NewOut4Y=NewOut1Y+NewYLeftOffset*2;
					NewOut4Width=NewOut1Width;NewOut3Width=NewOut1Width;
					NewOut4Height=NewOut1Height;NewOut3Height=NewOut1Height;
					NewOut2FontSize=res.getInteger(R.integer.BIG_RIGHT_FONT_SIZE);
					NewOut4FontSize=NewOut1FontSize=res.getInteger(R.integer.BIG_LEFT_FONT_SIZE);
					NewOut3FontSize=NewOut1FontSize;				
				}
				if(is3BIG)
				{
					// For Big 3, output 3 moves to the right; outputs 1, 2 and 4 fill left rows 0,
					// 1 and 2.
					Big=3;
					NewOut3X=res.getInteger(R.integer.BIG_RIGHT);
					NewOut3Y=res.getInteger(R.integer.BIG_RIGHT_TOP);
					NewOut3Width=res.getInteger(R.integer.BIG_RIGHT_WIDTH);
					NewOut3Height=res.getInteger(R.integer.BIG_RIGHT_HEIGHT);
					NewOut1X=res.getInteger(R.integer.BIG_LEFT);
					NewOut1Y=res.getInteger(R.integer.BIG_LEFT_TOP);
					NewOut1Width=res.getInteger(R.integer.BIG_LEFT_WIDTH);
					NewOut1Height=res.getInteger(R.integer.BIG_LEFT_HEIGHT);
					NewHeaderXOffset3=NewBigHeaderXOffset;
					NewUnitsXOffset3=NewUnitsOffset;
					NewUnitsXOffset4=NewUnitsLeftOffset;NewUnitsXOffset2=NewUnitsLeftOffset;NewUnitsXOffset1=NewUnitsLeftOffset;
					NewOut4X=NewOut1X;NewOut2X=NewOut1X;
					NewOut2Y=NewOut1Y+NewYLeftOffset;
					NewOut4Y=NewOut1Y+NewYLeftOffset*2;
					NewOut4Width=NewOut1Width;NewOut2Width=NewOut1Width;
					NewOut4Height=NewOut1Height;NewOut2Height=NewOut1Height;
					NewOut3FontSize=res.getInteger(R.integer.BIG_RIGHT_FONT_SIZE);
					NewOut4FontSize=NewOut1FontSize=res.getInteger(R.integer.BIG_LEFT_FONT_SIZE);
					NewOut2FontSize=NewOut1FontSize;				
				}
				if(is4BIG)
				{
					// For Big 4, output 4 moves to the right; outputs 1, 2 and 3 fill left rows 0,
					// 1 and 2.
					Big=4;
					NewOut4X=res.getInteger(R.integer.BIG_RIGHT);
					NewOut4Y=res.getInteger(R.integer.BIG_RIGHT_TOP);
					NewOut4Width=res.getInteger(R.integer.BIG_RIGHT_WIDTH);
					NewOut4Height=res.getInteger(R.integer.BIG_RIGHT_HEIGHT);
					NewOut1X=res.getInteger(R.integer.BIG_LEFT);
					NewOut1Y=res.getInteger(R.integer.BIG_LEFT_TOP);
					NewOut1Width=res.getInteger(R.integer.BIG_LEFT_WIDTH);
					NewOut1Height=res.getInteger(R.integer.BIG_LEFT_HEIGHT);
					NewHeaderXOffset4=NewBigHeaderXOffset;
					NewUnitsXOffset4=NewUnitsOffset;
					NewUnitsXOffset3=NewUnitsLeftOffset;NewUnitsXOffset2=NewUnitsLeftOffset;NewUnitsXOffset1=NewUnitsLeftOffset;
					NewOut3X=NewOut1X;NewOut2X=NewOut1X;
					NewOut2Y=NewOut1Y+NewYLeftOffset;
					NewOut3Y=NewOut1Y+NewYLeftOffset*2;
					NewOut3Width=NewOut1Width;NewOut2Width=NewOut1Width;
					NewOut3Height=NewOut1Height;NewOut2Height=NewOut1Height;
					NewOut4FontSize=res.getInteger(R.integer.BIG_RIGHT_FONT_SIZE);
					NewOut3FontSize=NewOut1FontSize=res.getInteger(R.integer.BIG_LEFT_FONT_SIZE);
					NewOut2FontSize=NewOut1FontSize;				
				}
			}
		}

		// Headers sit NORMAL_HEADER_Y_OFFSET units above their field, shifted right only for the
		// big output; unit labels follow at their chosen offset from the header.
		final int NewHeader1X=NewOut1X+NewHeaderXOffset1,NewHeader1Y=NewOut1Y-NewHeaderYOffset;
		final int NewHeader2X=NewOut2X+NewHeaderXOffset2,NewHeader2Y=NewOut2Y-NewHeaderYOffset;
		final int NewHeader3X=NewOut3X+NewHeaderXOffset3,NewHeader3Y=NewOut3Y-NewHeaderYOffset;
		final int NewHeader4X=NewOut4X+NewHeaderXOffset4,NewHeader4Y=NewOut4Y-NewHeaderYOffset;
		
		NewOut1FontSize=newFontSize(NewOut1FontSize);
		NewOut2FontSize=newFontSize(NewOut2FontSize);
		NewOut3FontSize=newFontSize(NewOut3FontSize);
		NewOut4FontSize=newFontSize(NewOut4FontSize);	

		params1 = new RelativeLayout.LayoutParams(newX(NewOut1Width),newY(NewOut1Height));
		params1.setMargins(newX(NewOut1X), newY(NewOut1Y), 0, 0);
		paramsH1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsH1.setMargins(newX(NewHeader1X), newY(NewHeader1Y), 0, 0);
		out1Header.setLayoutParams(paramsH1);
		paramsU1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsU1.setMargins(newX(NewHeader1X+NewUnitsXOffset1), newY(NewHeader1Y), 0, 0);
		out1Units.setLayoutParams(paramsU1);
		
		params2 = new RelativeLayout.LayoutParams(newX(NewOut2Width),newY(NewOut2Height));
		params2.setMargins(newX(NewOut2X), newY(NewOut2Y), 0, 0);
		paramsH2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsH2.setMargins(newX(NewHeader2X), newY(NewHeader2Y), 0, 0);
		paramsU2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsU2.setMargins(newX(NewHeader2X+NewUnitsXOffset2), newY(NewHeader2Y), 0, 0);
		out2Units.setLayoutParams(paramsU2);
		out2Header.setLayoutParams(paramsH2);
		
		params3 = new RelativeLayout.LayoutParams(newX(NewOut3Width),newY(NewOut3Height));
		params3.setMargins(newX(NewOut3X), newY(NewOut3Y), 0, 0);
		paramsH3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsH3.setMargins(newX(NewHeader3X), newY(NewHeader3Y), 0, 0);
		out3Header.setLayoutParams(paramsH3);
		paramsU3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsU3.setMargins(newX(NewHeader3X+NewUnitsXOffset3), newY(NewHeader3Y), 0, 0);
		out3Units.setLayoutParams(paramsU3);

		params4 = new RelativeLayout.LayoutParams(newX(NewOut4Width),newY(NewOut4Height));
		params4.setMargins(newX(NewOut4X), newY(NewOut4Y), 0, 0);
		paramsH4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsH4.setMargins(newX(NewHeader4X), newY(NewHeader4Y), 0, 0);
		out4Header.setLayoutParams(paramsH4);
		paramsU4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsU4.setMargins(newX(NewHeader4X+NewUnitsXOffset4), newY(NewHeader4Y), 0, 0);
		out4Units.setLayoutParams(paramsU4);
	}
	
	/**
	 * disable and enable only switch isScrollable, which XScrollDetector reads on each scroll
	 * step.
	 */
	public void disable() {
		isScrollable = false;
	}

	public void enable() {
		isScrollable = true;
	}
	
	/**
	 * The scroll view intercepts a touch only when its own logic would and the gesture detector
	 * also reports the event handled. The listener reports that for scroll steps that move more
	 * sideways than up or down while scrolling is enabled, so other drags reach the children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
	    boolean result = super.onInterceptTouchEvent(motionEvent);               
	    if (! gestureDetector.onTouchEvent(motionEvent)) {
	        result = false;
	    }
	    return result;
	}
	
   /**
    * Reports a scroll step as handled when scrolling is enabled and its horizontal distance
    * exceeds its vertical distance; for example dx 12 and dy 5 returns true, dx 3 and dy 9 returns
    * false.
    */
   class XScrollDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			try {
				if(isScrollable && Math.abs(distanceX) > Math.abs(distanceY)) {
					return true;
				}
			} catch (Exception e) {
			}
			return false;
		}
    }
	
	/**
	 * Configures the map once the fragment delivers it and only then stores it in googleMap, so
	 * the drawing methods never see a half-configured map.
	 */
	@Override
	public void onMapReady(GoogleMap map)
	{
		// The location layer may only be touched with fine-location permission, so it is switched
		// off only when permission is granted; the boat is drawn by positionUpdate's marker
		// instead.
		if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) ==
				PackageManager.PERMISSION_GRANTED) {
			map.setMyLocationEnabled(false);
		}
		// Zoom buttons, rotation and tilt are disabled so the map stays north-up and flat under
		// the flat boat marker and the screen-aligned arrows.
		map.getUiSettings().setZoomControlsEnabled(false);
		map.getUiSettings().setRotateGesturesEnabled(false);
		map.getUiSettings().setTiltGesturesEnabled(false);
		// Starts at zoom 13, the same level zoomAll uses when markers are close together.
		map.animateCamera(CameraUpdateFactory.zoomTo(13));
		// Same map type rule as setDisplayColor: type 1 gives satellite, anything else the normal
		// map.
		if(bigListener.mapType() == 1)
			map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		else
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		hasMap = true;
		googleMap = map;
	}
}
