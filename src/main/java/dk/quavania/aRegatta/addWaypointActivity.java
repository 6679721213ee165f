/*
 * Shows a landscape form for entering a waypoint as degrees, minutes and either seconds or
 * thousandths of a minute, filled first from intent extras, from a stored waypoint when editing,
 * or from the app's current position on request. onCreate finds the views, applies one of three
 * colour themes and attaches the listeners. setPosition turns a signed decimal-degree value into
 * the text fields and hemisphere toggles, and each action button parses those fields back into
 * signed decimal degrees. Save writes the waypoint through dataHelper and finishes; the buoy
 * buttons return the position as strings without writing anything; the map button opens
 * mapActivity, whose pin result comes back through onActivityResult into setPosition. After the
 * first layout pass, setPageSize rescales every view from a 480 x 295 reference layout.
 */
package dk.quavania.aRegatta;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

public class addWaypointActivity extends Activity {
	String TAG = "addWaypointActivity";
	ArrayList<Waypoint> waypoints;
	
	/**
	 * WaypointFormat 0 means the third position field holds whole seconds and 1 means it holds
	 * thousandths of a minute (see the texts set near the end of onCreate). It chooses the length
	 * filter, the parse divisor and the output format, so every reader and writer of the fields
	 * must agree on it.
	 */
	int WaypointFormat, displayColor;
	/**
	 * These start as intent extras and are replaced by the measured layout size in onGlobalLayout.
	 * newX and newY scale from them, and the map button passes them on to mapActivity.
	 */
	int globWidth, globHeight;
	/**
	 * Any value other than -1 hides the buoy buttons and shows the update button. Only values >= 0
	 * load a stored row and make save update rather than add.
	 */
	int editId;
	int dbTarget;
	/**
	 * The position the form opens with, in signed decimal degrees with south and west negative. It
	 * comes from the intent, is replaced by the stored waypoint in edit mode, and is replaced by
	 * the app's fix when the update button is pressed.
	 */
	float globLatitude, globLongitude;
	/**
	 * The app's own position, read once in onCreate and refreshed only by the update button. It is
	 * sent to the map as its latitude/longitude, separate from the typed waypoint.
	 */
	float currentLatitude, currentLongitude;
	/**
	 * Used only to forward "showSatelite" to mapActivity as 1 or 0.
	 */
	boolean showSatelite;
	
	/**
	 * Root layout whose measured width and height drive setPageSize.
	 */
	RelativeLayout layout_2;
	/**
	 * A checked north toggle means positive latitude, but a checked west toggle means negative
	 * longitude. setPosition and every parser use this opposite sense, so both sides must change
	 * together.
	 */
	ToggleButton north_south_Button;
	ToggleButton west_east_Button;
	ImageButton save_button;
	ImageButton map_button;
	ImageButton cancel_button;
	ImageButton update_button;
	EditText inLonDeg;
	EditText inLonMin;
	EditText inLonSec;
	EditText inLatDeg;
	EditText inLatMin;
	EditText inLatSec;
	EditText inWptName;
	EditText inWptDescription;
	ImageButton buoy1Button;
	ImageButton buoy2Button;
	ImageButton buoy3Button;
	TextView buoy1Label;
	TextView buoy2Label;
	TextView buoy3Label;
	TextView waypointFormatTxt;
	TextView nameHdr;
	TextView descriptionHdr;
	TextView latitude;
	TextView longitude;


    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_waypoint);
        
      //Create and initialize our intent to retrieve params from the event intent.
        Intent myIntent = getIntent();
        // A missing "waypointFormat" extra gives 0, so entry defaults to whole seconds.
        WaypointFormat = myIntent.getIntExtra("waypointFormat",0);
        globLatitude = myIntent.getFloatExtra("latitude", 0);
        globLongitude = myIntent.getFloatExtra("longitude", 0);
        globWidth = myIntent.getIntExtra("width", 0);
        globHeight = myIntent.getIntExtra("height", 0);
		displayColor = myIntent.getIntExtra("displayColor", 0); // 0=Day , 1 = Black, 2 = night
		editId = myIntent.getIntExtra("id", 0); // >=0 edit, -1 new
		dbTarget =  myIntent.getIntExtra("distance-bearing", 0);
		// Only the value 1 turns satellite display on; a missing extra or any other number turns
		// it off.
		if(myIntent.getIntExtra("showSatelite", 0)==1)
			showSatelite = true;
		else
			showSatelite = false;
		
		// current position
		ARegattaApp appState = ((ARegattaApp)getApplicationContext());
		// The app's position is captured here once; later GPS changes reach this form only through
		// the update button.
		currentLatitude = appState.getLatitude();
		currentLongitude = appState.getLongitude();
    	
        // The form is fixed to landscape to match the wide 480 x 295 reference used by
        // setPageSize. The keep-on flag stops the screen from dimming while the user types.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        layout_2 = (RelativeLayout) findViewById(R.id.add_waypointlayout);
    	inWptName  = (EditText) findViewById(R.id.inWptName);
    	inWptDescription  = (EditText) findViewById(R.id.inWptDescription);
    	// Placeholder name; edit mode overwrites it only if a row with a matching id is found.
    	inWptName.setText("Waypoint name");

    	nameHdr = (TextView) findViewById(R.id.name);
    	descriptionHdr = (TextView) findViewById(R.id.description);
    	
    	latitude = (TextView) findViewById(R.id.latitude);
    	inLatDeg  = (EditText) findViewById(R.id.inLatDeg);
    	inLatMin  = (EditText) findViewById(R.id.inLatMin);
    	inLatSec  = (EditText) findViewById(R.id.inLatSec);
    	
    	//Watchout for Leading Zero Issue:
    	inLatSec.setOnFocusChangeListener(new OnFocusChangeListener() {
    	    @Override
    	    public void onFocusChange(View v, boolean hasFocus)
    	    {
    	        // On leaving the latitude thousandths field in format 1, the typed digits are read
    	        // as the leading digits of a three-digit fraction. For example "5" becomes 500,
    	        // "05" becomes 050 and "123" stays 123. An empty or non-numeric field fails to
    	        // parse, so Sec stays 0 and is shown as "000". Format 0 seconds are left as typed.
    	        if(!hasFocus && WaypointFormat == 1)
    	        {
    	        	String tempStr = "";
    	        	int Sec = 0;
    	        	tempStr = inLatSec.getText().toString();
    	    		try {
    	    			Sec = Integer.parseInt(tempStr);
    	    		}
    	    		catch ( NumberFormatException e) {
    	    			
    	    		}
    	    		// The length filter below limits this field to 3 characters in format 1, so
    	    		// the exponent is 0 to 3 and the factor is 1, 10, 100 or 1000.
    	    		int factor = (int)Math.pow(10, 3-tempStr.length()); 
    	    		Sec = Sec * factor;
    	    		inLatSec.setText(String.format("%03d",Sec));
    	        }
    	    }
    	});
    	
    	
    	longitude = (TextView) findViewById(R.id.longitude);
    	inLonDeg  = (EditText) findViewById(R.id.inLonDeg);
    	inLonMin  = (EditText) findViewById(R.id.inLonMin);
    	inLonSec  = (EditText) findViewById(R.id.inLonSec);
    	
    	inLonSec.setOnFocusChangeListener(new OnFocusChangeListener() {
    	    @Override
    	    public void onFocusChange(View v, boolean hasFocus)
    	    {
    	        // Same padding for the longitude thousandths field; the two listeners must stay in
    	        // step so both axes read alike.
    	        if(!hasFocus && WaypointFormat == 1)
    	        {
    	        	String tempStr = "";
    	        	int Sec = 0;
    	        	tempStr = inLonSec.getText().toString();
    	    		try {
    	    			Sec = Integer.parseInt(tempStr);
    	    		}
    	    		catch ( NumberFormatException e) {
    	    			
    	    		}
    	    		int factor = (int)Math.pow(10, 3-tempStr.length()); 
    	    		Sec = Sec * factor;
    	    		inLonSec.setText(String.format("%03d",Sec));
    	        }
    	    }
    	});
    	
    	// Only the two seconds/thousandths fields are limited here: 3 digits for thousandths of a
    	// minute, 2 for seconds.
    	if(WaypointFormat == 1){
    		InputFilter[] FilterArray = new InputFilter[1];
    		FilterArray[0] = new InputFilter.LengthFilter(3);
    		inLatSec.setFilters(FilterArray);
    		inLonSec.setFilters(FilterArray);
    	}
    	else {
    		InputFilter[] FilterArray = new InputFilter[1];
    		FilterArray[0] = new InputFilter.LengthFilter(2);
    		inLatSec.setFilters(FilterArray);
    		inLonSec.setFilters(FilterArray);
    	}
    	
    	waypointFormatTxt = (TextView) findViewById(R.id.waypointFormat);
    	save_button = (ImageButton) findViewById(R.id.save_button);
    	map_button = (ImageButton) findViewById(R.id.map_button);
    	cancel_button = (ImageButton) findViewById(R.id.cancel_button);
    	update_button = (ImageButton) findViewById(R.id.update_button);
    	north_south_Button = (ToggleButton) findViewById(R.id.north_south_button);
    	west_east_Button = (ToggleButton) findViewById(R.id.west_east_button);
    	
    	buoy1Label = (TextView) findViewById(R.id.buoy1Label);
    	buoy1Button = (ImageButton) findViewById(R.id.buoy1_button);
    	buoy2Label = (TextView) findViewById(R.id.buoy2Label);
    	buoy2Button = (ImageButton) findViewById(R.id.buoy2_button);
    	buoy3Label = (TextView) findViewById(R.id.buoy3Label);
    	buoy3Button = (ImageButton) findViewById(R.id.buoy3_button);
    	// Buoy shortcuts are offered only for a new entry (-1), and the update-from-GPS button
    	// only otherwise. An id such as -2 hides the buoys and shows update, yet nothing is loaded
    	// and save adds a new row, because the later tests use >= 0.
    	if(editId == -1) {
    		buoy1Label.setVisibility(View.VISIBLE);
    		buoy1Button.setVisibility(View.VISIBLE);
    		buoy2Label.setVisibility(View.VISIBLE);
    		buoy2Button.setVisibility(View.VISIBLE);
    		buoy3Label.setVisibility(View.VISIBLE);
    		buoy3Button.setVisibility(View.VISIBLE);
    		update_button.setVisibility(View.INVISIBLE);
    	}
    	else {
    		buoy1Label.setVisibility(View.INVISIBLE);
    		buoy1Button.setVisibility(View.INVISIBLE);
    		buoy2Label.setVisibility(View.INVISIBLE);
    		buoy2Button.setVisibility(View.INVISIBLE);
    		buoy3Label.setVisibility(View.INVISIBLE);
    		buoy3Button.setVisibility(View.INVISIBLE);
    		update_button.setVisibility(View.VISIBLE);   
    	}
    	
    	// Each case sets the same set of views. A displayColor other than 0, 1 or 2 matches no
    	// case and leaves the colours and drawables from the layout file.
    	switch(displayColor) {
    	case 0: // DAY
    		layout_2.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
        	nameHdr.setTextColor(getResources().getColor(R.color.headerColor));
        	descriptionHdr.setTextColor(getResources().getColor(R.color.headerColor));
        	latitude.setTextColor(getResources().getColor(R.color.headerColor));
        	longitude.setTextColor(getResources().getColor(R.color.headerColor));
        	waypointFormatTxt.setTextColor(getResources().getColor(R.color.headerColor));
        	buoy1Label.setTextColor(getResources().getColor(R.color.headerColor));
        	buoy2Label.setTextColor(getResources().getColor(R.color.headerColor));
        	buoy3Label.setTextColor(getResources().getColor(R.color.headerColor));
        	save_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
        	map_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
        	cancel_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
        	update_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
        	buoy1Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
        	buoy2Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
        	buoy3Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
        	save_button.setImageDrawable(getResources().getDrawable(R.drawable.save));
        	map_button.setImageDrawable(getResources().getDrawable(R.drawable.world));
        	cancel_button.setImageDrawable(getResources().getDrawable(R.drawable.cancel));
        	update_button.setImageDrawable(getResources().getDrawable(R.drawable.locate));
        	buoy1Button.setImageDrawable(getResources().getDrawable(R.drawable.grey_flag));
        	buoy2Button.setImageDrawable(getResources().getDrawable(R.drawable.grey_flag));
        	buoy3Button.setImageDrawable(getResources().getDrawable(R.drawable.grey_flag));
            break;
    	case 1: // BLACK
    		layout_2.setBackgroundColor(getResources().getColor(R.color.backgroundColorBlack));
        	nameHdr.setTextColor(getResources().getColor(R.color.headerColorBlack));
        	descriptionHdr.setTextColor(getResources().getColor(R.color.headerColorBlack));
        	latitude.setTextColor(getResources().getColor(R.color.headerColorBlack));
        	longitude.setTextColor(getResources().getColor(R.color.headerColorBlack));
        	waypointFormatTxt.setTextColor(getResources().getColor(R.color.headerColorBlack));
        	buoy1Label.setTextColor(getResources().getColor(R.color.headerColorBlack));
        	buoy2Label.setTextColor(getResources().getColor(R.color.headerColorBlack));
        	buoy3Label.setTextColor(getResources().getColor(R.color.headerColorBlack));
        	save_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
        	map_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
        	cancel_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
        	update_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
        	buoy1Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
        	buoy2Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
        	buoy3Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
        	save_button.setImageDrawable(getResources().getDrawable(R.drawable.save_white));
        	map_button.setImageDrawable(getResources().getDrawable(R.drawable.world_white));
        	cancel_button.setImageDrawable(getResources().getDrawable(R.drawable.cancel_white));
        	update_button.setImageDrawable(getResources().getDrawable(R.drawable.locate_white));
        	buoy1Button.setImageDrawable(getResources().getDrawable(R.drawable.grey_flag_white));
        	buoy2Button.setImageDrawable(getResources().getDrawable(R.drawable.grey_flag_white));
        	buoy3Button.setImageDrawable(getResources().getDrawable(R.drawable.grey_flag_white));
            break;  
    	case 2: // NIGHT
    		layout_2.setBackgroundColor(getResources().getColor(R.color.backgroundColorNight));
        	nameHdr.setTextColor(getResources().getColor(R.color.headerColorNight));
        	descriptionHdr.setTextColor(getResources().getColor(R.color.headerColorNight));
        	latitude.setTextColor(getResources().getColor(R.color.headerColorNight));
        	longitude.setTextColor(getResources().getColor(R.color.headerColorNight));
        	waypointFormatTxt.setTextColor(getResources().getColor(R.color.headerColorNight));
        	buoy1Label.setTextColor(getResources().getColor(R.color.headerColorNight));
        	buoy2Label.setTextColor(getResources().getColor(R.color.headerColorNight));
        	buoy3Label.setTextColor(getResources().getColor(R.color.headerColorNight));
        	save_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
        	map_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
        	cancel_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
        	update_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
        	buoy1Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
        	buoy2Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
        	buoy3Button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
        	save_button.setImageDrawable(getResources().getDrawable(R.drawable.save_night));
        	map_button.setImageDrawable(getResources().getDrawable(R.drawable.world_night));
        	cancel_button.setImageDrawable(getResources().getDrawable(R.drawable.cancel_night));
        	update_button.setImageDrawable(getResources().getDrawable(R.drawable.locate_night));
        	buoy1Button.setImageDrawable(getResources().getDrawable(R.drawable.grey_flag_night));
        	buoy2Button.setImageDrawable(getResources().getDrawable(R.drawable.grey_flag_night));
        	buoy3Button.setImageDrawable(getResources().getDrawable(R.drawable.grey_flag_night));
            break;          
    	} 
    	
    	// Any format other than 0 or 1 leaves this hint text as defined in the layout.
    	if (WaypointFormat == 0) waypointFormatTxt.setText("Position is entered as Degreas, minutes and seconds.");
    	if (WaypointFormat == 1) waypointFormatTxt.setText("Position is entered as Degreas, minutes and decimals.");
    	
    	// Edit mode scans every stored waypoint for the id. If none matches, the intent position
    	// and the placeholder name stay. If several rows share the id, the loop does not stop, so
    	// the last one wins.
    	if(editId >= 0) {
    		// get waypoint from db for editing
            dataHelper dh = new dataHelper(this.getBaseContext());
            ArrayList<Waypoint> dbWaypoints = dh.getWaypoints(); 
            // The helper is closed before the scan, which only reads the list already returned.
            dh.close();
            for(int i=0; i< dbWaypoints.size(); i++){
            	if (dbWaypoints.get(i).id == editId) {
            		globLatitude = dbWaypoints.get(i).latitude;
            		globLongitude = dbWaypoints.get(i).longitude;
		    		inWptName.setText(dbWaypoints.get(i).name);
		    		inWptDescription.setText(dbWaypoints.get(i).description);
		    		
		    		// latitude, longitude is set in setPosition() at the end of onCreate()
            	}
            }
    	}
    	
		// Save parses all six position fields into signed decimal degrees, writes them with the
		// name and description, and finishes with a result. It is the only path in this activity
		// that writes to the database.
		save_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Save waypoint and return result.
				
				// open DB
				dataHelper dh = new dataHelper(getBaseContext()); 
				
				// Name and description are stored exactly as typed, with no empty or length check
				// here.
				String iName = inWptName.getText().toString();
				String iDescription = inWptDescription.getText().toString();
				
				String tempStr = "";
				int Deg = 0, Min = 0, Sec = 0;
				// Each parse starts from 0 and the empty catch keeps that value, so a blank or
				// non-numeric field counts as zero instead of stopping the save.
				tempStr = inLonDeg.getText().toString();
	    		try {
	    			Deg = Integer.parseInt(tempStr);
	    		}
	    		catch ( NumberFormatException e) {
	    			
	    		}
	    		tempStr = inLonMin.getText().toString();
	    		try {
	    			Min = Integer.parseInt(tempStr);
	    		}
	    		catch ( NumberFormatException e) {
	    			
	    		}
	    		tempStr = inLonSec.getText().toString();
	    		// The field may still hold unpadded digits when save is pressed without leaving
	    		// it, because the focus listener has not run yet. The same padding is therefore
	    		// applied here, and the field is rewritten to show the value that is stored.
	    		if(WaypointFormat == 1){
	    			Sec = 0;
		    		try {
		    			Sec = Integer.parseInt(tempStr);
		    		}
		    		catch ( NumberFormatException e) {
		    			
		    		}
		    		int factor = (int)Math.pow(10, 3-tempStr.length()); 
		    		Sec = Sec * factor;
		    		inLonSec.setText(String.format("%03d",Sec));
	    		}
	    		else {
	    			Sec = 0;
		    		try {
		    			Sec = Integer.parseInt(tempStr);
		    		}
		    		catch ( NumberFormatException e) {
		    			
		    		}
	    		}
				float iLongitude;
				// Format 0 example: 12 deg, 34 min, 56 sec gives 12 + 34/60 + 56/3600 = 12.582222.
				// Format 1 example: 12 deg, 34 min, 500 thousandths gives 12 + 34/60 + 0.5/60 =
				// 12.575.
				if (WaypointFormat == 0)
					iLongitude = Deg+Min/60f+Sec/60f/60f;
				else
					iLongitude = Deg+Min/60f+Sec/1000f/60f;
				// Only the magnitude comes from the text fields; the hemisphere comes from the
				// toggle.
				if(west_east_Button.isChecked())
					iLongitude = - iLongitude;

	    		
				tempStr = inLatDeg.getText().toString();
				Deg = 0;
	    		try {
	    			Deg = Integer.parseInt(tempStr);
	    		}
	    		catch ( NumberFormatException e) {
	    			
	    		}
	    		tempStr = inLatMin.getText().toString();
	    		Min = 0;
	    		try {
	    			Min = Integer.parseInt(tempStr);
	    		}
	    		catch ( NumberFormatException e) {
	    			
	    		}
	    		tempStr = inLatSec.getText().toString();
	    		if(WaypointFormat == 1){
	    			Sec = 0;
		    		try {
		    			Sec = Integer.parseInt(tempStr);
		    		}
		    		catch ( NumberFormatException e) {
		    			
		    		}
		    		int factor = (int)Math.pow(10, 3-tempStr.length()); 
		    		Sec = Sec * factor;
		    		inLatSec.setText(String.format("%03d",Sec));
	    		}
	    		else {
	    			Sec = 0;
		    		try {
		    			Sec = Integer.parseInt(tempStr);
		    		}
		    		catch ( NumberFormatException e) {
		    			
		    		}
	    		}
	    		float iLatitude;
	    		// Format 1 example: 55 deg, 40 min, 500 thousandths gives 55 + 40.5/60 = 55.675.
	    		if (WaypointFormat == 0)
    				iLatitude = Deg+Min/60f+Sec/60f/60f;
    			else
    				iLatitude = Deg+Min/60f+Sec/1000f/60f;
				// Latitude is negated when north is not checked, matching how setPosition sets the
				// toggle for negative values.
				if(!north_south_Button.isChecked())
					iLatitude = - iLatitude;
				

				// A non-negative editId rewrites that row; otherwise a new row is added.
				if(editId >= 0) {
					dh.updateWaypoint(editId, iName, iDescription, iLatitude, iLongitude);
				}
				else {
					dh.addWaypoint(iName, iDescription, iLatitude, iLongitude, 0);
				}
				dh.close();

				// Prepare data intent
				Intent intent = getIntent();
				intent.putExtra("WAYPOINT ADDED", "TRUE");
				
				// Activity finished ok, return the data
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		// The map button parses the fields the same way as save, including padding and rewriting
		// the thousandths fields, but writes nothing. It only sends the typed position to
		// mapActivity.
		map_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String tempStr = "";
				int Deg = 0, Min = 0, Sec = 0;
				tempStr = inLonDeg.getText().toString();
	    		try {
	    			Deg = Integer.parseInt(tempStr);
	    		}
	    		catch ( NumberFormatException e) {
	    			
	    		}
	    		tempStr = inLonMin.getText().toString();
	    		try {
	    			Min = Integer.parseInt(tempStr);
	    		}
	    		catch ( NumberFormatException e) {
	    			
	    		}
	    		tempStr = inLonSec.getText().toString();
	    		if(WaypointFormat == 1){
	    			Sec = 0;
		    		try {
		    			Sec = Integer.parseInt(tempStr);
		    		}
		    		catch ( NumberFormatException e) {
		    			
		    		}
		    		int factor = (int)Math.pow(10, 3-tempStr.length()); 
		    		Sec = Sec * factor;
		    		inLonSec.setText(String.format("%03d",Sec));
	    		}
	    		else {
	    			Sec = 0;
		    		try {
		    			Sec = Integer.parseInt(tempStr);
		    		}
		    		catch ( NumberFormatException e) {
		    			
		    		}
	    		}
				float iLongitude;
				if (WaypointFormat == 0)
					iLongitude = Deg+Min/60f+Sec/60f/60f;
				else
					iLongitude = Deg+Min/60f+Sec/1000f/60f;
				if(west_east_Button.isChecked())
					iLongitude = - iLongitude;

	    		
				tempStr = inLatDeg.getText().toString();
				Deg = 0;
	    		try {
	    			Deg = Integer.parseInt(tempStr);
	    		}
	    		catch ( NumberFormatException e) {
	    			
	    		}
	    		tempStr = inLatMin.getText().toString();
	    		Min = 0;
	    		try {
	    			Min = Integer.parseInt(tempStr);
	    		}
	    		catch ( NumberFormatException e) {
	    			
	    		}
	    		tempStr = inLatSec.getText().toString();
	    		if(WaypointFormat == 1){
	    			Sec = 0;
		    		try {
		    			Sec = Integer.parseInt(tempStr);
		    		}
		    		catch ( NumberFormatException e) {
		    			
		    		}
		    		int factor = (int)Math.pow(10, 3-tempStr.length()); 
		    		Sec = Sec * factor;
		    		inLatSec.setText(String.format("%03d",Sec));
	    		}
	    		else {
	    			Sec = 0;
		    		try {
		    			Sec = Integer.parseInt(tempStr);
		    		}
		    		catch ( NumberFormatException e) {
		    			
		    		}
	    		}
	    		float iLatitude;
	    		if (WaypointFormat == 0)
    				iLatitude = Deg+Min/60f+Sec/60f/60f;
    			else
    				iLatitude = Deg+Min/60f+Sec/1000f/60f;
				if(!north_south_Button.isChecked())
					iLatitude = - iLatitude;
				
				Intent intent = new Intent();
	    		intent.setClass(addWaypointActivity.this, mapActivity.class);
	    		intent.setAction(mapActivity.ACTIVITY_LOCATION_MAP);
	    		// The app's position goes as latitude/longitude and the typed position as
	    		// wpLatitude/wpLongitude, with showWaypoint and dropPin both set to 1.
	    		intent.putExtra("latitude",currentLatitude);
	    		intent.putExtra("longitude", currentLongitude);
	    		intent.putExtra("width", globWidth);
	    		intent.putExtra("height", globHeight);
	    		intent.putExtra("displayColor", displayColor);
	    		intent.putExtra("showWaypoint", 1);
	    		intent.putExtra("dropPin", 1);
	    		intent.putExtra("wpLatitude",iLatitude);
	    		intent.putExtra("wpLongitude", iLongitude);
	    		intent.putExtra("showStartline", 0);   // no startline to map here
				if(showSatelite)
		    		intent.putExtra("showSatelite", 1);
				else
		    		intent.putExtra("showSatelite", 0);
				
		        // Brings up the second activity
		        startActivityForResult(intent, mapActivity.ACTIVITY_MAP_ROUTE);
			}
		});

		update_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
	    		// Both the form position and the stored current position take the new fix, so a
	    		// later map launch sends the same position as both values.
	    		ARegattaApp appState = ((ARegattaApp)getApplicationContext());
				globLatitude = appState.getLatitude();
				globLongitude = appState.getLongitude();
				currentLatitude = globLatitude;
				currentLongitude = globLongitude;
				setPosition(globLatitude, globLongitude);
			}
		});

		// Cancel also reports RESULT_OK; callers can tell it from a save only by the "FALSE" value
		// of "WAYPOINT ADDED".
		cancel_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Prepare data intent
				Intent intent = getIntent();
				intent.putExtra("WAYPOINT ADDED", "FALSE");
				
				// Nothing added, return the data
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		// Buoy 1 parses the fields like save but leaves the text unchanged and writes nothing. It
		// returns the position to the caller as strings tagged with BUOY "1".
		buoy1Button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Save buoy and return result.
				String tempStr = "";
				int Deg = 0, Min = 0, Sec = 0;
				tempStr = inLonDeg.getText().toString();
	    		try {
	    			Deg = Integer.parseInt(tempStr);
	    		}
	    		catch ( NumberFormatException e) {
	    			
	    		}
	    		tempStr = inLonMin.getText().toString();
	    		try {
	    			Min = Integer.parseInt(tempStr);
	    		}
	    		catch ( NumberFormatException e) {
	    			
	    		}
	    		// As in save and map, a format 1 field that still reads "5" (no focus change yet)
	    		// is padded to 500 thousandths.
	    		tempStr = inLonSec.getText().toString();
	    		try {
	    			Sec = Integer.parseInt(tempStr);
	    		}
	    		catch ( NumberFormatException e) {
	    			
	    		}
	    		// Same thousandths scaling as the other parsers: "5" becomes 500 and an unparsable
	    		// field stays 0.
	    		if (WaypointFormat == 1)
	    			Sec = Sec * (int)Math.pow(10, 3-tempStr.length());
				float iLongitude;
				if (WaypointFormat == 0)
					iLongitude = Deg+Min/60f+Sec/60f/60f;
				else
					iLongitude = Deg+Min/60f+Sec/1000f/60f;
				if(west_east_Button.isChecked())
					iLongitude = - iLongitude;

				
				tempStr = inLatDeg.getText().toString();
				Deg = 0;
	    		try {
	    			Deg = Integer.parseInt(tempStr);
	    		}
	    		catch ( NumberFormatException e) {
	    			
	    		}
	    		tempStr = inLatMin.getText().toString();
	    		Min = 0;
	    		try {
	    			Min = Integer.parseInt(tempStr);
	    		}
	    		catch ( NumberFormatException e) {
	    			
	    		}
	    		tempStr = inLatSec.getText().toString();
	    		// Sec is reset because it still holds the longitude value; Deg and Min are reset
	    		// above for the same reason.
	    		Sec = 0;
	    		try {
	    			Sec = Integer.parseInt(tempStr);
	    		}
	    		catch ( NumberFormatException e) {
	    			
	    		}
	    		if (WaypointFormat == 1)
	    			Sec = Sec * (int)Math.pow(10, 3-tempStr.length());
				float iLatitude;
				if (WaypointFormat == 0)
					iLatitude = Deg+Min/60f+Sec/60f/60f;
				else
					iLatitude = Deg+Min/60f+Sec/1000f/60f;
				if(!north_south_Button.isChecked())
					iLatitude = - iLatitude;
				
				// Prepare data intent
				Intent intent = getIntent();
				intent.putExtra("WAYPOINT ADDED", "TRUE");
				intent.putExtra("BUOY", "1");
				// String concatenation uses Float.toString, for example "55.675", so the caller
				// must parse these extras back into numbers.
				intent.putExtra("LATITUDE", "" + iLatitude);
				intent.putExtra("LONGITUDE", "" + iLongitude);
				
				// Activity finished ok, return the data
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		// Same parsing as buoy 1; only the BUOY value "2" differs.
		buoy2Button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Save buoy and return result.
				String tempStr = "";
				int Deg = 0, Min = 0, Sec = 0;
				tempStr = inLonDeg.getText().toString();
	    		try {
	    			Deg = Integer.parseInt(tempStr);
	    		}
	    		catch ( NumberFormatException e) {
	    			
	    		}
	    		tempStr = inLonMin.getText().toString();
	    		try {
	    			Min = Integer.parseInt(tempStr);
	    		}
	    		catch ( NumberFormatException e) {
	    			
	    		}
	    		tempStr = inLonSec.getText().toString();
	    		try {
	    			Sec = Integer.parseInt(tempStr);
	    		}
	    		catch ( NumberFormatException e) {
	    			
	    		}
	    		if (WaypointFormat == 1)
	    			Sec = Sec * (int)Math.pow(10, 3-tempStr.length());
				float iLongitude;
				if (WaypointFormat == 0)
					iLongitude = Deg+Min/60f+Sec/60f/60f;
				else
					iLongitude = Deg+Min/60f+Sec/1000f/60f;
				if(west_east_Button.isChecked())
					iLongitude = - iLongitude;

				
				tempStr = inLatDeg.getText().toString();
				Deg = 0;
	    		try {
	    			Deg = Integer.parseInt(tempStr);
	    		}
	    		catch ( NumberFormatException e) {
	    			
	    		}
	    		tempStr = inLatMin.getText().toString();
	    		Min = 0;
	    		try {
	    			Min = Integer.parseInt(tempStr);
	    		}
	    		catch ( NumberFormatException e) {
	    			
	    		}
	    		tempStr = inLatSec.getText().toString();
	    		Sec = 0;
	    		try {
	    			Sec = Integer.parseInt(tempStr);
	    		}
	    		catch ( NumberFormatException e) {
	    			
	    		}
	    		if (WaypointFormat == 1)
	    			Sec = Sec * (int)Math.pow(10, 3-tempStr.length());
				float iLatitude;
				if (WaypointFormat == 0)
					iLatitude = Deg+Min/60f+Sec/60f/60f;
				else
					iLatitude = Deg+Min/60f+Sec/1000f/60f;
				if(!north_south_Button.isChecked())
					iLatitude = - iLatitude;
				
				// Prepare data intent
				Intent intent = getIntent();
				intent.putExtra("WAYPOINT ADDED", "TRUE");
				intent.putExtra("BUOY", "2");
				intent.putExtra("LATITUDE", "" + iLatitude);
				intent.putExtra("LONGITUDE", "" + iLongitude);
				
				// Activity finished ok, return the data
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		// Same parsing as buoy 1; only the BUOY value "3" differs.
		buoy3Button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Save buoy and return result.
				String tempStr = "";
				int Deg = 0, Min = 0, Sec = 0;
				tempStr = inLonDeg.getText().toString();
	    		try {
	    			Deg = Integer.parseInt(tempStr);
	    		}
	    		catch ( NumberFormatException e) {
	    			
	    		}
	    		tempStr = inLonMin.getText().toString();
	    		try {
	    			Min = Integer.parseInt(tempStr);
	    		}
	    		catch ( NumberFormatException e) {
	    			
	    		}
	    		tempStr = inLonSec.getText().toString();
	    		try {
	    			Sec = Integer.parseInt(tempStr);
	    		}
	    		catch ( NumberFormatException e) {
	    			
	    		}
	    		if (WaypointFormat == 1)
	    			Sec = Sec * (int)Math.pow(10, 3-tempStr.length());
				float iLongitude;
				if (WaypointFormat == 0)
					iLongitude = Deg+Min/60f+Sec/60f/60f;
				else
					iLongitude = Deg+Min/60f+Sec/1000f/60f;
				if(west_east_Button.isChecked())
					iLongitude = - iLongitude;

				
				tempStr = inLatDeg.getText().toString();
				Deg = 0;
	    		try {
	    			Deg = Integer.parseInt(tempStr);
	    		}
	    		catch ( NumberFormatException e) {
	    			
	    		}
	    		tempStr = inLatMin.getText().toString();
	    		Min = 0;
	    		try {
	    			Min = Integer.parseInt(tempStr);
	    		}
	    		catch ( NumberFormatException e) {
	    			
	    		}
	    		tempStr = inLatSec.getText().toString();
	    		Sec = 0;
	    		try {
	    			Sec = Integer.parseInt(tempStr);
	    		}
	    		catch ( NumberFormatException e) {
	    			
	    		}
	    		if (WaypointFormat == 1)
	    			Sec = Sec * (int)Math.pow(10, 3-tempStr.length());
				float iLatitude;
				if (WaypointFormat == 0)
					iLatitude = Deg+Min/60f+Sec/60f/60f;
				else
					iLatitude = Deg+Min/60f+Sec/1000f/60f;
				if(!north_south_Button.isChecked())
					iLatitude = - iLatitude;
				
				// Prepare data intent
				Intent intent = getIntent();
				intent.putExtra("WAYPOINT ADDED", "TRUE");
				intent.putExtra("BUOY", "3");
				intent.putExtra("LATITUDE", "" + iLatitude);
				intent.putExtra("LONGITUDE", "" + iLongitude);
				
				// Activity finished ok, return the data
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		// This runs after the edit lookup so a stored waypoint's position is shown, and after all
		// fields and toggles are found, since setPosition writes to them.
		setPosition(globLatitude, globLongitude);

        ViewTreeObserver vto = layout_2.getViewTreeObserver(); 
        // Sizes are unknown until the first layout pass, so the rescaling waits for this callback.
        vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() { 

            @SuppressWarnings("deprecation")
			public void onGlobalLayout() { 
            	// The measured root size replaces the width and height passed in the intent.
            	globHeight = layout_2.getHeight();
            	globWidth = layout_2.getWidth();
            	setPageSize(globWidth, globHeight);
            	
                ViewTreeObserver obs = layout_2.getViewTreeObserver(); 
                // setPageSize changes layout params, which requests another layout pass. Without
                // removing the listener, every pass would rescale again.
                obs.removeGlobalOnLayoutListener(this);
            } 
        });
        
    }

	/**
	 * Splits a signed decimal-degree value into degree, minute and seconds or thousandths text.
	 * The sign is moved to the toggles. The numbers are rounded, so they may differ by one in the
	 * last digit from what was typed before.
	 */
	private void setPosition(float inLatitude, float inLongitude) {
		int Deg, Min, Sec, Micro; 
		float Lat;
		// Only the magnitude is split; the sign is handled after the fields are filled.
		if(inLatitude <0)
			Lat = -inLatitude;
		else
			Lat = inLatitude;
		// setting text fields
		Deg = (int) Lat;
		// Minutes are truncated, not rounded, so the remainder below stays under one minute before
		// rounding.
		Min = (int) ((Lat - Deg)*60f);
		// Rounding can give 60 seconds or 1000 thousandths when the value is just below the next
		// minute. The minute is then carried up.
		Sec = Math.round((Lat-Deg)*3600f - 60f*Min);
		// For 55.675: Deg 55, 0.675 x 60 = 40.5 gives Min 40, Sec round(2430 - 2400) = 30 and
		// Micro round(1000 x 0.5) = 500 (float error aside).
		Micro = Math.round(1000f* ((Lat-Deg)*60f - Min));
		// Carry example in format 0: 10.99999 gives Min 59 and Sec round(59.96) = 60. That becomes
		// Min 60, Sec 0, then Deg 11 and Min 0. Only the unit actually shown is tested for
		// overflow.
		if (WaypointFormat == 0 ? Sec == 60 : Micro == 1000) { Min++; Sec = 0; Micro = 0; }
		if (Min == 60) { Deg++; Min = 0; }
		// Degrees are shown zero-padded to three digits, for example "055".
		inLatDeg.setText(String.format("%03d",Deg));
		inLatMin.setText(String.format("%02d",Min));
		if (WaypointFormat == 0)
			inLatSec.setText(String.format("%02d",Sec));
		else
			inLatSec.setText(String.format("%03d",Micro));
			
		// Negative latitude unchecks north, which the parsers read back as negative.
		if(inLatitude <0) // south
			north_south_Button.setChecked(false);
		else
			north_south_Button.setChecked(true);
		
		// Lat is reused for the longitude magnitude; the steps mirror the latitude block,
		// including the carry.
		if(inLongitude <0)
			Lat = -inLongitude;
		else
			Lat = inLongitude;
		// setting text fields
		Deg = (int) Lat;
		Min = (int) ((Lat - Deg)*60f);
		Sec = Math.round((Lat-Deg)*3600f - 60f*Min);
		Micro = Math.round(1000f* ((Lat-Deg)*60f - Min));
		if (WaypointFormat == 0 ? Sec == 60 : Micro == 1000) { Min++; Sec = 0; Micro = 0; }
		if (Min == 60) { Deg++; Min = 0; }
		inLonDeg.setText(String.format("%03d",Deg));
		inLonMin.setText(String.format("%02d",Min));
		if (WaypointFormat == 0)
			inLonSec.setText(String.format("%02d",Sec));
		else
			inLonSec.setText(String.format("%03d",Micro));

		// Negative longitude checks west, which the parsers read back as negative.
		if(inLongitude <0) // west
			west_east_Button.setChecked(true);
		else
			west_east_Button.setChecked(false);
	}
	
	/**
	 * Only a map reply with RESULT_OK that carries a pin-dropped or pin-dragged flag of "TRUE"
	 * (case ignored) moves the form to the returned coordinates.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		float latitude = 0;
		float longitude = 0;

		if(resultCode == RESULT_OK && requestCode == mapActivity.ACTIVITY_MAP_ROUTE){
            // pick a location on the map.
			if(data.hasExtra("PIN DROPED") || data.hasExtra("PIN DRAGGED")){
				String pin = "FALSE";
				if(data.hasExtra("PIN DROPED")) pin = data.getExtras().getString("PIN DROPED");
				// When both flags are present, the dragged value is read last and decides.
				if(data.hasExtra("PIN DRAGGED")) pin = data.getExtras().getString("PIN DRAGGED");
				// Any other flag value leaves the fields as they were.
				if (pin.equalsIgnoreCase("TRUE")){
					// A missing coordinate extra leaves 0, so that axis is set to zero.
					if(data.hasExtra("LATITUDE")) latitude = data.getExtras().getFloat("LATITUDE");
					if(data.hasExtra("LONGITUDE")) longitude = data.getExtras().getFloat("LONGITUDE");
					setPosition(latitude, longitude); 
				}	
			}      
        }
		else if(resultCode == RESULT_OK){ // must be ok
			if(data.hasExtra("LATITUDE")) latitude = data.getExtras().getFloat("LATITUDE");
			if(data.hasExtra("LONGITUDE")) longitude = data.getExtras().getFloat("LONGITUDE");
		}
	}  

  @Override
protected void onResume() {
    super.onResume();
  } // onResume()
 
  @Override
protected void onStart(){
    super.onStart();
  } // onStart()
 
  @Override
protected void onPause(){
    super.onPause();
  } // onPause()
 
  @Override
protected void onStop(){
    super.onStop();
  } // onStop()

	/**
	 * Scales an x value from the 480-wide reference. It multiplies before dividing to keep integer
	 * precision, for example width 800 gives newX(45) = 800 x 45 / 480 = 75.
	 */
	private int newX(int oldX){
		return globWidth * oldX / 480;
	}

	/**
	 * Scales a y value from the 295-high reference, for example height 480 gives newY(45) = 21600
	 * / 295 = 73 after truncation.
	 */
	private int newY(int oldY)
	{
		return globHeight * oldY / 295;
	}

	/**
	 * Converts a reference size through the screen density, then scales by height.
	 */
	private int newFontSize(int oldFontSize)
	{
		// pixels of 100dp on this screen, used to scale against the 480 x 295 reference layout
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, this.getResources().getDisplayMetrics()); 
		// Example at density 1.5: size is 150, 22 x 100 / 150 = 14 after truncation, and with
		// height 590, newY(14) = 28. The result is then applied as a dip text size.
		return newY(oldFontSize * 100 / size);
	}
			
	/**
	 * The parameters hide the fields of the same name, but newX and newY read the fields. This is
	 * consistent only because onGlobalLayout sets the fields to these same values just before the
	 * call.
	 */
	private void setPageSize(int globWidth, int globHeight){
		// Each view is positioned by left and top margins in reference coordinates. The header
		// labels sit in a column at x 45, and the input fields and toggles sit on rows at y 5 to
		// 57 for name and description, 103 for latitude and 149 for longitude.
		RelativeLayout.LayoutParams params23 = new RelativeLayout.LayoutParams(newX(97), newY(43));
		params23.setMargins(newX(45), newY(5), 0, 0);
		nameHdr.setLayoutParams(params23);
		nameHdr.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
		
		RelativeLayout.LayoutParams params11 = new RelativeLayout.LayoutParams(newX(315), ViewGroup.LayoutParams.WRAP_CONTENT);
		params11.setMargins(newX(145), newY(11), 0, 0);
		inWptName.setLayoutParams(params11);
		inWptName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(22));


		RelativeLayout.LayoutParams params24 = new RelativeLayout.LayoutParams(newX(97), newY(43));
		params24.setMargins(newX(45), newY(51), 0, 0);
		descriptionHdr.setLayoutParams(params24);
		descriptionHdr.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
		
		RelativeLayout.LayoutParams params25 = new RelativeLayout.LayoutParams(newX(315), ViewGroup.LayoutParams.WRAP_CONTENT);
		params25.setMargins(newX(145), newY(57), 0, 0);
		inWptDescription.setLayoutParams(params25);
		inWptDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(22));


		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(newX(97), newY(43));
		params1.setMargins(newX(45), newY(97), 0, 0);
		latitude.setLayoutParams(params1);
		latitude.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
		
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(newX(54), ViewGroup.LayoutParams.WRAP_CONTENT);
		params2.setMargins(newX(145), newY(103), 0, 0);
		inLatDeg.setLayoutParams(params2);
		inLatDeg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(22));

		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(newX(54), ViewGroup.LayoutParams.WRAP_CONTENT);
		params3.setMargins(newX(202), newY(103), 0, 0);
		inLatMin.setLayoutParams(params3);
		inLatMin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(22));

		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(newX(54), ViewGroup.LayoutParams.WRAP_CONTENT);
		params4.setMargins(newX(258), newY(103), 0, 0);
		inLatSec.setLayoutParams(params4);
		inLatSec.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(22));

		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params5.setMargins(newX(330), newY(103), 0, 0);
		north_south_Button.setLayoutParams(params5);
		

		RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(newX(97), newY(43));
		params6.setMargins(newX(45), newY(143), 0, 0);
		longitude.setLayoutParams(params6);
		longitude.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
		
		RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(newX(54), ViewGroup.LayoutParams.WRAP_CONTENT);
		params7.setMargins(newX(145), newY(149), 0, 0);
		inLonDeg.setLayoutParams(params7);
		inLonDeg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(22));

		RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(newX(54), ViewGroup.LayoutParams.WRAP_CONTENT);
		params8.setMargins(newX(202), newY(149), 0, 0);
		inLonMin.setLayoutParams(params8);
		inLonMin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(22));

		RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(newX(54), ViewGroup.LayoutParams.WRAP_CONTENT);
		params9.setMargins(newX(258), newY(149), 0, 0);
		inLonSec.setLayoutParams(params9);
		inLonSec.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(22));

		RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params10.setMargins(newX(330), newY(149), 0, 0);
		west_east_Button.setLayoutParams(params10);
		
		RelativeLayout.LayoutParams params12 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params12.setMargins(newX(45), newY(189), 0, 0);
		waypointFormatTxt.setLayoutParams(params12);
		waypointFormatTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
		

		RelativeLayout.LayoutParams params13 = new RelativeLayout.LayoutParams(newX(45), newY(45));
		// Save is placed at the bottom right with a fixed 20-pixel inset that is not scaled, while
		// its size is.
		params13.setMargins(globWidth-20-newX(45), globHeight-20-newY(45), 0, 0);
		save_button.setLayoutParams(params13);
		
		RelativeLayout.LayoutParams params14 = new RelativeLayout.LayoutParams(newX(45), newY(45));
		// Cancel mirrors save at the bottom left with the same fixed 20-pixel inset.
		params14.setMargins(20, globHeight-20-newY(45), 0, 0);
		cancel_button.setLayoutParams(params14);
		
		RelativeLayout.LayoutParams params15 = new RelativeLayout.LayoutParams(newX(45), newY(45));
		// The three buoy buttons share the bottom row at reference x 150, 205 and 260.
		params15.setMargins(newX(150), globHeight-20-newY(45), 0, 0);
		buoy1Button.setLayoutParams(params15);
		
		RelativeLayout.LayoutParams params16 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Each buoy label sits a scaled 20 units plus 10 extra pixels above its button, at the
		// same x.
		params16.setMargins(newX(150), globHeight-30-newY(45)-newY(20), 0, 0);
		buoy1Label.setLayoutParams(params16);
		buoy1Label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
		
		RelativeLayout.LayoutParams params17 = new RelativeLayout.LayoutParams(newX(45), newY(45));
		params17.setMargins(newX(205), globHeight-20-newY(45), 0, 0);
		buoy2Button.setLayoutParams(params17);
		
		RelativeLayout.LayoutParams params18 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params18.setMargins(newX(205), globHeight-30-newY(45)-newY(20), 0, 0);
		buoy2Label.setLayoutParams(params18);
		buoy2Label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
		
		RelativeLayout.LayoutParams params19 = new RelativeLayout.LayoutParams(newX(45), newY(45));
		params19.setMargins(newX(260), globHeight-20-newY(45), 0, 0);
		buoy3Button.setLayoutParams(params19);
		
		RelativeLayout.LayoutParams params20 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params20.setMargins(newX(260), globHeight-30-newY(45)-newY(20), 0, 0);
		buoy3Label.setLayoutParams(params20);
		buoy3Label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
		

		RelativeLayout.LayoutParams params21 = new RelativeLayout.LayoutParams(newX(45), newY(45));
		// Update and map sit at the right edge, level with the latitude and longitude rows.
		params21.setMargins(globWidth-20-newX(45), newY(103), 0, 0);
		update_button.setLayoutParams(params21);
		
		RelativeLayout.LayoutParams params22 = new RelativeLayout.LayoutParams(newX(45), newY(45));
		params22.setMargins(globWidth-20-newX(45), newY(150), 0, 0);
		map_button.setLayoutParams(params22);
		
	}
}
