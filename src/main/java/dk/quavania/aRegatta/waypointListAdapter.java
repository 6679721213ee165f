/*
 * Draws the rows of a list built from a Waypoint array, where the id of each entry picks the kind
 * of row. An id of 0 is a section header that shows only its name. A positive id is a waypoint
 * showing its number, description and formatted coordinates. A negative id is a route, shown by
 * its name and number only. displayColor picks one of three row layouts, and the coordinate fields
 * are placed by scaling fixed offsets to the width and height given at construction.
 */
package dk.quavania.aRegatta;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class waypointListAdapter extends ArrayAdapter<Waypoint> {
	private final Activity context;
	private final Waypoint[] waypoints;
	private final int WaypointFormat;
	int globWidth;
	int globHeight;
	int displayColor;	

	
	/**
	 * width and height feed newX/newY when the coordinate fields are placed; Color 1 or 2 picks
	 * the white or night row layout, and any other value picks the default layout.
	 */
	public waypointListAdapter(Activity context, Waypoint[] waypoints, int waypointFormat, int width, int height, int Color) {
		super(context, R.layout.waypointrowlayout, waypoints);
		this.context = context;
		this.waypoints = waypoints;
		this.WaypointFormat = waypointFormat;
		globWidth = width;
		globHeight = height;
		displayColor = Color;

	}
	
    /**
     * Scales by globWidth/480, multiplying first so integer division keeps precision: with width
     * 960, newX(80) = 76800 / 480 = 160.
     */
    private int newX(int oldX) {
        return ((globWidth * oldX) / 480);
    	}

    /**
     * Works like newX but against globHeight/295: with height 590, newY(20) = 11800 / 295 = 40.
     */
    private int newY(int oldY) {
        return ((globHeight * oldY) / 295);
    	}
    
	static class ViewHolder {
	    public TextView id;
	    public TextView name;
	    public TextView description;
	    public TextView latitude;
	    public TextView longitude;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    int id = waypoints[position].id;
	    View rowView = null;
	    LayoutInflater inflater = context.getLayoutInflater();
	    ViewHolder holder;
	    
	    // A header holder has only name set, and its other fields stay null; neither the id > 0
	    // nor the id < 0 block below runs for id 0, so those null fields are never touched.
	    if(id == 0) {

	        	rowView = inflater.inflate(R.layout.headerrowlayout, null, true);
			    holder = new ViewHolder();
		        holder.name = (TextView) rowView.findViewById(R.id.rowName);
		        rowView.setTag(holder);

	    }
	    else {
			    switch(displayColor)
			    {
			    case 0:
		    		rowView = inflater.inflate(R.layout.waypointrowlayout, null, true);
				    break;
			    case 1:
		    		rowView = inflater.inflate(R.layout.waypointrowlayout_white, null, true);
		    		break;
			    case 2:
		    		rowView = inflater.inflate(R.layout.waypointrowlayout_night, null, true);
		    		break;
			    default:
		    		rowView = inflater.inflate(R.layout.waypointrowlayout, null, true);
		    		break;
			    }
			    holder = new ViewHolder();
			    holder.id = (TextView) rowView.findViewById(R.id.rowId);
			    holder.name = (TextView) rowView.findViewById(R.id.rowName);
			    holder.description = (TextView) rowView.findViewById(R.id.rowDescription);
			    holder.latitude = (TextView) rowView.findViewById(R.id.rowLatitude);
			    holder.longitude = (TextView) rowView.findViewById(R.id.rowLongitude);
			    rowView.setTag(holder);
	    }
	    
	    if(id > 0) {
		    holder.id.setText(String.format("%3d", waypoints[position].id));
		    holder.latitude.setText(LogLat.latitudeToString(waypoints[position].latitude, this.WaypointFormat));
		    holder.longitude.setText(LogLat.longitudeToString(waypoints[position].longitude, this.WaypointFormat));
		    holder.description.setText(waypoints[position].description);

		    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(newX(80), newY(20));
		    // Both coordinate fields are right-aligned 10 px in from globWidth. With width 960 the
		    // left margin is 960 - 10 - 160 = 790, and longitude sits newY(20) below latitude.
		    params.setMargins(globWidth - 10 - newX(80), newY(5), 0, 0);
		    holder.latitude.setLayoutParams(params);

		    params = new RelativeLayout.LayoutParams(newX(80), newY(20));
		    params.setMargins(globWidth - 10 - newX(80), newY(25), 0, 0);
		    holder.longitude.setLayoutParams(params);
	    }
	    if(id < 0) {
		    // Route ids are stored negated in the array, so negating again shows the route number;
		    // the other fields are blanked.
		    holder.id.setText(String.format("%3d", -waypoints[position].id));
		    holder.latitude.setText("");
		    holder.longitude.setText("");
		    holder.description.setText("");
	    }
	    holder.name.setText(waypoints[position].name);

	    return rowView;
	}
}
