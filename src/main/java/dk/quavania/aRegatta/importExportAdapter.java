/*
 * Adapts an array of Waypoint objects into list rows. Entries whose id is 0 get a header layout,
 * and all others get one of three themed row layouts. The latitude field doubles as a selection
 * flag: above 0 paints the row name blue, otherwise its background is transparent. The click
 * listener clears that flag on every entry, sets it on one position and asks the list to redraw,
 * so only that row stays highlighted.
 */
package dk.quavania.aRegatta;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class importExportAdapter extends ArrayAdapter<Waypoint> {
	  private final Activity context;
	  private final Waypoint[] waypoints;
    int globWidth;
    int globHeight;
    /**
     * Picks the layout for non-header rows: 0 is the default row, 1 the white variant and 2 the
     * night variant.
     */
    int displayColor;
	  
	  public importExportAdapter(Activity context, Waypoint[] values, int iGlobWidth, int iGlobHeight, int idisplayColor) {
	    super(context, R.layout.filerowlayout, values);
	    this.context = context;
	    this.waypoints = values;
	    globWidth = iGlobWidth;
	    globHeight = iGlobHeight;
	    displayColor = idisplayColor;
	  }
	  
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
      View rowView=convertView;

      LayoutInflater inflater = context.getLayoutInflater();
	    ViewHolder holder;
	    // An id of 0 marks a section header, which always uses the header layout whatever
	    // displayColor is.
	    if (waypoints[position].id == 0) {
        rowView= inflater.inflate(R.layout.headerrowlayout, null, true);
        holder = new ViewHolder();
        holder.name = (TextView) rowView.findViewById(R.id.rowName);
        rowView.setTag(holder);
	    } else {
	      switch (displayColor) {
        case 0:
          rowView= inflater.inflate(R.layout.filerowlayout, null, true);
          break;
        case 1:
          rowView= inflater.inflate(R.layout.filerowlayout_white, null, true);
          break;
        case 2:
          rowView= inflater.inflate(R.layout.filerowlayout_night, null, true);
          break;
        }
        holder = new ViewHolder();
        holder.name = (TextView) rowView.findViewById(R.id.rowName);
        rowView.setTag(holder);
	    }
      // Latitude acts as the selection flag here, as set by SetFocusListener; a real negative or
      // zero latitude leaves the row unhighlighted.
      if (waypoints[position].latitude > 0) {
        holder.name.setBackgroundColor(android.graphics.Color.BLUE);
      } else {
        holder.name.setBackgroundColor(android.graphics.Color.TRANSPARENT);  
      }

      holder.name.setText(waypoints[position].name);
	    
      return rowView;
	  }
	  
	  /**
	   * Holds the row position it was built for; a click resets every waypoint's flag to 0, then
	   * sets this one to 1 and triggers getView for all rows again.
	   */
	  private class SetFocusListener implements View.OnClickListener {
	    private int position;
	    public SetFocusListener(int Position) {
	      position = Position;
	    }
	    
	    public void onClick(View v) {
	      for(int i = 0; i < waypoints.length; i++){
	        waypoints[i].latitude = 0;
	      }
        waypoints[position].latitude = 1;
          
	      notifyDataSetChanged();
	    }
	  }
    
    /**
     * Cached on each row through setTag; only name is looked up and filled in getView.
     */
    static class ViewHolder {
      public TextView id;
      public TextView name;
      public TextView longitude;
      public TextView latitude;
    }
}
