/*
 * Lets the user build or edit a route as an ordered list of waypoints, using two side-by-side
 * lists on a themed landscape screen. onCreate reads the theme, the size and a route id from the
 * launching intent. It fills the left list from the database plus four fixed marks, and in edit
 * mode it preloads the stored route into routepoints. Tapping a left item appends it to
 * routepoints, tapping a right item removes it, and each change rebuilds the right list. Saving
 * writes the name and points through dataHelper and returns RESULT_OK, while a one-shot layout
 * listener sizes every view once the real screen size is known.
 */
package dk.quavania.aRegatta;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class addRouteActivity extends Activity {

	/**
	 * These start from the intent extras but are overwritten with the measured size of layout_2
	 * after the first layout pass, and newX, newY and newFontSize scale against them.
	 */
	int globWidth,globHeight;
	RelativeLayout layout_2;
	float globLatitude, globLongitude;
	TextView	waypointListHeader,
				routeListHeader;

	ListView    waypointList,
				routeList;
	ImageButton cancelButton,
				saveButton;
	EditText	inRouteName;
	/**
	 * editId is the route being edited, and any value of zero or more selects edit mode; it is 0
	 * when the intent carries no id, so a new route is created only when the caller passes a
	 * negative id.
	 */
	int displayColor,
		editId;
	/**
	 * waypoints backs the left list. routepoints is the route being built, in order, and may hold
	 * the same waypoint more than once because every left tap appends.
	 */
	ArrayList<Waypoint> waypoints, routepoints = null;
	ArrayAdapter<Waypoint> wptAdapter, routeAdapter;

	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_route);
		
		layout_2 = (RelativeLayout)findViewById(R.id.add_routelayout );
		waypointListHeader = (TextView) findViewById(R.id.wptListHdr);
		routeListHeader = (TextView) findViewById(R.id.routeListHdr);
		waypointList = (ListView) findViewById(R.id.wptList);
		routeList = (ListView) findViewById(R.id.routeList);
		cancelButton = (ImageButton) findViewById(R.id.cancel_button);
		saveButton = (ImageButton) findViewById(R.id.save_button);
		inRouteName = (EditText) findViewById(R.id.inRouteName);
		inRouteName.setText("Route name");
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		// Keep screen from turning off
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				 			 WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Intent myIntent = getIntent(); // getIntent() is a method from the started activity

		globLatitude = myIntent.getFloatExtra("latitude", 0);
		globLongitude = myIntent.getFloatExtra("longitude", 0);
		globWidth = myIntent.getIntExtra("width", 0);
		globHeight = myIntent.getIntExtra("height", 0);
		displayColor = myIntent.getIntExtra("displayColor", 0);
		editId = myIntent.getIntExtra("id", 0);

		// Values other than 0, 1 and 2 keep the colours and images from the layout; the same value
		// is also handed to both list adapters.
		switch (displayColor) {
			case 0:
				layout_2.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
				waypointList.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
				waypointList.setCacheColorHint(getResources().getColor(R.color.backgroundColor));
				routeList.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
				routeList.setCacheColorHint(getResources().getColor(R.color.backgroundColor));
				saveButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
				cancelButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
				saveButton.setImageDrawable(getResources().getDrawable(R.drawable.save));
				cancelButton.setImageDrawable(getResources().getDrawable(R.drawable.cancel));
				break;

			case 1:
				layout_2.setBackgroundColor(getResources().getColor(R.color.backgroundColorBlack));
				waypointList.setBackgroundColor(getResources().getColor(R.color.backgroundColorBlack));
				waypointList.setCacheColorHint(getResources().getColor(R.color.backgroundColorBlack));
				routeList.setBackgroundColor(getResources().getColor(R.color.backgroundColorBlack));
				routeList.setCacheColorHint(getResources().getColor(R.color.backgroundColorBlack));
				saveButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
				cancelButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
				saveButton.setImageDrawable(getResources().getDrawable(R.drawable.save_white));
				cancelButton.setImageDrawable(getResources().getDrawable(R.drawable.cancel_white));
				break;

			case 2:
				layout_2.setBackgroundColor(getResources().getColor(R.color.backgroundColorNight));
				waypointList.setBackgroundColor(getResources().getColor(R.color.backgroundColorNight));
				waypointList.setCacheColorHint(getResources().getColor(R.color.backgroundColorNight));
				routeList.setBackgroundColor(getResources().getColor(R.color.backgroundColorNight));
				routeList.setCacheColorHint(getResources().getColor(R.color.backgroundColorNight));
				saveButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
				cancelButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
				saveButton.setImageDrawable(getResources().getDrawable(R.drawable.save_night));
				cancelButton.setImageDrawable(getResources().getDrawable(R.drawable.cancel_night));
				break;
		}
		
		reReadwptAdapter();
		routepoints = new ArrayList<Waypoint>();

		if (editId >= 0)
		{
			// We wants to fill in the blanks with value of the selected edit route 
			dataHelper dh = new dataHelper(this.getBaseContext());
			ArrayList<Waypoint> dbWaypoints;
			dbWaypoints = dh.getWaypoints();
			ArrayList<Route> dbRoutes = dh.getRoutes();
			int j, k;
			for (int i = 0; i < dbRoutes.size(); i++)
			{
				if (dbRoutes.get(i).id == editId)// Found the correct route fill in the detail
				{
					inRouteName.setText(dbRoutes.get(i).name);
					ArrayList<Integer> currentRoute = dh.getCurrentRoute(dbRoutes.get(i).id);
					if (currentRoute != null)
					{
						for (j = 0; j < currentRoute.size(); j++)
						{
							// Non-negative entries are database waypoint ids found by a linear
							// scan, and an id with no match is dropped. The negative entries -3 to
							// -6 are the fixed marks and get fresh Waypoint objects, while any
							// other negative value, such as -1, is skipped.
							if (currentRoute.get(j) > -1)
								for (k = 0; k < dbWaypoints.size(); k++)
								{
									if (dbWaypoints.get(k).id == currentRoute.get(j))
									{
										routepoints.add(dbWaypoints.get(k));
									}
								}
							else
							{
								if (currentRoute.get(j) == -3)
								{
									Waypoint wpt1 = new Waypoint();
									wpt1.id = -3;
									wpt1.name = "Buoy 1";
									waypoints.add(1,wpt1);
									routepoints.add(wpt1);
								}
								if (currentRoute.get(j) == -4)
								{
									Waypoint wpt1 = new Waypoint();
									wpt1.id = -4;
									wpt1.name = "Buoy 2";
									waypoints.add(1,wpt1);
									routepoints.add(wpt1);
								}
								if (currentRoute.get(j) == -5)
								{
									Waypoint wpt1 = new Waypoint();
									wpt1.id = -5;
									wpt1.name = "Buoy 3";
									waypoints.add(1,wpt1);
									routepoints.add(wpt1);
								}
								if (currentRoute.get(j) == -6)
								{
									Waypoint wpt1 = new Waypoint();
									wpt1.id = -6;
									wpt1.name = "Starting vessel";
									waypoints.add(1,wpt1);
									routepoints.add(wpt1);
								}
							}
						}
					}
				}
			}
			dh.close();
		}
		reReadrouteAdapter();

		waypointList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from the adapter's own array, so the tapped position always
				// matches what is shown.
				routepoints.add((Waypoint) waypointList.getAdapter().getItem(position));
				reReadrouteAdapter();
			}
		});

		routeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Remove the clicked point from the route
				routepoints.remove(position);
				reReadrouteAdapter();
			}
		});

		cancelButton.setOnClickListener( new View.OnClickListener(){
     		public void onClick(View v) {
				// Terminate activity and discards changes
				finish();
			}
		});

		saveButton.setOnClickListener( new View.OnClickListener(){
     		public void onClick(View v) {
     			// A route needs at least two points; with fewer, an alert is shown and the screen
     			// stays open.
     			if (routepoints.size()>1)
     			{
     				// Create route from selected point
					dataHelper dh = new dataHelper(getBaseContext());
     				int insertId;
     				if (editId>=0)
     				{
     					// Edit mode: need to update current route
     					dh.updateRoute(editId, inRouteName.getText().toString());
     					// All old points are deleted and the current ones are rewritten with
     					// ordinals from 1, so three points are stored as 1, 2 and 3 in list order.
     					dh.removeRoutePoints(editId);
     					for (int i =0; i < routepoints.size(); i++)
     						dh.addRoutePoint(editId,i+1,routepoints.get(i).id);
     				}
     				else
     				{
     					// addRoute returns the new route's id, and points are written only when
     					// that id is positive.
     					insertId = dh.addRoute(inRouteName.getText().toString(),0);
     					if (insertId > 0)
     					{
     						for (int i =0; i < routepoints.size(); i++)
     						{
     							dh.addRoutePoint(insertId,i+1,routepoints.get(i).id);
     						}
     					}
     				}
					dh.close();
     				// Terminate activity and return changes
     				Intent intent = getIntent(); // getIntent() is a method from the started activity
     				// The launching intent is reused as the result, so the caller gets its own
     				// extras back plus this flag.
     				intent.putExtra("ROUTE ADDED", "TRUE");
     				setResult(Activity.RESULT_OK, intent);
     				finish();
     			}
     			else
     				Show_Alert_box(addRouteActivity.this,"Route need at least 2 waypoints.");
			}
     	 } );

		// To catch layout is finish and the correct length and width can be determined. 
		final ViewTreeObserver vto = layout_2.getViewTreeObserver();
		// Views have no size until the first layout pass, so the real size is read here rather
		// than in onCreate; the listener removes itself so that setPageSize runs once.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    public void onGlobalLayout() {
		    	globHeight = layout_2.getHeight();
		    	globWidth = layout_2.getWidth();
		    	setPageSize(globWidth,globHeight);
		    	
		        ViewTreeObserver obs = layout_2.getViewTreeObserver();
		        obs.removeGlobalOnLayoutListener(this);
		    }
		});

	}
    /**
     * Shows msg in a dialog titled with the app name, whose OK button only closes it.
     */
    public void Show_Alert_box(Context context, String msg) {

    	   AlertDialog.Builder alertDialog = new AlertDialog.Builder( context );
    	   final AlertDialog alertDialog1 = alertDialog.create();

    	   alertDialog1.setTitle(  getString( R.string.app_name ));
    	   alertDialog1.setButton("OK", new DialogInterface.OnClickListener() {
    	       public void onClick(DialogInterface dialog, int which) {
    	           alertDialog1.dismiss();
    	       }
    	   });

    	   //Message of the alert box
    	   alertDialog1.setMessage( msg );
    	   alertDialog1.show();
    	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {		  
		super.onStart(); 
	}
	
	@Override
	protected void onPause() {		  
		super.onPause(); 
	}
	
	@Override
	protected void onStop() {		  
		super.onStop(); 
	}

	/**
	 * Loads the database waypoints, or an empty list when none come back, then inserts the fixed
	 * marks Buoy 1, Buoy 2, Buoy 3 and Starting vessel at the top with ids -3 to -6. Saving stores
	 * those ids like real waypoint ids.
	 */
	public void reReadwptAdapter()
    {
		dataHelper dh = new dataHelper(this.getBaseContext());
		waypoints = dh.getWaypoints();
		dh.close();
		if (waypoints == null)
			waypoints = new ArrayList<Waypoint>();
		Waypoint wpt = new Waypoint();
		wpt.id = -3;
		wpt.name = "Buoy 1";
		wpt.latitude = 0;
		wpt.longitude = 0;
		waypoints.add(0,wpt);
		Waypoint wpt2 = new Waypoint();
		wpt2.id = -4;
		wpt2.name = "Buoy 2";
		waypoints.add(1,wpt2);
		Waypoint wpt3 = new Waypoint();
		wpt3.id = -5;
		wpt3.name = "Buoy 3";
		waypoints.add(2,wpt3);
		Waypoint wpt4 = new Waypoint();
		wpt4.id = -6;
		wpt4.name = "Starting vessel";
		waypoints.add(3,wpt4);
		// Add waypoint in list
		wptAdapter = new routeWptListAdapter (this, 
										      waypoints.toArray( new Waypoint[ waypoints.size() ] ),
										      displayColor );
		waypointList.setAdapter(wptAdapter);
    }
	/**
	 * The adapter gets a snapshot array of routepoints and does not see later changes to the list,
	 * so this must run after every change; that is also why a route-list position can index
	 * routepoints directly.
	 */
	public void reReadrouteAdapter()
    {
		routeAdapter =  new routeListAdapter (this, 
								    routepoints.toArray( new Waypoint[ routepoints.size() ] ),
								    displayColor );
		routeList.setAdapter(routeAdapter);
    }

	/**
	 * Scales x from a 480-pixel-wide design, multiplying before dividing to keep integer
	 * precision: at width 800, newX(45) = 800*45/480 = 75.
	 */
	private int newX(int oldX)
    {
    	return (globWidth * oldX / 480);
    }
    
    /**
     * Scales y the same way against a 295-pixel-high design: at height 590, newY(45) = 90.
     */
    private int newY(int oldY)
    {
    	return (globHeight*oldY / 295);
    }
    
    /**
     * dipScale is the pixel count of 100 dip. At density 2 it is 200, so newFontSize(22) at height
     * 590 gives 22*100/200 = 11, then 11*590/295 = 22. The steps truncate, so at density 1.5 the
     * first step yields 14, not 14.67.
     */
    private int newFontSize(int oldFontSize)
    {
    	int dipScale = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
    	return ((oldFontSize*100/dipScale * globHeight) / 295);
    }
    /**
     * The parameters shadow the fields, but the scaling helpers read the fields, so those must
     * already hold the size, as the layout listener ensures. The fixed offsets 20 and 10 are raw
     * pixels and do not scale.
     */
    private void setPageSize(int globWidth, int globHeight)
    {
    	// inRouteName size
    	RelativeLayout.LayoutParams params1 =new RelativeLayout.LayoutParams(newX(440), RelativeLayout.LayoutParams.WRAP_CONTENT);
    	params1.setMargins(20, newY(5), 0, 0);
    	inRouteName.setLayoutParams(params1);
    	inRouteName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(22));

    	// List headers
    	RelativeLayout.LayoutParams params2 =new RelativeLayout.LayoutParams(newX(205), newY(20));
    	params2.setMargins(20, newY(60), 0, 0);
    	waypointListHeader.setLayoutParams(params2);
    	waypointListHeader.setTextSize(newFontSize(13));

    	RelativeLayout.LayoutParams params3 =new RelativeLayout.LayoutParams(newX(205), newY(20));
    	// The right column starts at 10 plus the scaled 240, which is 410 pixels at width 800.
    	params3.setMargins(10+newX(230+10), newY(60), 0, 0);
    	routeListHeader.setLayoutParams(params3);
    	routeListHeader.setTextSize(newFontSize(13));

    	
    	RelativeLayout.LayoutParams params11 =new RelativeLayout.LayoutParams(newX(205+5), newY(150));
    	params11.setMargins(20, newY(80), 0, 0);
    	waypointList.setLayoutParams(params11);
    	
    	RelativeLayout.LayoutParams params12 =new RelativeLayout.LayoutParams(newX(205+5), newY(150));
    	params12.setMargins(10+newX(230+10), newY(80), 0, 0);
    	routeList.setLayoutParams(params12);
    	
		RelativeLayout.LayoutParams params13 =new RelativeLayout.LayoutParams(newX(45), newY(45));
		// Pins save 20 pixels in from the bottom-right corner; cancel below mirrors it at the
		// bottom-left.
		params13.setMargins(globWidth - 20 - newX(45), globHeight - 20 - newY(45), 0, 0);
		saveButton.setLayoutParams(params13);
		RelativeLayout.LayoutParams params14 =new RelativeLayout.LayoutParams(newX(45), newY(45));
		params14.setMargins(20, globHeight - 20 - newY(45), 0, 0);
		cancelButton.setLayoutParams(params14);
    }
    
}
