/*
 * Shows a single list holding all stored waypoints and, in edit mode, all routes, each group under
 * a header row with id 0, with route rows carrying negated ids. Tapping a row returns its id to
 * the caller. A long press offers delete or edit, and the buttons open the add-waypoint and
 * add-route screens. Every database change, and every successful add or edit result, rebuilds the
 * list through reReadAdapter. Layout sizes come first from the intent and are later replaced by
 * the measured size of the root layout, which also scales the buttons once through setPageSize.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

public class waypointListView extends Activity {

    /**
     * Request codes for startActivityForResult; onActivityResult refreshes the list only for
     * ACTIVITY_ADD_WAYPOINT and ACTIVITY_ADD_ROUTE.
     */
    public static final int ACTIVITY_WAYPOINT_LIST = 0;
    public static final int ACTIVITY_ADD_WAYPOINT = 1;
    public static final int ACTIVITY_ADD_ROUTE = 2;
    public static final int ACTIVITY_STARBOARD_WAYPOINT = 4;
    public static final int ACTIVITY_PORT_WAYPOINT = 5;

    public static final String ACTIVITY_WITHOUT_EDIT_AND_ROUTE = "dk.quavania.iRegatta.no.edit.and.route";
    public static final String ACTIVITY_WITH_EDIT_AND_ROUTE = "dk.quavania.iRegatta.edit.and.route";
	
    String TAG = "waypointListView";
    /**
     * Holds the rows in display order: the "Waypoints" header, the stored waypoints, then in edit
     * mode the "Routes" header and one pseudo-waypoint per route with id = -routeId.
     */
    ArrayList<Waypoint> waypoints;
    ArrayList<Route> routes;
    ListView list;
    int WaypointFormat;
    ArrayAdapter<Waypoint> adapter;
    /**
     * True unless the intent action is ACTIVITY_WITH_EDIT_AND_ROUTE. When true, routes are not
     * loaded and both add buttons are hidden.
     */
    boolean isStartLine;
    float globLatitude;
    float globLongitude;
    /**
     * Set from the intent extras at first, then overwritten by the measured layout size; newX/newY
     * and the adapter built in reReadAdapter use whichever value is current.
     */
    int globWidth;
    int globHeight;
    int displayColor;
    RelativeLayout layout_2;
    Button cancelButton;
    Button addWaypointButton;
    Button addRouteButton;
    Button deleteAllButton;
    boolean showSatelite;
	
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);
        setContentView(R.layout.waypoint_list);
        layout_2 = (RelativeLayout)findViewById(R.id.waypoint_listlayout);
        list = (ListView)findViewById(R.id.list);
        cancelButton = (Button)findViewById(R.id.cancel_button);
        addWaypointButton = (Button)findViewById(R.id.add_waypoint_button);
        addRouteButton = (Button)findViewById(R.id.add_route_button);
        deleteAllButton = (Button)findViewById(R.id.delete_all_button);
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);    
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent myIntent = getIntent();
        if(myIntent.getAction().equals(ACTIVITY_WITH_EDIT_AND_ROUTE))
        	this.isStartLine = false;
        else
        	this.isStartLine = true;
        // Only the exact extra value 1 turns satellite on, and the flag is passed on the same way
        // to addWaypointActivity.
        if(myIntent.getIntExtra("showSatelite", 0) == 1)
        	this.showSatelite = true;
        else
        	this.showSatelite = false;
    	this.WaypointFormat = myIntent.getIntExtra("waypointFormat", 0);
    	globLatitude = myIntent.getFloatExtra("latitude", (float) 0.0);
    	globLongitude = myIntent.getFloatExtra("longitude", (float) 0.0);
    	globWidth = myIntent.getIntExtra("width", 0);
    	globHeight = myIntent.getIntExtra("height", 0);
    	this.displayColor = myIntent.getIntExtra("displayColor", 0);
        
        // displayColor 1 sets the black background, and every other value sets the default one.
        // The cache color hint matches it so scrolling does not flash a different color.
        switch(displayColor)
        {
        case 0:
            layout_2.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
	        list.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
	        list.setCacheColorHint(getResources().getColor(R.color.backgroundColor));
            break;
        case 1:
            layout_2.setBackgroundColor(getResources().getColor(R.color.backgroundColorBlack));
	        list.setBackgroundColor(getResources().getColor(R.color.backgroundColorBlack));
	        list.setCacheColorHint(getResources().getColor(R.color.backgroundColorBlack));
        	break;
        case 2:
            layout_2.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
	        list.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
	        list.setCacheColorHint(getResources().getColor(R.color.backgroundColor));
        	break;
        default:
            layout_2.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
	        list.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
	        list.setCacheColorHint(getResources().getColor(R.color.backgroundColor));
        	break;
        }

    	
        list.setScrollingCacheEnabled(false);
    	// Runs before the layout is measured, so this first adapter gets the width and height from
    	// the intent, or 0 if none were sent.
    	reReadAdapter();

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				// Header rows have id 0 and are ignored. Any other id, including a negative route
				// id, is returned to the caller as a decimal string in the WAYPOINT extra of the
				// original intent.
				int rowId = ((Waypoint) list.getAdapter().getItem(position)).id;
				if(rowId != 0)
				{
					Intent intent = getIntent();
					intent.putExtra("WAYPOINT", "" + rowId);
					setResult(RESULT_OK, intent);
			    	finish();
				}
			}
		});

		addWaypointButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent();
		        intent.setClass(waypointListView.this, addWaypointActivity.class);
		        intent.putExtra("waypointFormat", WaypointFormat);
		        intent.putExtra("latitude", globLatitude);
		        intent.putExtra("longitude", globLongitude);
		        intent.putExtra("width", globWidth);
		        intent.putExtra("height", globHeight);
		        intent.putExtra("displayColor", displayColor);
		        // -1 marks a new entry; the Edit action passes the real waypoint or route id
		        // through the same extra.
		        intent.putExtra("id", -1);
		        if(showSatelite)
		        	intent.putExtra("showSatelite", 1);
		        else
		        	intent.putExtra("showSatelite", 0);
		        startActivityForResult(intent, ACTIVITY_ADD_WAYPOINT);
            }
        });
		
		addRouteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent();
		        intent.setClass(waypointListView.this, addRouteActivity.class);
		        intent.putExtra("waypointFormat", WaypointFormat);
		        intent.putExtra("latitude", globLatitude);
		        intent.putExtra("longitude", globLongitude);
		        intent.putExtra("width", globWidth);
		        intent.putExtra("height", globHeight);
		        intent.putExtra("displayColor", displayColor);
		        intent.putExtra("id", -1);
		        startActivityForResult(intent, ACTIVITY_ADD_ROUTE);
            }
        });
		deleteAllButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Show_Delete_All_Alert_box(waypointListView.this, "Are you sure you want to Delete All?");
            }
        });
		cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
	            finish();
            }
        });
		
		// Returning true marks the long press as handled, so a normal click is not also fired.
		// Header rows still consume the press without showing a dialog.
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> a, View v, int position, long id) {
				int rowId = ((Waypoint) list.getAdapter().getItem(position)).id;
				if(rowId != 0)
				{
					Show_Alert_box(waypointListView.this, "Please select action.", position);
				}
				return true;
			}
		});

        // The layout's size is not known until its first layout pass. This listener reads the
        // measured size once, rescales the controls, then removes itself so later layout passes do
        // not trigger it again.
        ViewTreeObserver vto = layout_2.getViewTreeObserver(); 
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 

            @Override 
            public void onGlobalLayout() { 
            	globHeight = layout_2.getHeight();
            	globWidth = layout_2.getWidth();
            	// globWidth and globHeight are assigned just before this call, so the fields that
            	// newX/newY read match the arguments.
            	setPageSize(globWidth, globHeight);
            	
            	ViewTreeObserver obs = layout_2.getViewTreeObserver(); 
                obs.removeGlobalOnLayoutListener(this); 
            } 

       });
    }
    

    /** Called when the activity will start interacting with the user. */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /** Called when the activity is becoming visible to the user. */
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    /** Called when the system is about to start resuming a previous activity. */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /** Called when the activity is no longer visible to the user. */
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    
    /**
     * Rebuilds the row list from the database each time it is called, creating a new adapter
     * rather than updating the old one. The dataHelper is closed before the list is built, after
     * both reads are done.
     */
    public void reReadAdapter() {
        dataHelper dh;
        ArrayList<Waypoint> dbWaypoints;
        ArrayList<Route> dbRoutes = null;

        dh = new dataHelper(this.getBaseContext());
    	dbWaypoints = dh.getWaypoints();
    	if(!this.isStartLine)
    		dbRoutes = dh.getRoutes();
    	dh.close();

    	// The header row uses id 0, which the click handlers and the adapter treat as not
    	// selectable.
    	waypoints = new ArrayList<Waypoint>(); 
		Waypoint wpt = new Waypoint();
		wpt.id = 0;
		wpt.name = "Waypoints";
		wpt.description = "";
		wpt.latitude = 0;
		wpt.longitude = 0;
		waypoints.add(wpt);
		
		if(dbWaypoints != null) {
	    	for(int i = 0; i < dbWaypoints.size(); i++) {
	    		waypoints.add(dbWaypoints.get(i));
	    	}
		}
    	if(!this.isStartLine && dbRoutes != null)
    	{
			wpt = new Waypoint();
			wpt.id = 0;
			wpt.name = "Routes";
			wpt.description = "";
			wpt.latitude = 0;
			wpt.longitude = 0;
			waypoints.add(wpt);
			for(int i = 0; i < dbRoutes.size(); i++) {
				// Routes are wrapped as Waypoint rows with a negated id, so an id sign check
				// anywhere in this file tells a route (< 0) from a waypoint (> 0).
				waypoints.add(new Waypoint(-dbRoutes.get(i).id, dbRoutes.get(i).name, "", 0, 0));
			}
    	}
    	// Visibility is set on every rebuild; INVISIBLE keeps the buttons' space in the layout,
    	// and setClickable(false) also stops clicks on them.
    	if(!this.isStartLine)
    	{
			addRouteButton.setVisibility(View.VISIBLE);
			addRouteButton.setClickable(true);
    	}
    	else
    	{
    		addRouteButton.setVisibility(View.INVISIBLE);
    		addRouteButton.setClickable(false);
    		addWaypointButton.setVisibility(View.INVISIBLE);
    		addWaypointButton.setClickable(false);
    	}
        // The adapter takes a copy of the list as an array, so later changes to waypoints are only
        // shown after another reReadAdapter call.
        adapter = new waypointListAdapter(this, waypoints.toArray(new Waypoint[waypoints.size()]), WaypointFormat, globWidth, globHeight, displayColor);
        list.setAdapter(adapter);
    }

    /**
     * Yes removes every route first and then every waypoint, then reloads the list. Any exception
     * is swallowed, so a failure leaves the dialog closed with no message.
     */
    public void Show_Delete_All_Alert_box(Context context, String message) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        alertDialog.setTitle(getString(R.string.app_name));
        alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	try
                	{
                    dataHelper dh = new dataHelper(getBaseContext());
                	dh.removeAllRoutes();
                	dh.removeAllWaypoints();
                	dh.close();
                    reReadAdapter();
                	}
                	catch(Exception e)
                	{
                	}
                }
        });

        alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	alertDialog.dismiss();
                }
        });
        alertDialog.setMessage(message);
        alertDialog.show();
    }

    /**
     * position is copied into a final local so the anonymous button listeners can read it when
     * they fire.
     */
    public void Show_Alert_box(Context context, String message, final int position) {
    	final int pos = position;
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        alertDialog.setTitle(getString(R.string.app_name));
        alertDialog.setButton("Delete", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	try
                	{
                    // The id is read again from the current adapter when the button is pressed,
                    // not from when the dialog opened; its sign chooses a waypoint or route
                    // action.
                    int id = ((Waypoint) list.getAdapter().getItem(pos)).id;
                    dataHelper dh = new dataHelper(getBaseContext());
                    if(id > 0)
                    {
                    	// removeWaypoint's return selects the message: 1 means deleted, 0 means
                    	// the waypoint is used by a route and is kept, and any other value is
                    	// reported as an error.
                    	int retVal = dh.removeWaypoint(id);
                    	if (retVal == 1)
                    		Toast.makeText(waypointListView.this, "Waypoint deleted", Toast.LENGTH_LONG).show();
                    	else
                    		if(retVal == 0)
                    			Toast.makeText(waypointListView.this, "Waypoint is in a route and can not be deleted", Toast.LENGTH_LONG).show();
                    		else
                    			Toast.makeText(waypointListView.this, "Waypoint delete error", Toast.LENGTH_LONG).show();
                    }
                    if(id < 0)
                    {
                    	// The route id is the negated row id; the "Route deleted" toast is shown
                    	// without checking any return value.
                    	dh.removeRoute(-id);
                		Toast.makeText(waypointListView.this, "Route deleted", Toast.LENGTH_LONG).show();
                    }
                    dh.close();
                    reReadAdapter();
                	}
                	catch(Exception e)
                	{
                	}
                }
        });

        // Positive ids open addWaypointActivity and negative ids open addRouteActivity with the
        // route id restored by negation, each with the same display extras the add buttons send.
        alertDialog.setButton3("Edit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	try
            	{
                int id = ((Waypoint) list.getAdapter().getItem(pos)).id;
                dataHelper dh = new dataHelper(getBaseContext());
                if(id > 0)
                {
                	Intent intent = new Intent();
			        intent.setClass(waypointListView.this, addWaypointActivity.class);
			        intent.putExtra("waypointFormat", WaypointFormat);
			        intent.putExtra("latitude", globLatitude);
			        intent.putExtra("longitude", globLongitude);
			        intent.putExtra("width", globWidth);
			        intent.putExtra("height", globHeight);
			        intent.putExtra("displayColor", displayColor);
			        intent.putExtra("id", id);
			        if(showSatelite)
			        	intent.putExtra("showSatelite", 1);
			        else
			        	intent.putExtra("showSatelite", 0);
			        startActivityForResult(intent, ACTIVITY_ADD_WAYPOINT);
               }
                if(id < 0)
                {
                	Intent intent = new Intent();
			        intent.setClass(waypointListView.this, addRouteActivity.class);
			        intent.putExtra("waypointFormat", WaypointFormat);
			        intent.putExtra("latitude", globLatitude);
			        intent.putExtra("longitude", globLongitude);
			        intent.putExtra("width", globWidth);
			        intent.putExtra("height", globHeight);
			        intent.putExtra("displayColor", displayColor);
			        intent.putExtra("id", -id);
			        startActivityForResult(intent, ACTIVITY_ADD_ROUTE);
                }
                dh.close();
                reReadAdapter();
            	}
            	catch(Exception e)
            	{
            	}
            }
        });

        
        alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	alertDialog.dismiss();
                }
        });
        alertDialog.setMessage(message);
        alertDialog.show();
    }

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Results other than RESULT_OK, such as the user backing out, leave the list as it is.
    	if(resultCode == RESULT_OK)
    	{
    		switch(requestCode) {
    		case ACTIVITY_ADD_WAYPOINT:
            	reReadAdapter();
            	break;
    		case ACTIVITY_ADD_ROUTE:
                reReadAdapter();
            	break;
    		}
    	}
    }
    
    private int newX(int oldX) {
        return ((globWidth * oldX) / 480);
    	}

    private int newY(int oldY) {
        return ((globHeight * oldY) / 295);
    	}

    /**
     * Converts a size to a dip value that scales with the layout height. dipScale is how many
     * pixels 100 dip take. On a 1.5 density screen it is 150, so newFontSize(16) = newY(1600 / 150
     * = 10); with height 590 that gives 590 * 10 / 295 = 20. Integer division rounds down at each
     * step.
     */
    private int newFontSize(int oldFontSize) {
        int dipScale = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
    	return (newY( (oldFontSize * 100) / dipScale));
    	}
    
    /**
     * The parameters shadow the fields, but newX/newY read the fields, which onGlobalLayout sets
     * to the same values first.
     */
    private void setPageSize(int globWidth, int globHeight) {

        	// The four buttons sit in a row along the top, each newX(115) wide at left offsets
        	// newX(0), newX(120), newX(240) and newX(360).
        	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(newX(115), RelativeLayout.LayoutParams.WRAP_CONTENT);
        	params.setMargins(newX(0), newY(0), 0, 0);
        	cancelButton.setLayoutParams(params);
        	cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(16));
        	
        	params = new RelativeLayout.LayoutParams(newX(115), RelativeLayout.LayoutParams.WRAP_CONTENT);
        	params.setMargins(newX(120), newY(0), 0, 0);
        	addWaypointButton.setLayoutParams(params);
        	addWaypointButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(16));

        	params = new RelativeLayout.LayoutParams(newX(115), RelativeLayout.LayoutParams.WRAP_CONTENT);
        	params.setMargins(newX(240), newY(0), 0, 0);
        	addRouteButton.setLayoutParams(params);
        	addRouteButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(16));

        	params = new RelativeLayout.LayoutParams(newX(115), RelativeLayout.LayoutParams.WRAP_CONTENT);
        	params.setMargins(newX(360), newY(0), 0, 0);
        	deleteAllButton.setLayoutParams(params);
        	deleteAllButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(16));

        	// The list fills the rest of the parent below a top margin of newY(45), which leaves
        	// room for the button row.
        	params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        	params.setMargins(newX(0), newY(45), 0, 0);
        	list.setLayoutParams(params);
    	}
}
