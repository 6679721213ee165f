/*
 * Shows a weather forecast as a translucent tile overlay on a Google map, with a list of forecast
 * layers and buttons that step through forecast times. onCreate builds the screen and requests the
 * map, and once the layout is measured, setPageSize scales every control from a 480 by 295 design
 * grid. onMapReady centres the camera on the latitude and longitude extras, keeps the map in WxMap
 * and starts WxtileAsyncTask, whose JSON result fills keysTable, viewsTable and the list adapter.
 * Picking a layer, or pressing next or previous, runs getTimes or setTime, which fix timeKey and
 * call addWXtiles to replace the overlay, while LoadImage fetches the matching colour legend. The
 * fields mapId, timeId, timeTable and timeKey hold the shared selection state that these steps
 * read and write.
 */
package dk.quavania.aRegatta;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads float extras latitude and longitude and int extras displayColor (0 default, 1 day, 2
 * night) and prefSpeedUnit from the launching intent.
 */
public class weatherMapActivity  extends FragmentActivity implements OnMapReadyCallback {

	/**
	 * addWXtiles replaces this with the forecast tile template before any tile provider is built
	 * from it, and TranslucentUrlTileProvider fills in {z}, {x} and {y} for each tile.
	 */
	String mUrl = "http://a.tile.openstreetmap.org/{z}/{x}/{y}.png";

	/**
	 * Set in onMapReady before the download task starts, so addWXtiles has a map to add the
	 * overlay to; while it is null, addWXtiles builds the URL but adds nothing.
	 */
	private GoogleMap WxMap;

	ImageButton cancel_button;
	ImageButton wxtiles_button;
	ImageButton list_button;
	ImageView legendImage;

	ImageButton previous_button;
	ImageButton next_button;

	RelativeLayout layout_2;
	RelativeLayout headerlayout;

	TextView outMapType;
	TextView outMapTime;
	
	
	int WaypointFormat;
	/**
	 * onCreate sets this to false and sets it back to true only after the map is requested, so
	 * onMapReady acts only when the map path was taken.
	 */
	private boolean hasMap = true;
	/**
	 * True until the first getTimes call completes; setCurrentTime clears it.
	 */
	private boolean firstview = true;
	int routeId;
	
	/**
	 * Pixel size of the root layout, captured once by the global layout listener; newX and newY
	 * scale against these.
	 */
	int globWidth;
	int globHeight;
	
	int displayColor;
	int prefSpeedUnit;
	
	Context context;
	
	private SupportMapFragment fm;
	
	ArrayAdapter<String> mapTypeAdapter;

	ListView weatherlist;

	
	String TAG = "WeatherMap";


    WxtileAsyncTask wxtileTask;
    /**
     * Parsed init response: cycle is the key used in tile URLs, views maps layer keys to display
     * names, and times maps each layer key to an array of time strings.
     */
    JSONObject json; 	
    JSONObject jsViews;
	String wxtileKey;
	
	
	/**
	 * Parallel lists filled in one pass over the same keys: keysTable holds layer keys for URLs,
	 * viewsTable holds the names shown in the list, and mapId indexes both.
	 */
	List<String> keysTable;
	List<String> viewsTable;
	int mapId = 0;
	

	/**
	 * Starts empty so setTime can run before any data arrives; getTimes replaces it for each
	 * selected layer.
	 */
	List<String> timeTable = new ArrayList<String>();
	/**
	 * Index into timeTable, which setTime clamps to the range 0 to size minus 1.
	 */
	int timeId = 0;
	/**
	 * The selected time string in yyyy-MM-dd HH:mm:ss form, read as UTC; addWXtiles cuts the tile
	 * timestamp from it.
	 */
	String timeKey;

	/**
	 * The overlay now on the map, kept so removeWXtiles can take it off before a new one is added.
	 */
	TileOverlay weatherTiles = null;
	
	public static final String ACTIVITY_TRACK_ON_MAP = "dk.quavania.iRegatta.track.on.map";
	public static final String ACTIVITY_LOCATION_MAP = "dk.quavania.iRegatta.location.on.map";
	public static final int ACTIVITY_MAP_WEATHER = 131;

	
	@Override
	public void onMapReady(GoogleMap googleMap) {
        // The box starts inverted so the first point sets all four edges: max with
        // -Double.MAX_VALUE and min with Double.MAX_VALUE both give that point.
        double NorthLatitude = -Double.MAX_VALUE;
        double SouthLatitude = Double.MAX_VALUE;
        double EastLongitude = -Double.MAX_VALUE;
        double WestLongitude = Double.MAX_VALUE;
        
        Intent myIntent = getIntent();

		// The map work runs only when either location permission is granted; otherwise the map is
		// left untouched and no weather data is fetched.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || 
				ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			googleMap.setMyLocationEnabled(false);
			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

			if ( hasMap ) {
				// The static lat and lon are overwritten here from the intent extras, replacing
				// any values from putLatLong; a missing extra gives 0.
				lat = (double)myIntent.getFloatExtra("latitude", 0f);
				lon = (double)myIntent.getFloatExtra("longitude", 0f);

				NorthLatitude = Math.max(lat, NorthLatitude);
				SouthLatitude = Math.min(lat, SouthLatitude);

				EastLongitude = Math.max(lon, EastLongitude);
				WestLongitude = Math.min(lon, WestLongitude);
				
				// The camera centre is the middle of the box, which for a single point is the
				// point itself.
				googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng((NorthLatitude + SouthLatitude) / 2.0, (EastLongitude + WestLongitude) / 2.0)));

				// A spread under half a degree in both directions gets a fixed zoom of level 7,
				// and a wider spread fits the box with 50 pixels of padding. With one point both
				// spreads are 0, so the zoom is level 7.
				if ( NorthLatitude-SouthLatitude < 0.5 && EastLongitude-WestLongitude < 0.5 ) {
					googleMap.animateCamera(CameraUpdateFactory.zoomTo(7f));
				} else {
					final LatLngBounds.Builder bc = new LatLngBounds.Builder();
					bc.include(new LatLng(NorthLatitude, EastLongitude));
					bc.include(new LatLng(SouthLatitude, WestLongitude));

					try {
						googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), 50));
					} catch (IllegalStateException ex) {
						// Map not laid out yet: retry once the layout is done
						final View mapView=((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mv)).getView();
						if (mapView.getViewTreeObserver().isAlive()) {
							final GoogleMap googleMapF = googleMap;
							mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
								@SuppressWarnings("deprecation")
								@Override
								public void onGlobalLayout() {
									// The listener removes itself first, so the camera is moved
									// only once, on the first completed layout.
									mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
									googleMapF.moveCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), 50));
								}
							});
						}
					}

				}

				// Stored before the task starts so that the overlay from the task's first setTime
				// can be added to this map.
				WxMap = googleMap;

		    	// A new task is built on each call, and in this activity onMapReady is the only
		    	// place the download starts.
		    	wxtileTask = new WxtileAsyncTask();
		    	wxtileTask.execute();

			}
		}	


    }


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.context = this;

		setContentView(R.layout.weathermap);
		// Cleared here and set again only if the map is requested below.
		hasMap = false;

		
		// Get reference to variables
		layout_2 = (RelativeLayout) findViewById(R.id.maplayout);
		
		cancel_button = (ImageButton) findViewById(R.id.cancel_button);
		wxtiles_button = (ImageButton) findViewById(R.id.wxtiles_button);
		list_button = (ImageButton) findViewById(R.id.list_button);
		weatherlist = (ListView) findViewById(R.id.weatherlist);
		legendImage = (ImageView) findViewById(R.id.legend);

		headerlayout = (RelativeLayout) findViewById(R.id.headerlayout);
		next_button = (ImageButton) findViewById(R.id.next_button);
		previous_button = (ImageButton) findViewById(R.id.previous_button);

		outMapType = (TextView) findViewById(R.id.outMapType);
		outMapTime = (TextView) findViewById(R.id.outMapTime);
		
		
		LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		
		
		Intent myIntent = getIntent();
		// displayColor picks the theme in the switch below and is passed on to the list adapter; a
		// missing extra gives 0, the default theme.
		displayColor = myIntent.getIntExtra("displayColor", 0);
		prefSpeedUnit= myIntent.getIntExtra("prefSpeedUnit", 0);

		
		// Back button
		cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = getIntent();
				// Returns the launching intent itself with a marker extra, so the caller can tell
				// that no pin was dropped.
				i.putExtra("PIN DROPED","FALSE");
				setResult(Activity.RESULT_OK, i);
				finish();
			}
		});

		
		
		
		// Open the MetOceanView website
		wxtiles_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.metoceanview.com"));
				startActivity(browserIntent);
			}
		});

		
		// Show the weather list
		list_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				animateWeatherListIn();
			}
		});

		

		// Next
		next_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setTime clamps the index, so pressing past the last time stays on the last one.
				timeId++;
				setTime();
			}
		});

		// Previous
		previous_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timeId--;
				setTime();
			}
		});
		

        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());

        // The map is requested only when Play services are present, OpenGL ES 2.0 is supported and
        // fine location is granted. Without fine location, onCreate returns here and skips the
        // theme, the list click handler, the orientation and the layout sizing below.
        if (status != ConnectionResult.SUCCESS) {
            Toast.makeText(this, "Unable to get Google play service.", Toast.LENGTH_LONG).show();
        } else if (detectOpenGLES20()) {
    		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
	            fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.weathermv);
	            fm.getMapAsync(this);
	    		hasMap=true;
    		} else {
    			return;
    		}		
        } else {
           Toast.makeText(this, "Your device doesn't support OpenGL ES 2.0, which is required by Google maps.", Toast.LENGTH_LONG).show();
        }


   
		/**
		 * Display colors on elements
		 */
		switch (displayColor) {
			// Any value other than 0, 1 or 2 leaves the layout's own styling unchanged.
			case 0: // Default
				cancel_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
				list_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
				next_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
				previous_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
				headerlayout.setBackgroundColor(Color.parseColor("#A0000000"));
				outMapType.setTextColor(getResources().getColor(R.color.headerColor));
				outMapTime.setTextColor(getResources().getColor(R.color.headerColor));
				// The background drawable set on the next line replaces this colour.
				weatherlist.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
				weatherlist.setBackgroundDrawable(getResources().getDrawable(R.drawable.roundcorners));
				weatherlist.setCacheColorHint(getResources().getColor(R.color.backgroundColor));
				cancel_button.setImageDrawable(getResources().getDrawable(R.drawable.back));
				list_button.setImageDrawable(getResources().getDrawable(R.drawable.rewind));
				next_button.setImageDrawable(getResources().getDrawable(R.drawable.fastforward));
				previous_button.setImageDrawable(getResources().getDrawable(R.drawable.rewind));
				break;
			case 1: // Day
				cancel_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
				list_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
				next_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
				previous_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
				headerlayout.setBackgroundColor(Color.parseColor("#A0FFFFFF"));
				outMapType.setTextColor(getResources().getColor(R.color.headerColorBlack));
				outMapTime.setTextColor(getResources().getColor(R.color.headerColorBlack));
				weatherlist.setBackgroundColor(getResources().getColor(R.color.backgroundColorBlack));
				weatherlist.setBackgroundDrawable(getResources().getDrawable(R.drawable.roundcorners_white));
				weatherlist.setCacheColorHint(getResources().getColor(R.color.backgroundColorBlack));
				cancel_button.setImageDrawable(getResources().getDrawable(R.drawable.back_white));
				list_button.setImageDrawable(getResources().getDrawable(R.drawable.rewind_white));
				next_button.setImageDrawable(getResources().getDrawable(R.drawable.fastforward_white));
				previous_button.setImageDrawable(getResources().getDrawable(R.drawable.rewind_white));
				break;
			case 2: // Night
				cancel_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
				list_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
				next_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
				previous_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
				headerlayout.setBackgroundColor(Color.parseColor("#A0000000"));
				outMapType.setTextColor(getResources().getColor(R.color.headerColorNight));
				outMapTime.setTextColor(getResources().getColor(R.color.headerColorNight));
				weatherlist.setBackgroundColor(getResources().getColor(R.color.backgroundColorNight));
				weatherlist.setBackgroundDrawable(getResources().getDrawable(R.drawable.roundcorners));
				weatherlist.setCacheColorHint(getResources().getColor(R.color.backgroundColorNight));
				cancel_button.setImageDrawable(getResources().getDrawable(R.drawable.back_night));
				list_button.setImageDrawable(getResources().getDrawable(R.drawable.rewind_night));
				next_button.setImageDrawable(getResources().getDrawable(R.drawable.fastforward_night));
				previous_button.setImageDrawable(getResources().getDrawable(R.drawable.rewind_night));
				break;
		}

		// position indexes keysTable and viewsTable because the adapter is built from viewsTable
		// in the same order; choosing a layer resets to that layer's first time.
		weatherlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				animateWeatherListOut();
				mapId = position;
				timeId = 0;
				
				getTimes();
			}
		});



		// Forced to landscape and kept awake; the 480 by 295 design grid is landscape-shaped.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Sizes are unknown until the first layout pass, so setPageSize runs from a listener that
		// removes itself after one call.
		ViewTreeObserver vto = layout_2.getViewTreeObserver(); 
		if (vto != null ) {
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() { 
					globHeight = layout_2.getHeight(); 
					globWidth = layout_2.getWidth();
					setPageSize(globWidth,globHeight);


					ViewTreeObserver obs = layout_2.getViewTreeObserver();
					obs.removeGlobalOnLayoutListener(this);
				} 
			}); 
		}
		
	}
	
	/**
	 * Shows the selected layer's name, starts its legend download, copies its time strings from
	 * json into a fresh timeTable and shows the clamped timeId through setTime. It needs json,
	 * keysTable and viewsTable from the download task; a JSON error is logged and leaves the
	 * previous timeTable in place.
	 */
	public void getTimes() {
		try {

			outMapType.setText(viewsTable.get(mapId));
			getLegend();
			
			JSONObject jsTimes = json.getJSONObject("times");

			JSONArray jTime = jsTimes.getJSONArray(keysTable.get(mapId));

			timeTable = new ArrayList<String>();
			
			for (int i = 0; i < jTime.length(); i++) {
				timeTable.add((String)jTime.get(i));
			}
			
			setTime();

			// Only the first load calls setCurrentTime, which clears firstview so that later loads
			// skip this step.
			if ( firstview ) {
				setCurrentTime(outMapTime.getText().toString());
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setCurrentTime(String time) {
		firstview = false;
	}
	

	private void setTime() {
		// Clamps into range: with 5 times, timeId 7 becomes 4 and -1 becomes 0; with no times, the
		// first step gives -1 and the second gives 0.
		if ( timeId >= timeTable.size()) timeId = timeTable.size()-1;
		if ( timeId < 0 ) timeId = 0;
		
		// With an empty time table, timeKey keeps its previous value, and before the first load it
		// is still null, so there is nothing to show.
		if (timeTable.size() > 0) {
			timeKey = timeTable.get(timeId);			
		}
		if (timeKey == null) return;
		
		// Times are read as UTC and shown day-first in the device's default time zone.
		SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		inputFormat.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));

		SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

		Date date = null;
		try {
			date = inputFormat.parse(timeKey);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A time that cannot be parsed leaves the label and the overlay as they were.
		if (date == null) return;
		outMapTime.setText(outputFormat.format(date));

		addWXtiles();
	}
	
	public void addWXtiles() {
		
		// Cuts the timestamp out of timeKey by position: characters 0-3 give the year, 5-6 the
		// month, 8-9 the day and 11-12 the hour. A key of form yyyy-MM-dd HH:mm:ss therefore
		// becomes yyyyMMdd_HHz, and the minutes and seconds are dropped.
		String timestamp = timeKey.substring(0, 4);
		timestamp += timeKey.substring(5, 7);
		timestamp += timeKey.substring(8, 10);
		timestamp += "_";
		timestamp += timeKey.substring(11, 13);
		timestamp += "z";

		// The path parts are the cycle key from the init response, the layer key and the
		// timestamp; {z}, {x} and {y} are left in place for the provider.
		mUrl = String.format("http://tiles.metoceanview.com/wx/tile/%s/%s/%s/{z}/{x}/{y}.png", 
				wxtileKey, keysTable.get(mapId), timestamp);
		
		TileProvider mTileProvider = new TranslucentUrlTileProvider(mUrl);

		// The old overlay is removed first so that overlays do not stack; the new one is added
		// only once the map is ready.
		removeWXtiles();  // Remove any wxtiles available
		if ( WxMap != null) {
			weatherTiles = WxMap.addTileOverlay(new TileOverlayOptions().tileProvider(mTileProvider));
		}
	}
	
	public void removeWXtiles() {
		if ( weatherTiles != null ) {
			weatherTiles.remove();
			weatherTiles = null;
		}
	}
	
	public void getLegend() {
		String url;
		// The colour bar for the selected layer is fetched in the background by LoadImage, which
		// sizes legendImage when the image arrives.
		url = String.format("http://tiles.metoceanview.com/wx/colorbar/%s/small/vert", keysTable.get(mapId));
		
		new LoadImage().execute(url);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)  {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Showing and hiding only move the list. At 190 of the 480-unit width, the 300-unit list ends
	 * near the right edge; at 480 it starts past that edge and is off screen.
	 */
	private void animateWeatherListIn() {
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(newX(300), newY(260));
		params4.setMargins(newX(190), newY(20), 0, 0);
		weatherlist.setLayoutParams(params4);
	}
	
	private void animateWeatherListOut() {
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(newX(300), newY(260));
		params4.setMargins(newX(480), newY(20), 0, 0);
		weatherlist.setLayoutParams(params4);
	}
	
	public void reReadAdapter() {
		// Rebuilt from viewsTable after each download; the adapter also receives the page size and
		// the theme.
		mapTypeAdapter = new mapTypeAdapter(weatherMapActivity.this, viewsTable.toArray(new String[viewsTable.size()]), globWidth, globHeight, displayColor);
		weatherlist.setAdapter(mapTypeAdapter);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	private boolean detectOpenGLES20() {
		ActivityManager am =
				(ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion holds the major version in its upper 16 bits and the minor version in its
		// lower 16 bits, so 0x20000 means 2.0 and any later version compares greater.
		return (info.reqGlEsVersion >= 0x20000);
	}

	/**
	 * Static, so every instance shares them; putLatLong sets them, and onMapReady overwrites them
	 * from the intent before centring the map.
	 */
	private static double lat;
	private static double lon;

	public static void putLatLong(double latitude, double longitude) {
		lat = latitude;
		lon = longitude;
	}

	
	/**
	 * Rescale
	 */
	private int newX(int oldX) {
		// Maps a coordinate on the 480-wide design grid to pixels: on a 960-pixel-wide layout, 300
		// becomes 600. Integer division rounds down.
		return (globWidth * oldX) / 480; 
	}

	private int newY(int oldY) {
		// Does the same for height on the 295-high grid: with 590 pixels, 260 becomes 520.
		return (globHeight * oldY) / 295;
	}
	
	public int newFontSize(int oldFontSize) {
		// dipScale is the pixel count of 100 dp, so 100 times size divided by dipScale turns a
		// pixel size into dp, which is then scaled by height. At density 2, dipScale is 200, so 20
		// becomes 10, and on a 590-pixel-high layout newY(10) gives 20.
		int dipScale = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getApplicationContext().getResources().getDisplayMetrics());
		return newY((100*oldFontSize)/dipScale);
	}
	

	/**
	 * Places every control in design-grid units, while the fixed 20 and 40 pixel offsets are not
	 * scaled. It must run after globWidth and globHeight are set, because newX and newY read those
	 * fields rather than these parameters.
	 */
	private void setPageSize(int globWidth, int globHeight) {

		RelativeLayout.LayoutParams	params1; 

					
		// Exit button
		params1 = new RelativeLayout.LayoutParams(newX(45),newY(45));
		params1.setMargins(20, newY(205), 0, 0);
		cancel_button.setLayoutParams(params1);

		// MetOceanView button
		params1 = new RelativeLayout.LayoutParams(newX(45),newY(45));
		params1.setMargins(newX(435)-20, newY(5), 0, 0);
		wxtiles_button.setLayoutParams(params1);


		// Weather list, placed off screen
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(newX(300), newY(260));
		// The list starts at the right edge of the grid, hidden, in the same place
		// animateWeatherListOut puts it.
		params4.setMargins(newX(480), newY(20), 0, 0);
		weatherlist.setLayoutParams(params4);


		// List button
		params1 = new RelativeLayout.LayoutParams(newX(45),newY(45));
		params1.setMargins(newX(458), newY(137), 0, 0);
		list_button.setLayoutParams(params1);

		
		// header-panel
		RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(newX(360)-40,newY(60));
		params10.setMargins(newX(60)+20, newY(240), 0, 0);
		headerlayout.setLayoutParams(params10);

		
		// Previous button
		RelativeLayout.LayoutParams params11 = new RelativeLayout.LayoutParams(newX(45),newY(45));
		params11.setMargins(newX(5), newY(8), 0, 0);
		previous_button.setLayoutParams(params11);  
		
		// Next button
		RelativeLayout.LayoutParams params12 = new RelativeLayout.LayoutParams(newX(45),newY(45));
		params12.setMargins(newX(310)-40, newY(8), 0, 0);
		next_button.setLayoutParams(params12);

		// Map type label
		RelativeLayout.LayoutParams params13 = new RelativeLayout.LayoutParams(newX(260)-40, newY(30));
		params13.setMargins(newX(50), newY(0), 0, 0);
		outMapType.setLayoutParams(params13);
		outMapType.setTextSize(newFontSize(20));
		
				
		// Map time label
		RelativeLayout.LayoutParams params14 = new RelativeLayout.LayoutParams(newX(260)-40, newY(30));
		params14.setMargins(newX(50), newY(30), 0, 0);
		outMapTime.setLayoutParams(params14);
		outMapTime.setTextSize(newFontSize(20));
		
	}
	
	/**
	 * Private class to handle tiles from MetOceanView
	 */
	public class TranslucentUrlTileProvider implements TileProvider {
		private String url;
		private Paint opacityPaint = new Paint();

	    public TranslucentUrlTileProvider(String url) {
	        this.url = url;
			setOpacity(50);
	    }

	    public void setOpacity(int opacity) {
			// Converts a percentage to alpha: 50 gives 127.5, which rounds to 128 out of 255.
			int alpha = (int) Math.round(opacity * 2.55);
			opacityPaint.setAlpha(alpha);
		}

		@Override
	    public Tile getTile(int x, int y, int zoom) {
	        URL tileUrl = getTileUrl( x,  y, zoom);
	        
	        Tile tile = null;
	        ByteArrayOutputStream byteArrayOutputStream = null;

	        try {

				InputStream tileStream = tileUrl.openConnection().getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(tileStream);
				tileStream.close();
				bitmap = adjustOpacity(bitmap);
				byteArrayOutputStream = new ByteArrayOutputStream();
				// Re-encoded as PNG so the alpha set by adjustOpacity is kept; PNG ignores the
				// quality value.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
				byte[] byteArray = byteArrayOutputStream.toByteArray();
	        	tile = new Tile(256, 256, byteArray);
	        } catch (IOException e) {
		        e.printStackTrace();
	        } finally {
		        if (byteArrayOutputStream != null) {
			        try {
			        	byteArrayOutputStream.close();
			        } catch (IOException e) {}
		        }
	        }
	        return tile;
	    }

	    public URL getTileUrl(int x, int y, int zoom) {
			// The template takes rows counted from the other end, so the map's row is flipped: at
			// zoom 3 there are 8 rows, and row 2 becomes row 5.
			int ymax = 1 << zoom;
	        int inverse_y = ymax - y - 1;
	        URL tileURL = null;
	        try {
	        	tileURL = new URL(url.replace("{z}", ""+zoom).replace("{x}", ""+x).replace("{y}", ""+inverse_y));
	        } catch (MalformedURLException mex) {
	        	mex.printStackTrace();
	        }
	        return tileURL;

	    }
	    
		private Bitmap adjustOpacity(Bitmap bitmap) {
			// Drawing through opacityPaint onto a fresh, transparent 256 by 256 bitmap applies the
			// alpha; any part of a larger source beyond that size is cut off.
			Bitmap mutableBitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mutableBitmap);
			canvas.drawBitmap(bitmap, 0, 0, opacityPaint);
			return mutableBitmap;
		}

	}		

	
	/**
	 * Downloads one image URL in the background and, on the UI thread, shows it as the legend
	 * scaled to a height of 195 grid units.
	 */
	private class LoadImage extends AsyncTask<String, String, Bitmap> {

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        // The dialog is kept in the activity's pDialog field, which onPostExecute dismisses in
	        // both outcomes.
	        pDialog = new ProgressDialog(weatherMapActivity.this);
	        pDialog.setMessage("Loading Image ....");
	        pDialog.show();

	    }
	    @Override
	    protected Bitmap doInBackground(String... args) {
	        try {
	            // The result is kept in the activity's bitmap field; a failed load returns null.
	            bitmap = null;
	            bitmap = BitmapFactory.decodeStream((InputStream)new URL(args[0]).getContent());
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return bitmap;
	    }
	    @Override
	    protected void onPostExecute(Bitmap image) {

	        if(image != null) {
	        	legendImage.setImageBitmap(image);
	        	float scale;
	        	float width;
	        	float height;
	            width = image.getWidth();
	            height = image.getHeight();
	            // Scales to a fixed height while keeping the aspect ratio: if newY(195) is 390
	            // pixels and the image is 40 by 300, the scale is 1.3 and the legend becomes 52 by
	            // 390.
	            scale = newY(195)/height;
	            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(width*scale),(int)(height*scale));
	    		params.setMargins(0, 0, 0, 0);
	            legendImage.setLayoutParams(params);
	            pDialog.dismiss();

	        } else {
	            pDialog.dismiss();
	            Toast.makeText(weatherMapActivity.this, "Image Does Not exist or Network Error", Toast.LENGTH_SHORT).show();
	        }
	    }
	}

	ProgressDialog pDialog;
	Bitmap bitmap;

	
	/**
	 * Downloads the init JSON on a background thread into result, then parses it on the UI thread
	 * and starts showing the first layer. Cancelling the progress dialog cancels the task.
	 */
	class WxtileAsyncTask extends AsyncTask<String, String, Void> {
		private ProgressDialog progressDialog = new ProgressDialog(weatherMapActivity.this);
		InputStream inputStream = null;
		/**
		 * Holds the response body and stays empty if the download fails.
		 */
		String result = "";


		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Downloading weather data...");
			progressDialog.show();
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					WxtileAsyncTask.this.cancel(true);
				}
			});
		}

		@Override
		protected Void doInBackground(String... params) {
			
		    new ArrayList<>();

		    HttpURLConnection urlConnection = null;
		    try {
		        URL url = new URL("http://tiles.metoceanview.com/wx/tile/init?domain=regatta.example");
		        urlConnection = (HttpURLConnection) url.openConnection();
		        inputStream = urlConnection.getInputStream();
		        InputStreamReader isw = new InputStreamReader(inputStream);
		        
		        // Each line is appended with a newline, which JSON parsing treats as whitespace.
		        BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
		        StringBuilder sBuilder = new StringBuilder();
		 
		        String line = null;
		        while ((line = bReader.readLine()) != null) {
		            sBuilder.append(line + "\n");
		        }
		 
		        inputStream.close();
		        result = sBuilder.toString();
		     
		    } catch (Exception e) {
		        e.printStackTrace();
		    } finally {
		        if (urlConnection != null)
		        	urlConnection.disconnect();
		    }
			// Nothing is returned; onPostExecute reads the result field instead.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			try {
				// On a failed download, result stays "", JSONObject throws, and a toast says so.
				// The dialog is still dismissed.
				json = new JSONObject(this.result);

			    // cycle is the forecast key used in every tile URL.
			    wxtileKey = json.getString("cycle");
			    
			    /*
			     *  Get the views.
			     */
			    mapId = 0;
			    // Each load starts at the first layer and its first time.
			    timeId = 0;

			    
			    jsViews = json.getJSONObject("views");

			    @SuppressWarnings("unchecked")
				Iterator<String> iter = jsViews.keys();
			    keysTable = new ArrayList<String>();
			    viewsTable = new ArrayList<String>();
			     
			    while(iter.hasNext()){
		            String key = iter.next();
		            keysTable.add(key);
		            
		            try {
		                viewsTable.add((String) jsViews.get(key));
		            } catch (JSONException e) {
		            }
		        }
			     
			    // getTimes runs before the adapter is set, so the first layer is shown at once.
			    getTimes();
				
				
				reReadAdapter();
				

				
			} catch (JSONException e) {
				Toast.makeText(weatherMapActivity.this, "Weather data could not be loaded.", Toast.LENGTH_LONG).show();
			}
		    
			// Runs after both a successful load and a JSON error, because the catch block does not
			// return.
			progressDialog.dismiss();
		}
	}
	
	

}
