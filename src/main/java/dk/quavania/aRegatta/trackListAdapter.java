/*
 * Supplies the rows of the track list from a fixed array of Track objects. An entry with id 0 is
 * drawn as a header row showing only its name. Other entries use one of three row layouts chosen
 * by displayColor, and those with a positive id also get their number, start time and point count.
 * The start time and point views are placed from the width passed to the constructor.
 */
package dk.quavania.aRegatta;

import android.app.Activity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;

public class trackListAdapter extends ArrayAdapter<Track> {
	
	  // my holder class 
	  static class ViewHolder 
	  { 
		  /**
		   * Header rows set only name, so id, starttime and points stay null for them; the fill
		   * step checks the id before touching those fields.
		   */
		  public TextView id; 
		  public TextView name; 
		  public TextView starttime;
		  public TextView points;
	  } 

	  private final Activity context; 
	  /**
	   * getView looks rows up in this same array, so the rows show its contents as given at
	   * construction.
	   */
	  private final Track[] tracks; 
	  private final int WaypointFormat;
	  int globWidth, globHeight;
	  int displayColor;
	  
	  public trackListAdapter(Activity context, Track[] tracks, int wf, int width, int height, int color) {
	    super(context, R.layout.trackrowlayout, tracks);
	    this.context = context;
	    this.tracks= tracks; 
	    this.WaypointFormat = wf;
	    this.globWidth=width;
	    this.globHeight=height;
	    this.displayColor = color;
	  }

	  // Calculate new x-coordinate based on the width
	  private int newX(int oldX) {
			// With globWidth 800, newX(180) = 800*180/480 = 300.
			return globWidth*oldX/480;
	  }

	  @Override 
	  public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder; 
		
		int id = tracks[position].id;
		
	    // The header row has id 0
	    if (id==0) {
			LayoutInflater inflater = context.getLayoutInflater();			
	    	rowView = inflater.inflate(R.layout.headerrowlayout, null, true);
			// configure view holder 
	    	holder = new ViewHolder(); 
			holder.name = (TextView) rowView.findViewById(R.id.rowName);
			rowView.setTag(holder);
	    } else {
	    	// Inflate layout
			LayoutInflater inflater = context.getLayoutInflater();
	    	switch (displayColor) {
				case 0: // Standard display
			    	rowView = inflater.inflate(R.layout.trackrowlayout, null, true);
					break;
				case 1: // Black display
			    	rowView = inflater.inflate(R.layout.trackrowlayout_white, null, true);
					break;
				case 2: // Night display
			    	rowView = inflater.inflate(R.layout.trackrowlayout_night, null, true);
					break;
			}
			holder = new ViewHolder(); 

			// configure view holder 
			holder.id = (TextView) rowView.findViewById(R.id.rowId);
			holder.name = (TextView) rowView.findViewById(R.id.rowName);
			holder.starttime = (TextView) rowView.findViewById(R.id.rowStartTime);
			holder.points = (TextView) rowView.findViewById(R.id.rowPoints);
	        rowView.setTag(holder);
	    }
 
	    // fill data 
	    if (id>0) {
			holder.id.setText(String.format("%3d", tracks[position].id));
		    // The cast applies to startTime before the multiply, so seconds become milliseconds in
		    // long arithmetic rather than int.
		    Date date = new Date((long)tracks[position].startTime*1000);
			holder.starttime.setText(DateFormat.format("yyyy-MM-dd kk:mm:ss", date));
			// The point count is cast to int and padded to three places, so 42 shows as " 42
			// points".
			holder.points.setText(String.format("%3d points", (int)tracks[position].trackPoints));
			
			// Set layout of starttime
	        RelativeLayout.LayoutParams paramsStartTime = new RelativeLayout.LayoutParams(newX(180), RelativeLayout.LayoutParams.WRAP_CONTENT);
	        // The left margin right-aligns both views with a 10-pixel gap; with globWidth 800 they
	        // start at 800-10-300 = 490. The top margins 5 and 55 are raw pixels and are not
	        // scaled.
	        paramsStartTime.setMargins(globWidth-10-newX(180), 5, 0, 0);
	        holder.starttime.setLayoutParams(paramsStartTime);
	        
			// Set layout of points
	        RelativeLayout.LayoutParams paramsPoints = new RelativeLayout.LayoutParams(newX(180), RelativeLayout.LayoutParams.WRAP_CONTENT);
	        paramsPoints.setMargins(globWidth-10-newX(180), 55, 0, 0);
	        holder.points.setLayoutParams(paramsPoints);
	    }
	    
	    // Runs for every row, header included, since name is the one view both layouts provide.
	    holder.name.setText(tracks[position].name);
		return rowView; 
	  }
	}
