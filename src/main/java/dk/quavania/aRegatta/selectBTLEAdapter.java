/*
 * Supplies list rows for found devices from the array given at construction. getView inflates one
 * of three row layouts, chosen by displayColor, and fills that row's name and address fields. Each
 * call inflates a fresh row and attaches a ViewHolder as its tag.
 */
package dk.quavania.aRegatta;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class selectBTLEAdapter extends ArrayAdapter<BtleDevice> {
	private final Activity context;
	/**
	 * The same array is passed to the superclass, so getView's position indexes the same items the
	 * adapter counts.
	 */
	private final BtleDevice[] devices;

	int globWidth;
	int globHeight;
	int displayColor;
	
	public selectBTLEAdapter(Activity context, 
		BtleDevice[] devices, 
		int width, int height, int Color) {
		super(context, R.layout.filerowlayout, devices);
		this.context = context;
		this.devices = devices;
		globWidth = width;
		globHeight = height;
		displayColor = Color;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

			  LayoutInflater inflater = context.getLayoutInflater();
		      // Only displayColor 0, 1 or 2 selects a layout; with any other value rowView stays
		      // as convertView.
		      switch(displayColor) {
		      case(0) : {
		  	      rowView = inflater.inflate(R.layout.devicerowlayout, null, true);
		    	  break;
		      }
		      case(1) : {
		  	      rowView = inflater.inflate(R.layout.devicerowlayout_white, null, true);
		    	  break;
		      }
		      case(2) : {
		  	      rowView = inflater.inflate(R.layout.devicerowlayout_night, null, true);
		    	  break;
		      }
		      }

		     // configure view holder
		      ViewHolder holder = new ViewHolder();
		      holder.name = (TextView) rowView.findViewById(R.id.rowName);
		      holder.address = (TextView) rowView.findViewById(R.id.rowAddress);
		      rowView.setTag(holder);

		      // fill data
		      holder.name.setBackgroundColor(Color.TRANSPARENT);
		      holder.name.setText(devices[position].name);
		      holder.address.setText(devices[position].address);

		return (rowView);
	}
	
	/**
	 * Holds the row's name and address views; it is set as the row tag.
	 */
	static class ViewHolder {
		public TextView name;
		public TextView address;

	}
	
	private class SetFocusListener implements View.OnClickListener {
		
		private int position;

		public SetFocusListener(int position) {
		    this.position = position;
		}

		public void onClick(View v) {
		    notifyDataSetChanged();
		}
	}
}
