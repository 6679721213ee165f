/*
 * Builds list rows for an array of Leg objects, each row showing the leg's name, bearing, length
 * and twa value. displayColor 0 selects legrowlayout and any other value the white layout. Each
 * call inflates a fresh row, looks up its four text views and formats the leg at the requested
 * position into them.
 */
package dk.quavania.aRegatta;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class nextLegAdapter extends ArrayAdapter<Leg> {
  private final Activity context;
	private final Leg[] legs;
	int globWidth, globHeight;
	int displayColor;

  static class ViewHolder {
    public TextView name;
    public TextView bearing;
    public TextView length;
    public TextView twa;
  }

  public nextLegAdapter(Activity context, Leg[] legs, int width, int height, int Color) {
		super(context, R.layout.legrowlayout, legs);
		this.context = context;
		this.legs = legs;    
		globWidth = width;
		globHeight = height;
		displayColor = Color;
	}
  
  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    
    LayoutInflater inflater = context.getLayoutInflater();

    View rowView;
    // Any nonzero colour value selects the white layout, including 2.
    if (displayColor==0)
    	rowView = inflater.inflate(R.layout.legrowlayout, null, true);
    else
    	rowView = inflater.inflate(R.layout.legrowlayout_white, null, true);

    // configure the ViewHolder
    ViewHolder holder = new ViewHolder();
    holder.name = (TextView) rowView.findViewById(R.id.rowName);

    holder.bearing = (TextView) rowView.findViewById(R.id.rowBearing);
    holder.length = (TextView) rowView.findViewById(R.id.rowLength);
    holder.twa = (TextView) rowView.findViewById(R.id.rowTwa);
 
    // store the holder with the view.
    rowView.setTag(holder);
    
   	holder.name.setBackgroundColor(android.graphics.Color.TRANSPARENT);
    holder.name.setText(legs[position].name);
    
    // Zero-padded three-digit whole number, e.g. 7.4 becomes "007" and 359.6 rounds to "360".
    holder.bearing.setText(String.format("%03.0f", legs[position].bearing));
    // Fewer decimals as the length grows, e.g. 0.4567 gives "0.457", 5.432 gives "5.43", 42.37
    // gives "42.4", 123.6 gives "  124"; negative lengths take the first branch.
    if (legs[position].length < 1)
    	holder.length.setText(String.format("%1.3f", legs[position].length));
    else if (legs[position].length < 10)
    	holder.length.setText(String.format("%1.2f", legs[position].length));
    else if (legs[position].length < 100)
    	holder.length.setText(String.format("%2.1f", legs[position].length));
    else
    	holder.length.setText(String.format("%5.0f", legs[position].length));
    // Same three-digit format as the bearing.
    holder.twa.setText(String.format("%03.0f", legs[position].twa));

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
			nextLegAdapter.this.notifyDataSetChanged();
  		} 
  }
  
}
