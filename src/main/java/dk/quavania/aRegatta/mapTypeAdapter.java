/*
 * Builds list rows that each show one map type name, inflating the row layout chosen by
 * displayColor: 0 gives the standard layout, 1 the white one and 2 the night one. Each call sets
 * the row's rowName text to the string at the requested position on a transparent background.
 */
package dk.quavania.aRegatta;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class mapTypeAdapter extends ArrayAdapter<String> {
	  private final Activity context;
		private final String[] mapTypes;
		int globWidth, globHeight;
		int displayColor;

	  static class ViewHolder {
	    public TextView name;
	  }

	  public mapTypeAdapter(Activity context, String[] mapTypes, int width, int height, int Color) {
			super(context, R.layout.filerowlayout, mapTypes);
			this.context = context;
			this.mapTypes = mapTypes;   
			globWidth = width;
			globHeight = height;
			displayColor = Color;
		}
	  
	  @Override
	  public View getView(final int position, View convertView, ViewGroup parent) {
	    
	    // For display colours 0 to 2 a new row is inflated on every call; for any other value
	    // rowView stays the recycled convertView.
	    LayoutInflater inflater = context.getLayoutInflater();
	    View rowView=convertView;

        switch(displayColor)
        {
        case 0:
    	    rowView = inflater.inflate(R.layout.filerowlayout, null, true);        	
        	break;
        case 1:
    	    rowView = inflater.inflate(R.layout.filerowlayout_white, null, true);        	
        	break;
        case 2:
    	    rowView = inflater.inflate(R.layout.filerowlayout_night, null, true);            	
        	break;
        }
	
	    // configure the ViewHolder
	    ViewHolder holder = new ViewHolder();
	    // The holder is attached with setTag but is rebuilt on each call.
	    holder.name = (TextView) rowView.findViewById(R.id.rowName);
	 
	    // store the holder with the view.
	    rowView.setTag(holder);
	    
	    holder.name.setBackgroundColor(android.graphics.Color.TRANSPARENT);
	    holder.name.setText(mapTypes[position]);
	
	    return rowView;
	  }
	
	  /**
	   * Clicking tells the adapter its data changed, so the list redraws all rows.
	   */
	  private class SetFocusListener implements
    	View.OnClickListener { 
		  	private int position;
	
	  		public SetFocusListener(int position){
	  			this.position = position;
	  			}
	  
	  		public void onClick(View v) {
				mapTypeAdapter.this.notifyDataSetChanged();
	  		} 
	  }
	  
	}
