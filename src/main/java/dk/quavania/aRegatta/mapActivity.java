/*
 * Shows either a single position or a stored track on a Google map, and then runs a race analysis
 * on that track. The launching intent's action selects the mode. onCreate builds the views and,
 * when Play Services, OpenGL ES 2.0 and a location permission are all present, requests the map.
 * onMapReady then reads the intent extras, draws pins or the track polyline, frames the camera,
 * applies a colour theme and wires every button and list listener. The stats button runs
 * analyzeData, which fills dataArray and legArray; splitIntoTacks and splitIntoManeuvers then add
 * tacks and maneuvers to each leg, and the leg list, tack list and maneuver panel display these
 * through the selected indices. Panels are shown and hidden by moving their margins within a
 * 480x295 design layout that is scaled to the measured layout size.
 */
package dk.quavania.aRegatta;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Receives the map through onMapReady. Long presses reach onMapLongClick only when the intent asks
 * for a dropped pin, because the listener is registered just in that case.
 */
public class mapActivity extends FragmentActivity  implements
          GoogleMap.OnMapLongClickListener, OnMapReadyCallback{

	public static final int ACTIVITY_MAP_ROUTE = 31;
	/**
	 * onMapReady treats an intent whose action is ACTIVITY_TRACK_ON_MAP as track mode; any other
	 * action gives the single-point mode.
	 */
	public static final String ACTIVITY_LOCATION_MAP = "dk.quavania.iRegatta.location.on.map";
	public static final String ACTIVITY_TRACK_ON_MAP = "dk.quavania.iRegatta.track.on.map";
	
	private GoogleMap googleMap;
    private Marker waypointMarker;
    private SupportMapFragment fm;
    RelativeLayout layout_2;
    private boolean dragPin = false;
	/**
	 * Static, so the values are shared by every instance. The long-press and marker-drag listeners
	 * write them, and the set button reads them when it builds the result.
	 */
	private static double dropLat=0, dropLon=0, dragLat=0, dragLon=0;
	private LatLng wp,gp;
	private Track trk = null;
	ArrayList<TrackPoint> trackPoints = null;
	/**
	 * lat/lon can be set through putLatLong, but onMapReady overwrites them from the intent in
	 * point mode. wpLat/wpLon also serve as scratch values for the two start-line ends.
	 */
	private static double lat, lon, wpLat, wpLon;
    private boolean hasMap = true;
    private boolean showWaypoint, showStartline, showSatelite, prefAnalysisUpgrade = false;
    int prefSpeedUnit, WaypointFormat;
    /**
     * Stays 0 until onMapReady reads prefSpeedUnit. Until then every speed that reReadTackAdapter
     * scales by it shows as 0.
     */
    private float speedFactor = 0;
    private boolean isTrack, dropPin = false;
    Context context;
    ImageButton cancel_button, export_button, stats_button, set_button, facebook_button;
    private Polyline polylineLeg = null;
    private Polyline polylineTack = null;
    /**
     * -1 means nothing is selected. selectedTack and selectedManeuver index the tack and maneuver
     * lists of legArray.get(selectedLeg), and the tack-list handler derives both from a row
     * position divided by 2.
     */
    int selectedLeg = -1, selectedTack = -1, selectedManeuver = -1;
    ListView leglist, tacklist;
    int displayColor;
    maneuverViewHolder maneuverHolder;
    private LatLng port, starboard;
    long startTime, startDelay;
    
    String TAG = "mapActivity";

    int trackId, numberTrackPoints;
    /**
     * Filled by the first global layout pass after the map is ready. Until then newX and newY
     * return 0.
     */
    int globWidth, globHeight;
    LatLng [] routePoints;
    boolean routeIsDisplayed = false;
	routeSegmentOverlay route;
	int[] routeGrade;
	
	/**
	 * dataArray holds the copied track samples, with timestamps in seconds. After an analysis,
	 * legArray holds the legs in order: an optional start pseudo-leg (first == -1), the real legs,
	 * and a closing pseudo-leg (first == -2).
	 */
	ArrayList<LogData> dataArray = null;
	ArrayList<RaceLeg> legArray = null;
	ArrayAdapter<RaceLeg> legAdapter;
	ArrayAdapter<RaceTack> tackAdapter;
	float trackDistance = 0;
	float trackMaxSpeed = 0;
	double trackTime = 0;
	/**
	 * foundStart and the start-line ends are reset by the stats button before each analysis and
	 * then set again when analyzeData meets a start record.
	 */
	boolean foundStart;
	float startLat1, startLon1, startLat2, startLon2, startDtl;
	
	
	/**
	 * Keeps direct references to the views of the inflated maneuver panel, so drawManeuver and the
	 * theme code can update them without repeated lookups.
	 */
	static class maneuverViewHolder {
		public RelativeLayout layout;  
		public View view;
		public TextView maneuverView;
		public maneuverWidget maneuverSketch;
		public TextView twd1Header;
		public TextView twd1;
		public TextView twd2Header;
		public TextView twd2;		
		public TextView secs1;
		public TextView secs2;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.map);
        
       	// hasMap stays false unless every check below succeeds and the map is requested.
       	hasMap = false;
       	
       	layout_2 = (RelativeLayout) findViewById(R.id.maplayout);
       	cancel_button = (ImageButton) findViewById(R.id.cancel_button);
       	export_button = (ImageButton) findViewById(R.id.export_button);
       	stats_button = (ImageButton) findViewById(R.id.stats_button);
       	set_button = (ImageButton) findViewById(R.id.set_button);
       	facebook_button = (ImageButton) findViewById(R.id.facebook_button);
       	
       	leglist = (ListView) findViewById(R.id.leglist);
       	tacklist = (ListView) findViewById(R.id.tacklist);
        

       	// The maneuver panel is inflated with no parent and attached to layout_2 by hand.
       	// setPageSize later places it at design x 480, outside the visible design width, until
       	// animateManeuverIn moves it in.
       	maneuverHolder = new maneuverViewHolder();
       	LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       	maneuverHolder.view = inflater.inflate(R.layout.maneuver, null); 
       	maneuverHolder.layout = (RelativeLayout) maneuverHolder.view.findViewById(R.id.maneuverlayout);   
       	maneuverHolder.maneuverView = (TextView) maneuverHolder.view.findViewById(R.id.maneuverView);
       	maneuverHolder.maneuverSketch = (maneuverWidget) maneuverHolder.view.findViewById(R.id.manuverWdg);
       	maneuverHolder.twd1Header = (TextView) maneuverHolder.view.findViewById(R.id.twd1Header);
       	maneuverHolder.twd1 = (TextView) maneuverHolder.view.findViewById(R.id.twd1);
       	maneuverHolder.twd2Header = (TextView) maneuverHolder.view.findViewById(R.id.twd2Header);
       	maneuverHolder.twd2 = (TextView) maneuverHolder.view.findViewById(R.id.twd2);
       	maneuverHolder.secs1 = (TextView) maneuverHolder.view.findViewById(R.id.sec1);
       	maneuverHolder.secs2 = (TextView) maneuverHolder.view.findViewById(R.id.sec2);
       	layout_2.addView(maneuverHolder.view);
       	
       	// Click on manuever
       	maneuverHolder.maneuverView.setOnClickListener(new View.OnClickListener() {
    		// Tapping the maneuver text closes the panel and brings the leg and tack lists back,
    		// leaving the selection indices unchanged.
    		public void onClick(View v) {
    			animateManeuverOut();
    			animateLegListIn();
    			animateTackListIn();
    		}
    	});
       	
       	
       	facebook_button.setVisibility(View.INVISIBLE);
       	
        // Getting Google Play availability status
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        // If Play Services are missing, only a toast is shown. getMapAsync is never called, so
        // onMapReady does not run and the buttons get no listeners.
        int status = googleApiAvailability.isGooglePlayServicesAvailable(getBaseContext());        
        if(status!=ConnectionResult.SUCCESS){ // Google Play Services are not available
        	Toast.makeText(this, "in mapActivity - Unable to get Google Play Services!", Toast.LENGTH_LONG).show();
        } else { // Google Play Services are available
        	// The map is only requested when fine or coarse location is granted, as onMapReady
        	// asks. Otherwise onMapReady never runs and none of the listeners or styling set there are applied.
        	if (detectOpenGLES20()){
        		// Check permission for location
        		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        				|| ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
	                // getMapAsync delivers the map later through onMapReady. All further setup
	                // waits for that callback.
	                fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mv);
	                fm.getMapAsync(this);
	                hasMap = true;

        		} 
        	} else {
                Toast.makeText(this, "Your device doesn't support OpenGL ES 2.0, which is required by Google maps.", 
                		Toast.LENGTH_LONG).show();
            }
        }
    }
    
    /**
     * reqGlEsVersion keeps the major version in the upper 16 bits and the minor version in the
     * lower 16. 0x20000 is therefore version 2.0; a device reporting 3.0 (0x30000) passes, and one
     * reporting 1.1 (0x10001) fails.
     */
    private boolean detectOpenGLES20() {
        ActivityManager am =
            (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        return (info.reqGlEsVersion >= 0x20000);
    }    

    /**
     * Static setter for the shared position. In point mode onMapReady replaces these values with
     * the intent's latitude and longitude.
     */
    public static void putLatLong(double latitude, double longitude) {
        lat = latitude;
        lon = longitude;
    }
    
    /* scale coordinates of the 480x295 design layout to the actual view size */
    private int newX (int oldX) {
   		// Multiplies before dividing so integer truncation loses as little as possible. With
   		// globWidth 1920, newX(45) = 1920*45/480 = 180.
   		return (globWidth * oldX / 480);
    }
    private int newY (int oldY) {
   		// Example: with globHeight 1180, newY(205) = 1180*205/295 = 820.
   		return (globHeight * oldY / 295);
    }


    /**
     * dipScale is the pixel count of 100 dp, so oldFontSize*100/dipScale turns the design size
     * into screen-density units before the height is scaled. Example: at density 2, dipScale is
     * 200, newFontSize(18) gives 18*100/200 = 9, and with height 1180 newY(9) = 36. Callers pass
     * the result to setTextSize in DIP units.
     */
    public int newFontSize(int oldFontSize) {
		int dipScale = (int) (1 * (TypedValue.applyDimension(
			    TypedValue.COMPLEX_UNIT_DIP, 100,
			    getApplicationContext().getResources().getDisplayMetrics())));
		return (newY(oldFontSize * 100 / dipScale));
    }
    
    /**
     * The parameters shadow the fields of the same name and carry the same measured values. A left
     * margin of newX(480) puts a panel at the right edge of the design width, which is the "out"
     * position that the animate*Out methods restore.
     */
    private void setPageSize(int globWidth, int globHeight) {
    	RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(newX(45), newY(45));
    	params1.setMargins(20, newY(205), 0, 0);
    	cancel_button.setLayoutParams(params1);

    	RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(newX(45), newY(45));
    	params2.setMargins(20, newY(155), 0, 0);
    	export_button.setLayoutParams(params2);

    	RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(newX(45), newY(45));
    	// Right-aligns the button 20 px from the layout edge. With width 1920: 1920 - 20 - 180 =
    	// 1720. The set button below uses the same spot, and onMapReady hides whichever of the two
    	// the mode does not use.
    	params3.setMargins (globWidth - 20 - newX(45), newY(205), 0, 0);
    	stats_button.setLayoutParams(params3);
    	
    	RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(newX(300), newY(260));
    	params4.setMargins (newX(480), newY(20), 0, 0);
    	leglist.setLayoutParams(params4);
    	
    	RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(newX(280), newY(280));
    	params5.setMargins (newX(480), newY(10), 0, 0);
    	tacklist.setLayoutParams(params5);

    	RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(newX(440), newY(260));
    	params6.setMargins (newX(480), newY(20), 0, 0);
    	maneuverHolder.view.setLayoutParams(params6);

    	RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(newX(440), newY(260));
    	params8.setMargins (newX(0), newY(0), 0, 0);
    	maneuverHolder.maneuverView.setLayoutParams(params8);
    	maneuverHolder.maneuverView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(18));
    	
    	RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(newX(240), newY(240));
    	params7.setMargins (newX(100), newY(20), 0, 0);
    	maneuverHolder.maneuverSketch.setLayoutParams(params7);    	
    	
    	RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(newX(80), newY(22));
    	params9.setMargins (newX(10), newY(15), 0, 0);
    	maneuverHolder.twd1Header.setLayoutParams(params9);
    	maneuverHolder.twd1Header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(18));

    	RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(newX(80), newY(22));
    	params10.setMargins (newX(10), newY(40), 0, 0);
    	maneuverHolder.twd1.setLayoutParams(params10);
    	maneuverHolder.twd1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(18));

    	RelativeLayout.LayoutParams params11 = new RelativeLayout.LayoutParams(newX(80), newY(22));
    	params11.setMargins (newX(10), newY(198), 0, 0);
    	maneuverHolder.twd2Header.setLayoutParams(params11);
    	maneuverHolder.twd2Header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(18));

    	RelativeLayout.LayoutParams params12 = new RelativeLayout.LayoutParams(newX(80), newY(22));
    	params12.setMargins (newX(10), newY(223), 0, 0);
    	maneuverHolder.twd2.setLayoutParams(params12);
    	maneuverHolder.twd2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(18));
    	
    	RelativeLayout.LayoutParams params13 = new RelativeLayout.LayoutParams(newX(80), newY(22));
    	params13.setMargins (newX(350), newY(15), 0, 0);
    	maneuverHolder.secs1.setLayoutParams(params13);
    	maneuverHolder.secs1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(18));
    	
    	RelativeLayout.LayoutParams params14 = new RelativeLayout.LayoutParams(newX(80), newY(22));
    	params14.setMargins (newX(350), newY(223), 0, 0);
    	maneuverHolder.secs2.setLayoutParams(params14);
    	maneuverHolder.secs2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(18));
    	
    	RelativeLayout.LayoutParams params15 = new RelativeLayout.LayoutParams(newX(45), newY(45));
    	params15.setMargins(20, newY(105), 0, 0);
    	facebook_button.setLayoutParams(params15);

    	RelativeLayout.LayoutParams params16 = new RelativeLayout.LayoutParams(newX(45), newY(45));
    	params16.setMargins (globWidth - 20 - newX(45), newY(205), 0, 0);
    	set_button.setLayoutParams(params16);

    }

    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }    
    @Override
    public void onResume() {
        super.onResume();
    }    


	/**
	 * Draws the view into a new ARGB bitmap of the view's current size. The view must already be
	 * laid out, because Bitmap.createBitmap rejects a zero width or height.
	 */
	public Bitmap screenShot(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	/**
	 * Captures the whole window through the decor view's drawing cache and crops off the status
	 * bar, whose height is the top of the visible display frame.
	 */
	public static Bitmap takeScreenshot(Activity activity) {
		View v = activity.getWindow().getDecorView();
		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache();
		Bitmap bmp = v.getDrawingCache();
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();

		// Cuts the rows below the status bar out of the cached bitmap before the cache is
		// destroyed. Example: a 1080x1920 display with frame.top 72 gives a 1080x1848 image.
		Bitmap bmp2 = Bitmap.createBitmap(bmp, 0, statusBarHeight, width, height - statusBarHeight);
		v.destroyDrawingCache();
		return bmp2;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
        super.onActivityResult(requestCode, resultCode, data);
    }
    

	@Override
	public void onMapReady(GoogleMap googleMap) {
        // The bounds start at opposite extremes so that the first point included sets both min and
        // max. If no point is included (track mode with trackId 0), maxLat + minLat is 0, so the
        // camera centres on 0,0, and the negative spans select the fixed zoom.
        double maxLat = -Double.MAX_VALUE;
        double minLat = Double.MAX_VALUE;
	    double maxLon = -Double.MAX_VALUE;
	    double minLon = Double.MAX_VALUE;

	    final Intent myIntent = getIntent();

	    // Stores the map for the listeners and helper methods. Inside this method the parameter
	    // shadows the field, so the code here uses the parameter directly.
	    this.googleMap = googleMap;

	    // Check permission for location
		if ( ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    		 || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ){

			// Hides the platform's own location dot; the current position is drawn as a pin
			// instead.
			googleMap.setMyLocationEnabled(false);
		   
			// showSatelite and dropPin are read from the intent before they are tested.
			showSatelite = myIntent.getIntExtra("showSatelite", 0) == 1;
			dropPin = myIntent.getIntExtra("dropPin", 0) == 1;
			if (showSatelite)
				googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			else
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			
			// Long presses move the waypoint only when the caller asked for a dropped pin.
			if (dropPin)
				googleMap.setOnMapLongClickListener(this);

			// getAction must be non-null here, because it is dereferenced directly.
			if (myIntent.getAction().equals(ACTIVITY_TRACK_ON_MAP))
				isTrack = true;
			else 
				isTrack = false;
					
			WaypointFormat = myIntent.getIntExtra("waypointFormat", 0);

			if (myIntent.getIntExtra("showWaypoint", 0) == 1)
				showWaypoint = true;
			else
				showWaypoint = false;

			if (myIntent.getIntExtra("showStartline", 0) == 1)
				showStartline = true;
			else
				showStartline = false;

			if (myIntent.getIntExtra("prefAnalysisUpgrade", 0) == 1)
				prefAnalysisUpgrade = true;
			else
				prefAnalysisUpgrade = false;

						
    		// Themes 0 to 2 are handled by the switch further down. Any other value leaves the
    		// layout's own resources in place.
    		displayColor = myIntent.getIntExtra("displayColor", 0);
    	
			prefSpeedUnit = myIntent.getIntExtra("prefSpeedUnit", 0);
    		// Stored speeds are m/s and are multiplied by speedFactor for display. A unit outside
    		// 0..3 leaves the factor at 0.
    		switch ( prefSpeedUnit) {
			case 0:		// Knots
				speedFactor = 1.943844F;	// factor from m/s to Knots
				break;
			case 1:		// m/s
				speedFactor = 1;
				break;
			case 2:		// kph
				speedFactor = 3.6F;	// factor from m/s to Kmh
				break;
			case 3:		// mph
				speedFactor = 2.236936F;
				break;
			}
			
			// A single point has nothing to export or analyse, so those buttons are hidden; the
			// export button is also made non-clickable.
			if (isTrack == false) {
	    		// Not a track but a single point
				export_button.setVisibility(View.INVISIBLE);
				export_button.setClickable(false);
				facebook_button.setVisibility(View.INVISIBLE);
				facebook_button.setClickable(false);
				stats_button.setVisibility(View.INVISIBLE);
	    	}
			// Without dropPin the set button starts hidden. Ending a waypoint drag shows it again.
			if (dropPin == false)
				set_button.setVisibility(View.INVISIBLE);
			

			if (isTrack == false) {
		        // getFloatExtra returns 0 when the extra is missing, so a missing position plots
		        // at 0,0 and pulls the bounds toward it.
		        lat = myIntent.getFloatExtra("latitude", 0);
				lon = myIntent.getFloatExtra("longitude", 0);
		        if (showWaypoint) {
		        	wpLat = myIntent.getFloatExtra("wpLatitude", 0);
		        	wpLon = myIntent.getFloatExtra("wpLongitude", 0);
			        
		        	maxLat = Math.max(wpLat, maxLat);
				    minLat = Math.min(wpLat, minLat);
				    maxLon = Math.max(wpLon, maxLon);
				    minLon = Math.min(wpLon, minLon);
				    
				    wp = new LatLng(wpLat, wpLon);
				    // The waypoint pin is draggable and has zIndex 3, so it is drawn above the
				    // current-location pin (zIndex 1).
				    waypointMarker = googleMap.addMarker(new MarkerOptions()
		            .position(wp)
		            .title("Next Waypoint")
		            .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_green))
		            .draggable(true)
		            .zIndex(3));
					
					// Set Listners
			    	googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
			    		@Override
			    		public void onMarkerDragStart(Marker arg0) {
			    		}
			    		@Override
			    		public void onMarkerDragEnd(Marker arg0) {
			    			googleMap.animateCamera(CameraUpdateFactory.newLatLng(arg0.getPosition()));
			    			dragLat = arg0.getPosition().latitude;
			    			dragLon = arg0.getPosition().longitude;
			    			dragPin = true;
			    			set_button.setVisibility(View.VISIBLE);
			    		}
			    		@Override
			    		public void onMarkerDrag(Marker arg0) {
			    		}
			    				
					});

		        } 
		        if (showStartline) {
		        	// The port end is read first into wpLat/wpLon and then copied into port before
		        	// those fields are reused for the starboard end.
		        	wpLat = myIntent.getFloatExtra("portLatitude", 0);
		        	wpLon = myIntent.getFloatExtra("portLongitude", 0);
        
		        	maxLat = Math.max(wpLat, maxLat);
				    minLat = Math.min(wpLat, minLat);
				    maxLon = Math.max(wpLon, maxLon);
				    minLon = Math.min(wpLon, minLon);
				    
				    port = new LatLng(wpLat, wpLon);

		        	wpLat = myIntent.getFloatExtra("starboardLatitude", 0);
		        	wpLon =  myIntent.getFloatExtra("starboardLongitude", 0);
        
		        	maxLat = Math.max(wpLat, maxLat);
				    minLat = Math.min(wpLat, minLat);
				    maxLon = Math.max(wpLon, maxLon);
				    minLon = Math.min(wpLon, minLon);
				    
                    starboard = new LatLng(wpLat, wpLon);
                    
                    if (googleMap != null) {
					    googleMap.addMarker(new MarkerOptions()
			            .position(port)
			            .title("Port startline")
			            .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_red))
			            .zIndex(2));
					    googleMap.addMarker(new MarkerOptions()
			            .position(starboard)
			            .title("Starboard startline")
			            .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_red))
			            .zIndex(3));
                    }
		        } 
		        
			    // The current position always joins the bounds in point mode, so the camera frames
			    // it together with any waypoint or start line.
			    gp = new LatLng(lat, lon);
			    
	        	maxLat = Math.max(lat, maxLat);
			    minLat = Math.min(lat, minLat);
			    maxLon = Math.max(lon, maxLon);
			    minLon = Math.min(lon, minLon);
			    
			    if (googleMap != null) {
				    googleMap.addMarker(new MarkerOptions()
			        .position(gp)
			        .title("Current location")
			        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_purpal))
			        .zIndex(1));
			    }
			    
		        
			} else {  

				
					// The default 0 means no track is loaded. No polyline is drawn and the bounds
					// stay at their initial extremes.
					trackId = myIntent.getIntExtra("trackId", 0); 
			    	if (trackId > 0) {
			    		trackDistance = 0;
			    		trackMaxSpeed = 0;
			    		trackTime = 0;
			    		// open track db
						dataHelper dh = new dataHelper(getBaseContext());
						// get track info
						trk = dh.getTrack(trackId);
						// get track points
						trackPoints = dh.getTrackPoints(trackId);
				    	dh.close();	
	
				    	// The loop count comes from trk.trackPoints rather than the list size, so
				    	// trackPoints must hold at least that many entries.
				    	numberTrackPoints = (int) trk.trackPoints;
				    	double tmplat, tmplon;
				    	PolylineOptions rectOptions = new PolylineOptions();
				    	rectOptions.color(Color.BLUE);
				    	rectOptions.width(2);
				    	// duration of the track in seconds
				    	if (numberTrackPoints > 1)
				    		trackTime = (trackPoints.get(numberTrackPoints - 1).timestamp - trackPoints.get(0).timestamp) / 1000.0;
				        for (int i = 0; i< numberTrackPoints; i++) {
			                tmplat = trackPoints.get(i).latitude;
			                tmplon = trackPoints.get(i).longitude;
			                // Each segment is converted from radians-based calcDistance and
			                // divided by 1852, the metres in a nautical mile, so trackDistance
			                // accumulates nautical miles.
			                if (i>0) 
			                	trackDistance += (LogLat.calcDistance(Math.toRadians(trackPoints.get(i-1).latitude), 
			                			Math.toRadians(trackPoints.get(i-1).longitude),
			                			Math.toRadians(tmplat), Math.toRadians(tmplon)))/1852;
			                // trackMaxSpeed keeps the stored speed unit; speedFactor is not
			                // applied here.
			                if (trackPoints.get(i).speed > trackMaxSpeed) 
			                	trackMaxSpeed = (float) trackPoints.get(i).speed;
			                
			    		    rectOptions.add(new LatLng(tmplat, tmplon));
			    		    
			    		    maxLat = Math.max(tmplat, maxLat);
						    minLat = Math.min(tmplat, minLat);
						    maxLon = Math.max(tmplon, maxLon);
						    minLon = Math.min(tmplon, minLon);
	                    }
		    		    if (googleMap != null) {
		                    googleMap.addPolyline(rectOptions);
		    		    }  
			    	}				
			}
			
			if (googleMap != null) {
				// Centres on the midpoint of the bounding box. For latitudes 55.0 to 55.2, the
				// centre latitude is 55.1.
				googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng((maxLat + minLat)/2, (maxLon + minLon)/2)));
			}
		
			// A span under 0.5 degrees on both axes gets fixed zoom 15. Example: a track spanning
			// 0.3 by 0.4 degrees zooms to 15, while one spanning 0.8 degrees of latitude is fitted
			// to its bounds with 50 px padding.
			if (((maxLat - minLat < 0.5) && (maxLon - minLon) < 0.5)) {
				if (googleMap != null) {
					googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
				}
			} else {
			    // The two opposite corners are enough to define the whole rectangle.
			    LatLngBounds.Builder bc = new LatLngBounds.Builder();
			    bc.include(new LatLng(maxLat, maxLon));
			    bc.include(new LatLng(minLat, minLon));
			    // newLatLngBounds throws IllegalStateException when the map view has no size yet.
			    // The catch waits for the map fragment's next layout pass and retries once there,
			    // removing the listener first so it runs only once.
			    try {
	                
			    	googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), 50));
			    	
			    } catch (IllegalStateException e) {
			    	    // layout not yet initialized
		                SupportMapFragment mf = (SupportMapFragment)getSupportFragmentManager()  
		                        .findFragmentById(R.id.mv);  
		                final View mapView = mf.getView();  
		                if (mapView.getViewTreeObserver().isAlive()) {  
		                    mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
		  
		                        @Override  
		                        public void onGlobalLayout() {  
		                            mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);  
			    			       	googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), 50));
		                        }  
		                    });  
	                }
			    }
			}
			
		    // Set display layout attributes
			maneuverHolder.maneuverSketch.setDisplayColor(displayColor);
			// Each theme sets the button backgrounds and icons, the list backgrounds and cache
			// hints, and the maneuver panel colours.
			switch ( displayColor ) {
			case 0:		// iRegatta blue/white
				cancel_button.setBackgroundResource(R.drawable.img_button);
				export_button.setBackgroundResource(R.drawable.img_button);
				stats_button.setBackgroundResource(R.drawable.img_button);
				set_button.setBackgroundResource(R.drawable.img_button);
				facebook_button.setBackgroundResource(R.drawable.img_button);

				leglist.setBackgroundResource(R.drawable.roundcorners);
				leglist.setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundColor));
				leglist.setCacheColorHint(ContextCompat.getColor(context, R.color.backgroundColor));
				tacklist.setBackgroundResource(R.drawable.roundcorners);
				tacklist.setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundColor));
				tacklist.setCacheColorHint(ContextCompat.getColor(context, R.color.backgroundColor));
				
				maneuverHolder.maneuverView.setBackgroundResource(R.drawable.roundcorners);
				maneuverHolder.maneuverView.setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundColor));
				maneuverHolder.maneuverView.setTextColor(ContextCompat.getColor(context, R.color.headerColor));
				maneuverHolder.twd1Header.setTextColor(ContextCompat.getColor(context, R.color.headerColor));
				maneuverHolder.twd1.setTextColor(ContextCompat.getColor(context, R.color.outColor));
				maneuverHolder.twd2Header.setTextColor(ContextCompat.getColor(context, R.color.headerColor));
				maneuverHolder.twd2.setTextColor(ContextCompat.getColor(context, R.color.outColor));
				maneuverHolder.secs1.setTextColor(ContextCompat.getColor(context, R.color.outColor));
				maneuverHolder.secs2.setTextColor(ContextCompat.getColor(context, R.color.outColor));
				maneuverHolder.maneuverSketch.setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundColor));
				
				cancel_button.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.back));
				export_button.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.exportbutton));
				stats_button.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.stats));
				set_button.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.set_down));
				facebook_button.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.facebook));
				break;
			case 1:		// Black/white
				cancel_button.setBackgroundResource(R.drawable.img_button_white);
				export_button.setBackgroundResource(R.drawable.img_button_white);
				stats_button.setBackgroundResource(R.drawable.img_button_white);
				set_button.setBackgroundResource(R.drawable.img_button_white);
				facebook_button.setBackgroundResource(R.drawable.img_button_white);

				leglist.setBackgroundResource(R.drawable.roundcorners_white);
				leglist.setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundColorBlack));
				leglist.setCacheColorHint(ContextCompat.getColor(context, R.color.backgroundColorBlack));
				tacklist.setBackgroundResource(R.drawable.roundcorners_white);
				tacklist.setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundColorBlack));
				tacklist.setCacheColorHint(ContextCompat.getColor(context, R.color.backgroundColorBlack));
				
				maneuverHolder.maneuverView.setBackgroundResource(R.drawable.roundcorners_white);
				maneuverHolder.maneuverView.setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundColorBlack));
				maneuverHolder.maneuverView.setTextColor(ContextCompat.getColor(context, R.color.headerColorBlack));
				maneuverHolder.twd1Header.setTextColor(ContextCompat.getColor(context, R.color.headerColorBlack));
				maneuverHolder.twd1.setTextColor(ContextCompat.getColor(context, R.color.outColorBlack));
				maneuverHolder.twd2Header.setTextColor(ContextCompat.getColor(context, R.color.headerColorBlack));
				maneuverHolder.twd2.setTextColor(ContextCompat.getColor(context, R.color.outColorBlack));
				maneuverHolder.secs1.setTextColor(ContextCompat.getColor(context, R.color.outColorBlack));
				maneuverHolder.secs2.setTextColor(ContextCompat.getColor(context, R.color.outColorBlack));
				maneuverHolder.maneuverSketch.setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundColorBlack));

				cancel_button.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.back_white));
				export_button.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.exportbutton_white));
				stats_button.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.stats_white));
				set_button.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.set_down_white));
				facebook_button.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.facebook_white));
				break;
			case 2:		// Night
				cancel_button.setBackgroundResource(R.drawable.img_button_night);
				export_button.setBackgroundResource(R.drawable.img_button_night);
				stats_button.setBackgroundResource(R.drawable.img_button_night);
				set_button.setBackgroundResource(R.drawable.img_button_night);
				facebook_button.setBackgroundResource(R.drawable.img_button_night);

				leglist.setBackgroundResource(R.drawable.roundcorners);
				leglist.setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundColorNight));
				leglist.setCacheColorHint(ContextCompat.getColor(context, R.color.backgroundColorNight));
				tacklist.setBackgroundResource(R.drawable.roundcorners_white);
				tacklist.setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundColorNight));
				tacklist.setCacheColorHint(ContextCompat.getColor(context, R.color.backgroundColorNight));
				
				maneuverHolder.maneuverView.setBackgroundResource(R.drawable.roundcorners);
				maneuverHolder.maneuverView.setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundColorNight));
				maneuverHolder.maneuverView.setTextColor(ContextCompat.getColor(context, R.color.headerColorNight));
				maneuverHolder.twd1Header.setTextColor(ContextCompat.getColor(context, R.color.headerColorNight));
				maneuverHolder.twd1.setTextColor(ContextCompat.getColor(context, R.color.outColorNight));
				maneuverHolder.twd2Header.setTextColor(ContextCompat.getColor(context, R.color.headerColorNight));
				maneuverHolder.twd2.setTextColor(ContextCompat.getColor(context, R.color.outColorNight));
				maneuverHolder.secs1.setTextColor(ContextCompat.getColor(context, R.color.outColorNight));
				maneuverHolder.secs2.setTextColor(ContextCompat.getColor(context, R.color.outColorNight));
				maneuverHolder.maneuverSketch.setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundColorNight));

				cancel_button.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.back_night));
				export_button.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.exportbutton_night));
				stats_button.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.stats_night));
				set_button.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.set_down_night));
				facebook_button.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.facebook_night));
				break;
			}

	    	// The adapter is built from legArray in order, so the row position equals the legArray
	    	// index. The last row is the closing pseudo-leg and works as a back button: it closes
	    	// every panel, clears the selection, shows the stats button again and removes the
	    	// highlight lines.
	    	leglist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            	if (position + 1 == ((BaseAdapter) leglist.getAdapter()).getCount()) {
	            		// This is last row, make clear and go back ...
	            		animateManeuverOut();
	        			animateTackListOut();
	            		animateLegListOut();
	        			stats_button.setVisibility(View.VISIBLE);
	        			selectedLeg = -1;
	        			selectedTack = -1;
	        			selectedManeuver = -1;
						showCurrentLeg();
						showCurrentTack();	            		
	            	} else if ((position > 0) || !foundStart) {
	            		// The tack adapter is rebuilt for the new leg before the lists move in.
	            		// The highlight is then redrawn for the whole leg, with no tack selected.
	            		reReadTackAdapter(position);
	            		animateLegListIn();
	        			animateTackListIn();
	        			animateManeuverOut();
	        			selectedLeg = position;
	        			selectedTack = -1;
	        			selectedManeuver = -1;
						showCurrentLeg();
						showCurrentTack();
	            	}
	            }
	        });

	    	// Rows alternate between tacks and maneuvers: even position 2k is tack k, and odd
	    	// position 2k+1 is the maneuver after tack k. The final odd row is the placeholder
	    	// that reReadTackAdapter adds after the last tack. Example: 3 tacks give 6 rows, where
	    	// 0, 2 and 4 are tacks, 1 and 3 are maneuvers, and 5 goes back.
	    	tacklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            	if (position + 1 == ((BaseAdapter) tacklist.getAdapter()).getCount()) {
	            		// This is last row, go back ...
	            		animateManeuverOut();
	            		animateTackListOut();
	            		animateLegListIn();
	        			selectedLeg = -1;
	        			selectedTack = -1;
	        			selectedManeuver = -1;
						showCurrentLeg();
						showCurrentTack();	            		
	            	}else if ((position % 2) == 1) {
	            		// This is maneuvers
	        			selectedTack = -1;
	            		// Integer division maps row 3 to maneuver 1, which is maneuverArray index
	            		// 1, the boundary between tacks 1 and 2. selectedTack is cleared so
	            		// showCurrentTack removes the yellow line.
	            		selectedManeuver = position / 2 ;
	                    drawManeuver();
	            		showCurrentTack();
	            		animateTackListOut();
	            		animateLegListOut();
	            		animateManeuverIn();
	            	} else {
	        			selectedManeuver = -1;
	        			// Row 4 gives tack 2.
	        			selectedTack = position / 2;
						showCurrentTack();
	            	}
	            }
	        });

	        // The layout is designed for landscape only, and the screen is kept on while the map
	        // is open.
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	        // Measures layout_2 on its first layout pass and positions every control through
	        // setPageSize. The listener removes itself, so later layouts keep the first measured
	        // size.
	        ViewTreeObserver vto = layout_2.getViewTreeObserver();
	        if( vto != null) {
	        	vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	        		@Override
	        		public void onGlobalLayout() {
	        			globHeight = layout_2.getHeight();
	        			globWidth = layout_2.getWidth();
	        			setPageSize(globWidth, globHeight);
	        			
	        			ViewTreeObserver obs = layout_2.getViewTreeObserver();
	        			obs.removeGlobalOnLayoutListener(this);
	        		}
	        	});      
	        }
	        
			// Setup click events
			cancel_button.setOnClickListener(new View.OnClickListener() {
				// Closes the screen without calling setResult. Only the set button reports a
				// position back to the caller.
				public void onClick(View v) {
					Intent intent = getIntent();
					intent.putExtra("PIN DROPED", "FALSE");
					intent.putExtra("PIN DRAGGED", "FALSE");
					finish();
				}
			});
			
			// A dropped pin returns LATITUDE/LONGITUDE as floats on the original intent, a dragged
			// pin on a new intent, and because setResult runs last that result wins when both happened.
			set_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// dropLat/dropLon come from the most recent long press, and stay 0 if there
					// was none.
					if (dropPin) {
						Intent intent = getIntent();
						intent.putExtra("PIN DROPED", "TRUE");
						intent.putExtra("LATITUDE", (float) dropLat);
						intent.putExtra("LONGITUDE", (float) dropLon);
						setResult(RESULT_OK, intent);
					}
					if (dragPin) {
						Intent intentNF = new Intent();
						intentNF.putExtra("PIN DRAGGED", "TRUE");
						intentNF.putExtra("LATITUDE",(float) dragLat);
						intentNF.putExtra("LONGITUDE", (float) dragLon);
						setResult(RESULT_OK, intentNF);
					}
					finish();
				}
			});
			

			// Clearing the start-line state lets a repeated analysis look for the start again.
			// startDelay -1 means the line has not yet been crossed.
			stats_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Start racing analyzes
					if ( prefAnalysisUpgrade) {
						foundStart = false;
						startLat1 = 0;
						startLon1 = 0;
						startLat2 = 0;
						startLon2 = 0;
						startDelay = -1;
						analyzeData();
					} else {
						// Tell the user to buy the upgrade.
						AlertDialog alertDialog = new AlertDialog.Builder(v.getContext()).create();
						alertDialog.setTitle("In-App purchase needed.");
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								alertDialog.dismiss();
							}
						});
						alertDialog.setMessage("You need to buy the In-App purchase 'iRegatta Race Analysis' to run an Analysis.");
						alertDialog.show(); 
					}
				}
			});

	    	// export track to file
			export_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
		        	// Only MEDIA_MOUNTED allows writing; read-only and missing storage each get
		        	// their own toast.
		        	String auxSDCardStatus = Environment.getExternalStorageState();
		        	boolean sdWriteable = false;
		        	// Determine if SD card is available and writeable
		        	if (auxSDCardStatus.equals(Environment.MEDIA_MOUNTED)) {
		        		// available and writeable
		        		sdWriteable = true;
		        	} else if (auxSDCardStatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
		        		// available, but NOT writeable
		        		sdWriteable = false;
		        		Toast.makeText(mapActivity.this, "SD Card is read only - Export not available", Toast.LENGTH_LONG).show();
		        	} else {
		        		// Not aviable or writeable
		        		sdWriteable = false;
		        		Toast.makeText(mapActivity.this, "No SD Card - Import and Export not available", Toast.LENGTH_LONG).show();
		        	}
					if (sdWriteable) {
						// Check permission for storage
		        		if (ActivityCompat.checkSelfPermission(mapActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
		        			// Permission granted
							try {
								// Both files go into an iRegatta folder at the root of external
								// storage, which is created on the first export.
								File root = new File(Environment.getExternalStorageDirectory(), "iRegatta");
								if (!root.exists()) {
									root.mkdirs();
								}
								// Files are named by trackId and overwritten on each export. The
								// GPX and a CSV of every logged channel are written side by side.
								File gpxfile = new File(root, "track" + trackId + ".gpx");
								File extendedfile = new File(root, "track" + trackId + "_extended.csv");
								FileWriter writer = new FileWriter(gpxfile);
								FileWriter extendedWriter = new FileWriter(extendedfile);
	
								// Write headers
								writer.append(String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"));
								writer.append(String.format("<gpx creator=\"iRegatta for Android by www.sailing-tools.example\" "
												+ "version=\"1.1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
												+ "xmlns=\"http://www.topografix.com/GPX/1/1\" "
												+ "xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">\n"));
								writer.append(String.format("<trk>\n"));
								writer.append(String.format("<trkseg>\n"));
								extendedWriter.append(String.format("Timestamp, Longitude, Latitude, SOG, COG, TWA, TWS, AWA, AWS, Pitch, Roll, "
										+ "Internal Compass, Performance, Depth below Keel, Depth below surface, Depth below transducer, "
										+ "Speed Through Water, Compass Heading\n"));
	
								// Write track points
								numberTrackPoints = (int) trk.trackPoints;
								routePoints = new LatLng[numberTrackPoints];
								// Produces ISO 8601 UTC times such as 2020-01-01T12:00:00Z.
								// Locale.US keeps the digits ASCII.
								SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
								utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	
						        for (int i = 0; i< numberTrackPoints; i++) {
						        	// Locale.US forces '.' decimals so the GPX coordinates and speed
						        	// parse anywhere; times are written in UTC.
						        	writer.append(String.format(Locale.US, "<trkpt lat=\"%15.12f\" lon=\"%15.12f\">\n", 
						        			trackPoints.get(i).latitude, trackPoints.get(i).longitude));
						        	// The stored millisecond timestamp is cast to long for Date,
						        	// so any fractional part is dropped.
						        	Date date = new Date((long) trackPoints.get(i).timestamp);
						        	writer.append(String.format("<time>%s</time>\n", utcFormat.format(date)));
						        	writer.append(String.format("<ele>0.000000</ele>\n"));
						        	// Writes the stored speed without applying speedFactor.
						        	writer.append(String.format(Locale.US, "<speed>%3.2f</speed>\n", trackPoints.get(i).speed));
						        	writer.append(String.format("</trkpt>\n"));
						        	
						        	// Write extended track file
						        	extendedWriter.append(String.format("%s,", utcFormat.format(date)));
						        	extendedWriter.append(String.format(Locale.US, 
						        			"%15.12f, %15.12f, %4.1f, %3.0f, %3.0f, %4.1f, %3.0f, %4.1f, "
						        			+ "%3.0f, %3.0f, %3.0f, %3.3f, %3.1f m, %3.1f m, %3.1f m, %4.1f, %3.0f\n",
						        			trackPoints.get(i).longitude, 
						        			trackPoints.get(i).latitude, 
						        			trackPoints.get(i).speed,
						        			trackPoints.get(i).cog,
						        			trackPoints.get(i).twa,
						        			trackPoints.get(i).tws,
						        			trackPoints.get(i).awa,
						        			trackPoints.get(i).aws,
						        			trackPoints.get(i).pitch,
						        			trackPoints.get(i).roll,
						        			trackPoints.get(i).internalCompass,
						        			trackPoints.get(i).performance,
						        			trackPoints.get(i).depth_k,
						        			trackPoints.get(i).depth_s,
						        			trackPoints.get(i).depth_t,
						        			trackPoints.get(i).stw,
						        			trackPoints.get(i).heading));
						        }

						        writer.append(String.format("</trkseg>\n"));
								writer.append(String.format("</trk>\n"));
								writer.append(String.format("</gpx>\n"));

								writer.flush();
								writer.close();
								extendedWriter.flush();
								extendedWriter.close();
								Toast.makeText(mapActivity.this, "Track file exported successfully.", Toast.LENGTH_SHORT).show();
							} catch (IOException e) {
								Toast.makeText(mapActivity.this, "Track file export failed.", Toast.LENGTH_SHORT).show();
							}		        		
		        		} else {
		        			// get permission
 	        		        ActivityCompat.requestPermissions(mapActivity.this,
 	        		        		new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
		        		}
					}
				}
			});
	    }
	}

    
    @Override
    public void onMapLongClick(LatLng point) {
    	waypointMarker.remove();
    	dropLat = point.latitude;
    	dropLon = point.longitude;
	    if (googleMap != null) {
		    waypointMarker = googleMap.addMarker(new MarkerOptions()
	        .position(point)
	        .title("Next Waypoint")
	        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_green)));
	    }
    }
    
    /**
     * Removes the previous green line, then draws the selected leg from its first index up to, but
     * not including, its last. With no leg selected, an empty polyline is added, which clears the
     * highlight.
     */
    private void showCurrentLeg () {
    	if (polylineLeg != null) {
    		polylineLeg.remove();
    		polylineLeg = null;
    	}
		PolylineOptions rectOptions = new PolylineOptions();
		rectOptions.color(Color.GREEN);
		rectOptions.width(3);
		
		if (selectedLeg != -1) {
			for (int i = legArray.get(selectedLeg).first; i < legArray.get(selectedLeg).last; i++) {
				rectOptions.add(new LatLng(dataArray.get(i).latitude, dataArray.get(i).longitude));
			}	
		}
		if (googleMap != null) {
			polylineLeg = googleMap.addPolyline(rectOptions);
		}
    }

    /**
     * Works like showCurrentLeg for the yellow tack line. It reads legArray.get(selectedLeg), so a
     * tack may be selected only while a leg is selected.
     */
    private void showCurrentTack () {
    	if (polylineTack != null) {
    		polylineTack.remove();
    		polylineTack = null;
    	}
		PolylineOptions rectOptions = new PolylineOptions();
		rectOptions.color(Color.YELLOW);
		rectOptions.width(4);
		
		if (selectedTack != -1) {
			for (int i = legArray.get(selectedLeg).tackArray.get(selectedTack).first; 
					i < legArray.get(selectedLeg).tackArray.get(selectedTack).last; i++) {
				rectOptions.add(new LatLng(dataArray.get(i).latitude, dataArray.get(i).longitude));
			}	
		}
		if (googleMap != null) {
			polylineTack = googleMap.addPolyline(rectOptions);
		}
    }

    /**
     * Places the leg list at design x 190, inside the visible 480 width.
     */
    private void animateLegListIn() {
       	final RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(newX(300), newY(260));
       	params4.setMargins(newX(190), newY(20), 0, 0);
       	leglist.setLayoutParams(params4);
    }
    private void animateLegListOut() {
       	final RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(newX(300), newY(260));
       	params4.setMargins(newX(480), newY(20), 0, 0);
       	leglist.setLayoutParams(params4);
    }
    
    /**
     * Shifts the leg list to x 170 and brings the tack list in at x 240, so both are visible side
     * by side.
     */
    private void animateTackListIn() {
       	final RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(newX(300), newY(260));
       	params4.setMargins(newX(170), newY(20), 0, 0);
       	leglist.setLayoutParams(params4);

       	final RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(newX(280), newY(280));
       	params5.setMargins (newX(240), newY(10), 0, 0);
       	tacklist.setLayoutParams(params5);
    }

    /**
     * Restores the leg list to x 190 and moves the tack list back to the off-screen x 480.
     */
    private void animateTackListOut() {
       	final RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(newX(300), newY(260));
       	params4.setMargins(newX(190), newY(20), 0, 0);
       	leglist.setLayoutParams(params4);

       	final RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(newX(280), newY(280));
       	params5.setMargins (newX(480), newY(10), 0, 0);
       	tacklist.setLayoutParams(params5);
    }
    
    /**
     * The maneuver panel moves to design x 20; animateManeuverOut returns it to the off-screen x
     * 480.
     */
    private void animateManeuverIn() {
       	final RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(newX(440), newY(260));
       	params6.setMargins(newX(20), newY(20), 0, 0);
       	maneuverHolder.view.setLayoutParams(params6);
    }
    private void animateManeuverOut() {
       	final RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(newX(440), newY(260));
       	params6.setMargins(newX(480), newY(20), 0, 0);
       	maneuverHolder.view.setLayoutParams(params6);
    }
    
    
    /**
     * Repeats the reference geometry of splitIntoManeuvers for the maneuver the user selected and
     * passes it to the sketch widget. It does nothing for a leg with a single tack, which has no
     * maneuvers. selectedLeg and selectedManeuver must both be valid.
     */
    public void drawManeuver() {
    	int maneuver,first,last;
    	long firstTime, lastTime, maneuverTime;
    	float bearing,wd,distance, refLatitude, refLongitude, refLatitude1, refLongitude1, refLatitude2, refLongitude2;
    	
    	int i = selectedLeg;
		if (legArray.get(i).tackArray.size() > 1) {
			int j = selectedManeuver;
			first = legArray.get(i).maneuverArray.get(j).first;
			last = legArray.get(i).maneuverArray.get(j).last;
			maneuver = legArray.get(i).maneuverArray.get(j).maneuver;
			firstTime = legArray.get(i).maneuverArray.get(j).firstTime;
			lastTime = legArray.get(i).maneuverArray.get(j).lastTime;
			maneuverTime = legArray.get(i).maneuverArray.get(j).maneuverTime;
			bearing = (float) dataArray.get(first).cog;
			// LogData times are seconds, so speed times elapsed time gives the straight-ahead
			// distance. Example: 3 m/s over 40 s gives 120 m.
			distance = (float) ((dataArray.get(first).sog * (lastTime - firstTime)));
			// Wind direction is cog plus twa, wrapped at 360. Example: cog 350 and twa 40 give 390
			// % 360 = 30.
			wd = (float) ((dataArray.get(first).twa + bearing) % 360);
			refLatitude = (float) Math.toDegrees(LogLat.calcLatitudeFromPoint((float) Math.toRadians(dataArray.get(first).latitude), 
				(float) Math.toRadians(dataArray.get(first).longitude), 
				(float) Math.toRadians(bearing), distance));
			refLongitude = (float) Math.toDegrees(LogLat.calcLongitudeFromPoint((float) Math.toRadians(dataArray.get(first).latitude), 
				(float) Math.toRadians(dataArray.get(first).longitude), 
				(float) Math.toRadians(bearing), distance));
			
			// The target line runs at right angles to the wind, 300 units out on each side of the
			// reference point. With wd 30, the two bearings are 300 and 120.
			refLatitude1 = (float) Math.toDegrees(LogLat.calcLatitudeFromPoint((float) Math.toRadians(refLatitude), 
					(float) Math.toRadians(refLongitude), 
					(float) Math.toRadians((270 + wd) % 360), 300));
			refLongitude1 = (float) Math.toDegrees(LogLat.calcLongitudeFromPoint((float) Math.toRadians(refLatitude), 
					(float) Math.toRadians(refLongitude), 
					(float) Math.toRadians((270 + wd) % 360), 300));
			refLatitude2 = (float) Math.toDegrees(LogLat.calcLatitudeFromPoint((float) Math.toRadians(refLatitude), 
					(float) Math.toRadians(refLongitude), 
					(float) Math.toRadians((90 + wd) % 360), 300));
			refLongitude2 = (float) Math.toDegrees(LogLat.calcLongitudeFromPoint((float) Math.toRadians(refLatitude), 
					(float) Math.toRadians(refLongitude), 
					(float) Math.toRadians((90 + wd) % 360), 300));
				
			final int totalPoints = last - first;
			float[] latitude = new float[totalPoints];
			float[] longitude = new float[totalPoints];
			
			for (int k = 0; k < totalPoints; k++) {
				latitude[k] = (float) dataArray.get(first + k).latitude;
				longitude[k] = (float) dataArray.get(first + k).longitude;
			}
			
			// Upwind legs swap the upper and lower labels. The times are seconds relative to the
			// maneuver point, so the entry shows a negative value (for example -30 sec) and the
			// exit a positive one.
			if (legArray.get(i).upwind == true) {
				maneuverHolder.secs2.setText(String.format("%d sec", (int) (firstTime - maneuverTime)));
				maneuverHolder.secs1.setText(String.format("%d sec", (int) (lastTime - maneuverTime)));
				maneuverHolder.twd2.setText(String.format("%d", (int) ((dataArray.get(first).cog + dataArray.get(first).twa) % 360)));
				maneuverHolder.twd1.setText(String.format("%d", (int) ((dataArray.get(last).cog + dataArray.get(last).twa) % 360)));
			} else {
				maneuverHolder.secs1.setText(String.format("%d sec", (int) (firstTime - maneuverTime)));
				maneuverHolder.secs2.setText(String.format("%d sec", (int) (lastTime - maneuverTime)));
				maneuverHolder.twd1.setText(String.format("%d", (int) ((dataArray.get(first).cog + dataArray.get(first).twa) % 360)));
				maneuverHolder.twd2.setText(String.format("%d", (int) ((dataArray.get(last).cog + dataArray.get(last).twa) % 360)));
			}
			maneuverHolder.maneuverView.setText(String.format("Lost distance %d", (int) legArray.get(i).maneuverArray.get(j).loss));
			
			// Draw manuever 
			maneuverHolder.maneuverSketch.setManeuver(maneuver-first);
			maneuverHolder.maneuverSketch.setTargetLine(refLatitude1, refLongitude1, refLatitude2, refLongitude2);
			maneuverHolder.maneuverSketch.setTarget(refLatitude, refLongitude);
			maneuverHolder.maneuverSketch.setValues(latitude, longitude,totalPoints);
			maneuverHolder.maneuverSketch.setWindDirection((int) wd);
		}    	
    }
    
	/**
	 * Rebuilds the leg adapter from the whole legArray, including the pseudo-legs, so list
	 * positions stay equal to legArray indices.
	 */
	public void reReadAdapter(){
		legAdapter = new raceLegAdapter(this, legArray.toArray(new RaceLeg[legArray.size()]), globWidth, globHeight, displayColor);
		leglist.setAdapter(legAdapter);
	}

	/**
	 * Builds two rows per tack: the tack itself, with its speed converted by speedFactor, and then
	 * a row that carries the following maneuver's loss, truncated to int, in its duration field.
	 * The last tack's second row gets 0. That is why maneuverArray is only read when a leg has
	 * more than one tack, the only case in which splitIntoManeuvers creates it. One tack gives two
	 * rows: the tack and the back row.
	 */
	public void reReadTackAdapter(int leg){
		RaceTack rec;
		RaceTack rec2;
		ArrayList<RaceTack> tackArray = new ArrayList<RaceTack>();
		// Convert tackArray to RaceTack array
		for (int i = 0; i < legArray.get(leg).tackArray.size(); i++) {
			rec = new RaceTack();
			rec.id = i+1;
			rec.duration = legArray.get(leg).tackArray.get(i).duration;
			rec.avgPerformance = legArray.get(leg).tackArray.get(i).avgPerformance;
			rec.avgSpeed = legArray.get(leg).tackArray.get(i).avgSpeed * speedFactor;
			rec.avgTws = legArray.get(leg).tackArray.get(i).avgTws;
			tackArray.add(rec);
			rec2 = new RaceTack();
			rec2.id = i+1;
			if (i == legArray.get(leg).tackArray.size()-1)
				rec2.duration = 0;
			else
				rec2.duration = (int) (legArray.get(leg).maneuverArray.get(i).loss);
			tackArray.add(rec2);			
		}
		tackAdapter = new raceTackAdapter(this, tackArray.toArray(new RaceTack[tackArray.size()]), globWidth, globHeight, displayColor, legArray.get(leg).upwind);
		tacklist.setAdapter(tackAdapter);
	}
	
	private void analyzeData() {
		int i;
		long dtl = 0;
		long dt = 0;
		double avgPerformance = 0;
		int duration = 0;
		int seconds = 0;
		int lasti = -1;
		boolean isLegUpwind;
		// The stats button stays hidden after the analysis until the leg list's last row is
		// tapped.
		stats_button.setVisibility(View.INVISIBLE);
		// Reuses the lists when they exist, emptying them so a repeated analysis starts fresh.
		if (dataArray == null)
			dataArray = new ArrayList<LogData>();
		else
			dataArray.removeAll(dataArray);
		if (legArray ==  null)
			legArray = new ArrayList<RaceLeg>();
		else
			legArray.removeAll(legArray);
		
		// Copy trackPoint data into LogData array; a point with depths and performance at -100 marks the start line
	    for (i = 0; i< trackPoints.size(); i++) {
		    // A record with all four fields at -100 is the start line rather than a position
		    // sample. Its speed and cog fields carry one end's longitude and latitude, and its
		    // position carries the other end.
		    if (	(trackPoints.get(i).depth_k == -100) &&		// Use these to find start line
		    		(trackPoints.get(i).depth_s == -100) &&
		    		(trackPoints.get(i).depth_t == -100) &&
		    		(trackPoints.get(i).performance == -100) ) {
		    	// This is the starting line data
		    	for (int j = dataArray.size() - 2; j >= 0; j--)
					dataArray.remove(j);				
		    	startLon1 = (float) trackPoints.get(i).speed;
		    	startLat1 = (float) trackPoints.get(i).cog;

		    	startLon2 = (float) trackPoints.get(i).longitude;
		    	startLat2 = (float) trackPoints.get(i).latitude;
		    	
				startTime = (long) (trackPoints.get(i).timestamp / 1000);
				// distance from the start line
		    	startDtl = LogLat.calcDistanceToLine(Math.toRadians(startLat1), 
		    			Math.toRadians(startLon1), 
		    			Math.toRadians(startLat2), 
		    			Math.toRadians(startLon2), 
		    			Math.toRadians(dataArray.get(0).latitude), 
		    			Math.toRadians(dataArray.get(0).longitude));
				foundStart = true;
		    } else {
		    	// LogData gets the timestamp in seconds, the millisecond value divided by 1000.
		    	LogData logData = new LogData(trackPoints.get(i).longitude, trackPoints.get(i).latitude,
		    		(trackPoints.get(i).timestamp / 1000), trackPoints.get(i).twa, trackPoints.get(i).tws,
		    		trackPoints.get(i).speed, trackPoints.get(i).cog, trackPoints.get(i).performance);
		    	// After the start line is found, each sample is tested until the first one whose
		    	// distance to the line, cast to long, is negative. That sample's time minus
		    	// startTime becomes startDelay. The cast truncates toward zero, so a distance of
		    	// -0.4 counts as 0 and does not trigger.
		    	if (foundStart && (startDelay == -1)) {
		    		dtl = (long) LogLat.calcDistanceToLine(Math.toRadians(startLat1), 
			    			Math.toRadians(startLon1), 
			    			Math.toRadians(startLat2), 
			    			Math.toRadians(startLon2), 
			    			Math.toRadians(logData.latitude), 
			    			Math.toRadians(logData.longitude));
		    		if (dtl < 0) {
		    			startDelay = (long) (logData.timestamp) - startTime;
		    		}	
		    	}
		        dataArray.add(logData);
		    }
		}
		// At least two samples are needed to form a leg; otherwise legArray stays empty and the
		// lists keep their old adapters.
		if (dataArray.size() > 1) {
			int cleaned = 0;
			// Mark points where the wind angle turns faster than 5 degrees per second
			for (i = 1; i < dataArray.size() ; i++) {
				// Turns are compared across the 0/360 wrap. twa 350 followed by twa 10 gives (10 -
				// 350 + 360) % 360 = 20. That exceeds 1 s * 5, so the point is marked as cleaned.
				// Samples with equal timestamps are marked for any change in twa.
				int delta_t = (int) (dataArray.get(i).timestamp - dataArray.get(i-1).timestamp);
				int delta_twa = (((int) dataArray.get(i).twa - (int) dataArray.get(i-1).twa) + 360) % 360;
				if (delta_twa > 180)
					delta_twa = (360 - delta_twa);
				if (delta_twa > (delta_t * 5)) {
					dataArray.get(i).setCleaned(true);
					cleaned++;
				}
			}
	    	int legs = 1;
	    	int legStart = 0;
	    	// The first sample decides whether the first leg is upwind.
	    	isLegUpwind = isUpwind( (int) dataArray.get(0).twa);
	    	// The start pseudo-leg has first and last at -1, so splitIntoTacks skips it. Its
	    	// avgPerformance field carries the start-line distance and its duration field carries
	    	// the start delay.
	    	if (foundStart) {
	    		RaceLeg leg = new RaceLeg(0, -1, -1);
	    		leg.avgPerformance = startDtl;
	    		leg.duration = (int) startDelay;
	    		leg.upwind = false;
				legArray.add(leg);
	    	}
			// A leg ends when the upwind flag changes, and it covers legStart to i-1. Performance
			// is weighted by the seconds between consecutive uncleaned samples, while duration
			// sums every gap, including those at cleaned samples.
			for (i = 1; i < dataArray.size() ; i++) {
				if (isLegUpwind != isUpwind( (int) dataArray.get(i).twa)) {
		    		RaceLeg leg = new RaceLeg(legs, legStart, i-1);
		    		if (seconds > 0)
		    			leg.avgPerformance = (float) (avgPerformance/(float) seconds);
		    		else
		    			leg.avgPerformance = 0;
		    		leg.duration = duration;
		    		leg.upwind = isLegUpwind;
					legArray.add(leg);
		    		legs++;
		    		legStart = i;
	    			if (isLegUpwind == false)
	    				isLegUpwind = true;
	    			else
	    				isLegUpwind = false;
		    		avgPerformance = 0;
		    		duration = 0;
		    		seconds = 0;
		    	} else {
		    		if (!dataArray.get(i).getCleaned()) {		// Only count 'un-cleaned' data
		    			if (lasti >= 0) {
		    				dt = (long) dataArray.get(i).timestamp-(long) dataArray.get(lasti).timestamp;
		    				seconds += dt;
		    				avgPerformance += dataArray.get(i).performance*dt;
		    			}
		    			lasti = i;
		    		}
		    		duration += (int) ((long) dataArray.get(i).timestamp-(long) dataArray.get(i-1).timestamp);
		        }
		    }
			
	    	// After the loop, i equals dataArray.size(), so the final leg ends at the last sample.
	    	RaceLeg leg = new RaceLeg(legs, legStart, i-1);
	        if (seconds > 0)
	            leg.avgPerformance = (float) (avgPerformance/(float) seconds);
	        else
	            leg.avgPerformance = 0;
	        leg.duration = duration;
	        leg.upwind = isLegUpwind;
			legArray.add(leg);

			// The closing pseudo-leg (first -2) becomes the list's last row, which the leg-list
			// handler treats as the back button.
			RaceLeg end_leg = new RaceLeg(0, -2, -2);
			end_leg.avgPerformance = 0;
		    end_leg.duration = 0;
		    end_leg.upwind = false;
			legArray.add(end_leg);
			
			// Clean up adjacent legs
			cleaned = 0;
			int j;
			if (foundStart)
				j = 1;
			else
				j = 0;
			// A zero-duration leg, such as a single-sample flip, is merged with its neighbours:
			// the previous leg absorbs the next one, with duration-weighted performance. Example:
			// previous 120 s at 0.9 and next 60 s at 0.6 give (108 + 36) / 180 = 0.8 over 180 s.
			// Removing i+1 before i keeps index i valid. The bounds leave the first real leg and
			// the closing pseudo-leg in place.
			for (i = j + 1; i < legArray.size()-2 ; i++) {
				if (legArray.get(i).duration == 0) {
					int previous_duration = legArray.get(i-1).duration;
					int next_duration = legArray.get(i+1).duration;
					double pavgPerformance = (((double) previous_duration*(double) legArray.get(i-1).avgPerformance) + 
							(double)legArray.get(i+1).avgPerformance * (double) next_duration) /
							(previous_duration + next_duration);
					legArray.get(i-1).avgPerformance = (float) pavgPerformance;
					legArray.get(i-1).duration = previous_duration + next_duration;
					legArray.get(i-1).last = legArray.get(i+1).last;
					
					legArray.remove(i+1);
					legArray.remove(i);
					cleaned ++;
				}
			}
			// Re-number the legs
			if (cleaned > 0) {
				// Numbers the real legs from 1. The start pseudo-leg keeps id 0, and the closing
				// leg is excluded by size()-1.
				for (i = j; i < legArray.size()-1 ; i++) {
					legArray.get(i).id = i+1-j;
				}			
			}
			// Tacks must exist before maneuvers, because splitIntoManeuvers reads each leg's
			// tackArray.
			splitIntoTacks();
			splitIntoManeuvers();
			for (i = 0; i < legArray.size(); i++ ) {
				if (legArray.get(i).tackArray != null) {
					for (j = 0; j < legArray.get(i).tackArray.size(); j++)	{
						if ((legArray.get(i).maneuverArray != null) && (j < legArray.get(i).maneuverArray.size())) {
						}
					}
				}
			}
			reReadAdapter();
			animateLegListIn();
		}
		
	}
	
	/**
	 * Splits each real leg into tacks wherever the starboard test changes, using the same
	 * time-weighted averaging as the legs, applied to performance, speed and wind speed. Example:
	 * uncleaned gaps of 2 s at performance 0.8 and 3 s at 1.0 average to (1.6 + 3.0) / 5 = 0.92.
	 */
	private void splitIntoTacks() {
		int i, j, tacks, tackStart, cleaned, duration, seconds, lastj;
		double avgPerformance, avgSpeed, avgTws;
		boolean isTackStarboard;
		
    	for (i = 0; i < legArray.size(); i++) {
        	// Skips the start (-1) and closing (-2) pseudo-legs.
        	if (legArray.get(i).first > -1) {
	        	isTackStarboard = isStarboard((int) dataArray.get(legArray.get(i).first).twa);
	        	tacks = 1;
	        	tackStart = legArray.get(i).first;
	        	avgPerformance = 0;
	    		avgSpeed = 0;
	    		avgTws = 0;
	    		duration = 0;
	    		seconds = 0;
	    		// lastj is reset for each leg, so the first uncleaned sample of a leg only sets
	    		// the reference time.
	    		lastj = -1;
	    		legArray.get(i).tackArray  = new ArrayList<RaceTack>();
				for (j = legArray.get(i).first + 1; j <= legArray.get(i).last; j++) {
					if (isTackStarboard != isStarboard((int) dataArray.get(j).twa)) {
			    		RaceTack tack = new RaceTack(tacks, tackStart, j-1);
			    		if (seconds > 0) {
			    			tack.avgPerformance = (float) (avgPerformance/seconds);
			    			tack.avgSpeed = (float) (avgSpeed/seconds);
			    			tack.avgTws = (float) (avgTws/seconds);
			    		} else {
			    			tack.avgPerformance = 0;
			    			tack.avgSpeed = 0;
			    			tack.avgTws = 0;
			    		}
			    		tack.duration = duration;
			    		tack.starboard = isTackStarboard;
			    		legArray.get(i).tackArray.add(tack);
			    		tacks++;
			    		tackStart = j;
			    		if (!isTackStarboard)
			    			isTackStarboard = true;
			    		else
			    			isTackStarboard = false;
			    		avgPerformance = 0;
			    		avgSpeed = 0;
			    		avgTws = 0;
			    		duration = 0;
			    		seconds = 0;
			    	} else {
	    	    		if (!dataArray.get(j).getCleaned()) {		// Only count 'un-cleaned' data
		    				if (lastj >= 0) {
		    					int secondsBetween = (int) (dataArray.get(j).timestamp-dataArray.get(lastj).timestamp);
		    					seconds += secondsBetween;
		    					avgPerformance += dataArray.get(j).performance * secondsBetween;
		    					avgSpeed += dataArray.get(j).sog * secondsBetween;
		    					avgTws += dataArray.get(j).tws * secondsBetween;
		    				}
		    				lastj = j;
	    	    		}
			    		duration = (int) (duration + (dataArray.get(j).timestamp-dataArray.get(j-1).timestamp));
			        }
			    }
	    		// After the loop, j is last+1, so the final tack ends at the leg's last sample. A
	    		// one-sample leg yields one tack with duration 0.
	    		RaceTack tack = new RaceTack(tacks, tackStart, j-1);
	    		if (seconds > 0) {
	    			tack.avgPerformance = (float) (avgPerformance/seconds);
	    			tack.avgSpeed = (float) (avgSpeed/seconds);
	    			tack.avgTws = (float) (avgTws/seconds);
	    		} else {
	    			tack.avgPerformance = 0;
	    			tack.avgSpeed = 0;
	    			tack.avgTws = 0;
	    		}
	    		tack.duration = duration;
	    		tack.starboard = isTackStarboard;
	    		legArray.get(i).tackArray.add(tack);
	        	
	    		// Clean up adjacent tacks
				cleaned = 0;
				// Merges zero-duration tacks the same way legs are merged. Only inner tacks are
				// tested, so the first and last tacks of a leg stay as they are.
				for (j = 1; j < legArray.get(i).tackArray.size() - 1 ; j++) {
					if (legArray.get(i).tackArray.get(j).duration == 0) {
						int previous_duration = legArray.get(i).tackArray.get(j-1).duration;
						int next_duration = legArray.get(i).tackArray.get(j+1).duration;
						avgPerformance = (((double) legArray.get(i).tackArray.get(j-1).avgPerformance * previous_duration) + 
								(double) legArray.get(i).tackArray.get(j+1).avgPerformance * next_duration)/
								(previous_duration + next_duration);
						avgSpeed = (((double) legArray.get(i).tackArray.get(j-1).avgSpeed * previous_duration) + 
								(double) legArray.get(i).tackArray.get(j+1).avgSpeed * next_duration)/
								(previous_duration + next_duration);
						avgTws = (((double) legArray.get(i).tackArray.get(j-1).avgTws * previous_duration) + 
								(double) legArray.get(i).tackArray.get(j+1).avgTws * next_duration)/
								(previous_duration + next_duration);
						legArray.get(i).tackArray.get(j-1).avgPerformance = (float) avgPerformance;
						legArray.get(i).tackArray.get(j-1).avgSpeed = (float) avgSpeed;
						legArray.get(i).tackArray.get(j-1).avgTws = (float) avgTws;
						legArray.get(i).tackArray.get(j-1).duration = previous_duration + next_duration;
						legArray.get(i).tackArray.get(j-1).last = legArray.get(i).tackArray.get(j+1).last;
						
						legArray.get(i).tackArray.remove(j+1);
						legArray.get(i).tackArray.remove(j);
						cleaned ++;
					}
				}
				// Re-number the tacks
				if (cleaned > 0) {
					for (j = 0; j < legArray.get(i).tackArray.size(); j++)	{
						legArray.get(i).tackArray.get(j).id = j + 1;
					}			
				}
				
        	}
		}
	}
	
	/**
	 * For each leg with at least two tacks, builds one maneuver per tack boundary, with id j. Each
	 * maneuver gets a time window, a straight-ahead reference point and the loss measured at the
	 * window's end.
	 */
	private void splitIntoManeuvers() {
		int i, j, duration, first, last, maneuver, plusSeconds, minusSeconds;
		long maneuverTime, firstTime, lastTime;
		float loss, bearing, distance, windBearing, refLatitude, refLongitude, refLatitude2, refLongitude2;
		
    	for (i = 0; i < legArray.size(); i++) {
    		if ((legArray.get(i).tackArray != null) && (legArray.get(i).tackArray.size() > 1)) {
    			legArray.get(i).maneuverArray = new ArrayList<RaceManeuver>();
    			for (j = 1; j < legArray.get(i).tackArray.size(); j++) {
    				// The window reaches back half of the previous tack's duration and forward
    				// half of the next tack's, each capped at 30 s. Example: a previous tack of
    				// 100 s gives 50, capped to 30, and a next tack of 40 s gives 20, so the
    				// window is maneuverTime - 30 to maneuverTime + 20.
    				duration = legArray.get(i).tackArray.get(j-1).duration / 2;
    				if (duration > 30)
    					duration = 30;
    				minusSeconds = duration;
    				duration = legArray.get(i).tackArray.get(j).duration / 2;
    				if (duration > 30)
    					duration = 30;
    				plusSeconds = duration;
    				
					// Find 'last' from tack and record point
    				first = last = maneuver = legArray.get(i).tackArray.get(j).first;
    				maneuverTime = (long) dataArray.get(maneuver).timestamp;
					// backwards to first
					while ( ((long) dataArray.get(first).timestamp > maneuverTime - minusSeconds) && (first > 0))
						first--;
					// Steps forward until a timestamp reaches maneuverTime + plusSeconds.
					while ( ((long) dataArray.get(last).timestamp < maneuverTime + plusSeconds) && (last < dataArray.size()))
						last++;
					firstTime = (long) dataArray.get(first).timestamp;
					lastTime = (long) dataArray.get(last).timestamp;
					bearing = (float) dataArray.get(first).cog;
					// The boat is projected straight ahead from the window start at its starting
					// sog for the whole window. The stored sog is already m/s, so it is multiplied
					// by seconds as it is.
					distance = (float) ((dataArray.get(first).sog * (lastTime - firstTime)));
					// The wind bearing is cog plus twa, wrapped at 360, taken at the window start.
					windBearing = (float) (dataArray.get(first).twa + bearing) % 360;
					refLatitude = (float) Math.toDegrees(LogLat.calcLatitudeFromPoint((float) Math.toRadians(dataArray.get(first).latitude), 
						(float) Math.toRadians(dataArray.get(first).longitude), 
						(float) Math.toRadians(bearing), distance));
					refLongitude = (float) Math.toDegrees(LogLat.calcLongitudeFromPoint((float) Math.toRadians(dataArray.get(first).latitude), 
						(float) Math.toRadians(dataArray.get(first).longitude), 
						(float) Math.toRadians(bearing), distance));
					// The loss line runs through the reference point, 100 units across the wind.
					// Downwind legs use windBearing + 90 and upwind legs use windBearing - 90;
					// adding 360 first keeps that value positive. Example: windBearing 30 gives
					// 120 downwind and 300 upwind.
					if (!legArray.get(i).upwind) {	
						refLatitude2 = (float) Math.toDegrees(LogLat.calcLatitudeFromPoint((float) Math.toRadians(refLatitude), 
								(float) Math.toRadians(refLongitude), 
								(float) Math.toRadians((90 + windBearing) % 360), 100));
						refLongitude2 = (float) Math.toDegrees(LogLat.calcLongitudeFromPoint((float) Math.toRadians(refLatitude), 
								(float) Math.toRadians(refLongitude), 
								(float) Math.toRadians((90 + windBearing) % 360), 100));
					} else {
						refLatitude2 = (float) Math.toDegrees(LogLat.calcLatitudeFromPoint((float) Math.toRadians(refLatitude), 
								(float) Math.toRadians(refLongitude), 
								(float) Math.toRadians((360.0 + windBearing - 90.0) % 360.0), 100));
						refLongitude2 = (float) Math.toDegrees(LogLat.calcLongitudeFromPoint((float) Math.toRadians(refLatitude), 
								(float) Math.toRadians(refLongitude), 
								(float) Math.toRadians((360.0 + windBearing - 90.0) % 360.0), 100));
					}
					// loss is the exit sample's distance from the line across the wind at the
					// straight-ahead reference point. It compares where the boat ended up with
					// where it would have been without the maneuver.
					loss = LogLat.calcDistanceToLine( (float) Math.toRadians(refLatitude), 
		        		(float) Math.toRadians(refLongitude), 
		        		(float) Math.toRadians(refLatitude2), 
		        		(float) Math.toRadians(refLongitude2), 
		        		(float) Math.toRadians(dataArray.get(last).latitude), 
			    		(float) Math.toRadians(dataArray.get(last).longitude));
					    
					
                	// The seconds-based times are stored as int, and drawManeuver reads them back
                	// to label the panel.
                	RaceManeuver rManeuver = new RaceManeuver(j, loss);
                	rManeuver.first = first;
                	rManeuver.last = last;
                	rManeuver.maneuver = maneuver;
                	rManeuver.firstTime = (int) firstTime;
                	rManeuver.lastTime = (int) lastTime;
                	rManeuver.maneuverTime = (int) maneuverTime;
                	legArray.get(i).maneuverArray.add(rManeuver);
    			}
    		}			
    	}
	}
	
	/**
	 * Angles above 270 or below 90 count as upwind; 90 and 270 themselves count as downwind.
	 * Callers truncate twa to int first, so 89.9 becomes 89, which is upwind.
	 */
	private boolean isUpwind(int twa) {
		boolean upwind = false;
		if (twa > 270 || twa < 90)
			upwind = true;
		return upwind;
	}
	
	/**
	 * Angles from 0 up to 179 count as starboard; 180 and above count as port.
	 */
	private boolean isStarboard(int twa) {
		return twa < 180;
	}
	
}
