/*
 * Supplies shop list rows from the ShopListing array given at construction. getView inflates the
 * row layout for the colour scheme in displayColor and fills in name, description and price. The
 * icon is a checkmark for purchased listings; otherwise it is a shopping cart drawable matching
 * the same scheme. Each getView call inflates a new row and tags it with a ViewHolder.
 */
package dk.quavania.aRegatta;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class shopAdapter extends ArrayAdapter<ShopListing> {
	private final Activity context;
	/**
	 * Also passed to the superclass, so positions match between the items the adapter counts and
	 * this array.
	 */
	private final ShopListing[] shoplistings;
	int globWidth;
	int globHeight;
	int displayColor;
	
	public shopAdapter(Activity context, 
		ShopListing[] shoplistings, 
		int width, int height, int Color) {
		super(context, R.layout.shoplistingrowlayout, shoplistings);
		this.context = context;
		this.shoplistings = shoplistings;
		globWidth = width;
		globHeight = height;
		displayColor = Color;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

			  LayoutInflater inflater = context.getLayoutInflater();
		      // 0, 1 and 2 pick the plain, white and night row layouts; any other value leaves
		      // rowView as convertView.
		      switch(displayColor) {
		      case(0) : {
		  	      rowView = inflater.inflate(R.layout.shoplistingrowlayout, null, true);
		    	  break;
		      }
		      case(1) : {
		  	      rowView = inflater.inflate(R.layout.shoplistingrowlayout_white, null, true);
		    	  break;
		      }
		      case(2) : {
		  	      rowView = inflater.inflate(R.layout.shoplistingrowlayout_night, null, true);
		    	  break;
		      }
		      }

		     // configure view holder
		      ViewHolder holder = new ViewHolder();
		      holder.name = (TextView) rowView.findViewById(R.id.rowName);
		      holder.description = (TextView) rowView.findViewById(R.id.rowDescription);
		      holder.price = (TextView) rowView.findViewById(R.id.rowPrice);
		      holder.image = (ImageView) rowView.findViewById(R.id.imgCheck);
		      rowView.setTag(holder);

		      // fill data
		      holder.name.setBackgroundColor(Color.TRANSPARENT);
		      holder.name.setText(shoplistings[position].name);
		      holder.description.setText(shoplistings[position].description);
		      holder.price.setText(shoplistings[position].price);
		      // A purchased listing shows the checkmark in every scheme; only the cart icon varies
		      // with displayColor.
		      if (shoplistings[position].purchased) holder.image.setImageResource(R.drawable.checkmark); 
		      else { 
			      // With displayColor outside 0 to 2 no cart is set, and the image keeps whatever
			      // the layout defines.
			      switch(displayColor) {
			      case(0) : {
			    	  holder.image.setImageResource(R.drawable.shoppingcart);
			    	  break;
			      }
			      case(1) : {
			    	  holder.image.setImageResource(R.drawable.shoppingcart_white);
			    	  break;
			      }
			      case(2) : {
			    	  holder.image.setImageResource(R.drawable.shoppingcart_night);
			    	  break;
			      }
			      }
		      }

		return (rowView);
	}
	
	/**
	 * Holds the row's four views and is attached as the row tag.
	 */
	static class ViewHolder {
		public TextView name;
		public TextView description;
		public TextView price;
		public ImageView image;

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
