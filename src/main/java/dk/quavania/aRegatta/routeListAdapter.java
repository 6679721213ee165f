/*
 * Shows route waypoints as rows with a number and a name. A row is inflated only when no recycled
 * view is passed in, with the layout picked by the colour mode. Its RouteViewHolder is stored as
 * the view's tag so later calls can fetch the text views without searching again.
 */
package dk.quavania.aRegatta;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class routeListAdapter extends ArrayAdapter<Waypoint> {
	 
	private final Activity context;
	private final Waypoint[] waypoints;
	/**
	 * Colour mode 0, 1 or 2 selecting the normal, white or night row layout.
	 */
	int displayColor;
	
	public routeListAdapter(Activity context, Waypoint[] waypoints,int Color) {
		super(context, R.layout.routewaypointrowlayout, waypoints);
		this.context = context;
		this.waypoints=waypoints;
		this.displayColor=Color;
	}
	
	static class RouteViewHolder {
		  public TextView id,name;
	}
 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		
		RouteViewHolder holder;

        if(rowView == null)
        {
       	 	LayoutInflater inflater = context.getLayoutInflater();       	 	
        	  
        	switch (displayColor) {
	            case 0:
	                rowView = inflater.inflate(R.layout.routewaypointrowlayout, null, true);
	                break;
	            case 1:
	                rowView = inflater.inflate(R.layout.routewaypointrowlayout_white, null, true);
	                break;
	            case 2:
	                rowView = inflater.inflate(R.layout.routewaypointrowlayout_night, null, true);
	                break;
	        }

            holder = new RouteViewHolder();
            holder.id = (TextView) rowView.findViewById(R.id.rowId);
            holder.name = (TextView) rowView.findViewById(R.id.rowName);
            rowView.setTag(holder);
        }
        else 
        {
            // Recycled rows come from this adapter's own inflation above, so their tag is always a
            // RouteViewHolder.
            holder = (RouteViewHolder) rowView.getTag();
        }
		
		// Positive ids are padded to three characters, so 5 shows as "  5". Zero or negative ids
		// leave the number column blank.
		if (waypoints[position].id>0) {
			holder.id.setText(String.format("%3d",waypoints[position].id));
		}
		else {
			holder.id.setText("");
		}
		holder.name.setText(waypoints[position].name);
		
		return rowView;
	}
}
