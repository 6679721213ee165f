/*
 * Builds the rows of a race-leg list. Even positions show a tack with its duration, performance,
 * speed and TWS, and odd positions show the maneuver after it or an end-of-leg marker. getView
 * picks a layout for the colour mode and fills a ViewHolder. It then calls setRowSize or
 * setRowSizeManeuver to place each view. Those methods scale coordinates laid out for a 480 by 295
 * reference, through newX, newY and newFontSize, to the width and height given to the constructor.
 * The isUpwind flag set at construction decides whether tack or jibe icons appear.
 */
package dk.quavania.aRegatta;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class raceTackAdapter extends ArrayAdapter<RaceTack> {
	 
		private final Activity context;
		private final RaceTack[] raceTacks;
		/**
		 * globWidth and globHeight are the target pixel sizes that newX and newY scale to.
		 * displayColor 0, 1 or 2 selects the normal, white or night row layouts.
		 */
		int globWidth,globHeight,displayColor;
		/**
		 * Chooses upward tack and tack icons when true, downward tack and jibe icons when false,
		 * for every row of this adapter.
		 */
		boolean isUpwind;
		
		public raceTackAdapter(Activity context, RaceTack[] raceTacks,int width,int height,int Color,boolean upwind) {
			super(context, R.layout.filerowlayout, raceTacks);
			this.context = context;
			this.raceTacks=raceTacks;
			this.globWidth=width;
			this.globHeight=height;
			this.displayColor=Color;
			this.isUpwind=upwind;
		}

		/**
		 * Maneuver rows fill only image, durationHeader and duration, and the other fields stay
		 * null. So setRowSize, which touches all of them, must only run on tack-row holders.
		 */
		static class ViewHolder {
		  public ImageView image;
		  public TextView tack,durationHeader,duration,performanceHeader,performance,speedHeader,speed,twsHeader,tws;
		}
	 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row and holder are built on every call, so the layout, sizes and texts below
			// are applied each time the row is shown.
			View rowView = convertView;
			
			LayoutInflater inflater = context.getLayoutInflater();
			ViewHolder holder;
			
			// The array must interleave entries starting with a tack at position 0: even indexes
			// are tacks and odd indexes are the maneuvers between them.
			if (position%2==1) {
				// Every second row is the distance lost during a maneuver
					switch (displayColor) {
			            case 0:
			            	rowView = inflater.inflate(R.layout.racemaneuverrowlayout, null, true);
			                break;
			            case 1:
			            	rowView = inflater.inflate(R.layout.racemaneuverrowlayout_white, null, true);
			                break;
			            case 2:
			            	rowView = inflater.inflate(R.layout.racemaneuverrowlayout_night, null, true);
			                break;
			        }
					
					holder = new ViewHolder();
					holder.image= (ImageView) rowView.findViewById(R.id.updown);
					holder.durationHeader= (TextView) rowView.findViewById(R.id.durationheader);
					holder.duration= (TextView) rowView.findViewById(R.id.duration);
					rowView.setTag(holder);
					
					// Sizing has to come after the findViewById calls, since it sets layout params
					// on the views the holder now points to.
					setRowSizeManeuver(holder);
			
				// A maneuver entry with duration 0 marks the end of a leg, so its texts are
				// blanked and the leg_end icon is shown instead of a distance.
				if (raceTacks[position].duration == 0)
				{
					// End of leg
					holder.durationHeader.setText("");
					holder.duration.setText("");
					holder.image.setImageResource(R.drawable.leg_end);
				}
				else
				{
					holder.durationHeader.setText("Lost dist.");
					// For maneuver entries the duration field carries the lost distance, printed
					// as a plain integer.
					holder.duration.setText(String.format("%d",raceTacks[position].duration));
					if (isUpwind) {
						holder.image.setImageResource(R.drawable.tack);
					}
					else {
						holder.image.setImageResource(R.drawable.jibe);
					}
				}
			}
			else {
				// Tack row
					switch (displayColor) {
			            case 0:
			            	rowView = inflater.inflate(R.layout.racetackrowlayout, null, true);
			                break;
			            case 1:
			            	rowView = inflater.inflate(R.layout.racetackrowlayout_white, null, true);
			                break;
			            case 2:
			            	rowView = inflater.inflate(R.layout.racetackrowlayout_night, null, true);
			                break;
			        }
           
					holder = new ViewHolder();
					holder.image= (ImageView) rowView.findViewById(R.id.updown);
					holder.tack= (TextView) rowView.findViewById(R.id.leg_id);
					holder.durationHeader= (TextView) rowView.findViewById(R.id.durationheader);
					holder.duration= (TextView) rowView.findViewById(R.id.duration);
					holder.performanceHeader= (TextView) rowView.findViewById(R.id.performanceheader);
					holder.performance= (TextView) rowView.findViewById(R.id.performance);
					holder.speedHeader= (TextView) rowView.findViewById(R.id.speedheader);
					holder.speed= (TextView) rowView.findViewById(R.id.speed);
					holder.twsHeader= (TextView) rowView.findViewById(R.id.twsheader);
					holder.tws= (TextView) rowView.findViewById(R.id.tws);
					rowView.setTag(holder);
					
					setRowSize(holder);
		
				// "%2d" pads the id to two characters, so 7 shows as " 7" and ids line up.
				holder.tack.setText(String.format("%2d",raceTacks[position].id));
				
				int dur=raceTacks[position].duration;
				holder.durationHeader.setText("Duration");
				// Duration is in seconds and is shown as h:mm:ss. For example, 3725 gives
				// 3725/3600 = 1, 3725%3600/60 = 2 and 3725%60 = 5, so "1:02:05".
				holder.duration.setText(String.format("%d:%02d:%02d",dur/3600,dur%3600/60,dur%60));
				// avgPerformance is a fraction that is scaled to a percent with no decimals, and
				// "%%" prints the sign. For example, 0.853 gives " 85 %".
				holder.performance.setText(String.format("%3.0f %%",raceTacks[position].avgPerformance*100));
				holder.performanceHeader.setText("Performance");
				holder.speed.setText(String.format("%3.1f",raceTacks[position].avgSpeed));
				holder.speedHeader.setText("Speed");
				holder.tws.setText(String.format("%3.1f",raceTacks[position].avgTws));
				holder.twsHeader.setText("TWS");
			
				// Four icons cover the combinations of leg direction and board, and the tack's
				// starboard flag picks the side.
				if (isUpwind) {
					if (raceTacks[position].starboard) {
						holder.image.setImageResource(R.drawable.tack_starboard_up);
					}
					else {
						holder.image.setImageResource(R.drawable.tack_port_up);
					}
				}
				else {
					if (raceTacks[position].starboard) {
						holder.image.setImageResource(R.drawable.tack_starboard_down);
					}
					else {
						holder.image.setImageResource(R.drawable.tack_port_down);
					}
				}
			
			}
			
			return rowView;
		}
		
		
		private class SetFocusListener implements View.OnClickListener {

			private int position;
		     
		    public SetFocusListener ( int position ) {
		      this.position = position;
		    }
		     
		    @Override
		    public void onClick(View v) {
		    	for (int i=0; i<raceTacks.length; i++) {
		    	}

		    	notifyDataSetChanged();
		    }
		}
		
		/**
		 * Maps an x value from the 480-wide reference to globWidth with integer division. For
		 * example, with globWidth 720, newX(45) = 32400/480 = 67.
		 */
		private int newX(int oldX) {
			return (globWidth * oldX / 480);
		}
		
		/**
		 * Same scaling for y against a 295-high reference. For example, with globHeight 590,
		 * newY(45) = 90.
		 */
		private int newY(int oldY) {
			return (globHeight * oldY / 295);
		}
		
		/**
		 * dipScale is how many pixels 100 dp take on this screen, so oldFontSize*100/dipScale
		 * turns a pixel size into dp before newY scales it. For example, at density 2, dipScale is
		 * 200 and newFontSize(30) = newY(15), which gives 30 when globHeight is 590. The result is
		 * passed to setTextSize as a dip value.
		 */
		public int newFontSize(int oldFontSize) {
			
			int dipScale = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,100,context.getResources().getDisplayMetrics());
			return newY(oldFontSize*100/dipScale);
		}
		
		
		/**
		 * Places the icon at the left and the id next to it. Then comes a grid of two columns at
		 * reference x 90 and 170, with headers at y 5 and 55 and values at y 30 and 80. Only left
		 * and top margins are set, so positions are absolute within the RelativeLayout.
		 */
		private void setRowSize(ViewHolder holder) {
			RelativeLayout.LayoutParams CurrentRowLayoutParams=new RelativeLayout.LayoutParams(newX (45),newY(45));
			CurrentRowLayoutParams.setMargins(newX(10),newY(10),0,0);
			holder.image.setLayoutParams(CurrentRowLayoutParams);
			
			RelativeLayout.LayoutParams IdLayoutParams=new RelativeLayout.LayoutParams(newX (40),newY (40));
			IdLayoutParams.setMargins(newX (55),newY(10), 0, 0);
			holder.tack.setLayoutParams(IdLayoutParams);
			holder.tack.setTextSize(TypedValue.COMPLEX_UNIT_DIP,newFontSize(30));
			
			RelativeLayout.LayoutParams DurationHeaderLayoutParams=new RelativeLayout.LayoutParams(newX (80),newY(20));
			DurationHeaderLayoutParams.setMargins(newX (90),newY(5), 0, 0);
			holder.durationHeader.setLayoutParams(DurationHeaderLayoutParams);
			holder.durationHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP,newFontSize(12));
			
			RelativeLayout.LayoutParams DurationLayoutParams=new RelativeLayout.LayoutParams(newX (80),newY(20));
			DurationLayoutParams.setMargins(newX (90),newY(30), 0, 0);
			holder.duration.setLayoutParams(DurationLayoutParams);
			holder.duration.setTextSize(TypedValue.COMPLEX_UNIT_DIP,newFontSize(18));
			
			RelativeLayout.LayoutParams PerformanceHeaderLayoutParams=new RelativeLayout.LayoutParams(newX (80),newY(20));
			PerformanceHeaderLayoutParams.setMargins(newX (170),newY(5), 0, 0);
			holder.performanceHeader.setLayoutParams(PerformanceHeaderLayoutParams);
			holder.performanceHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP,newFontSize(12));
			
			RelativeLayout.LayoutParams PerformanceLayoutParams=new RelativeLayout.LayoutParams(newX (80),newY(20));
			PerformanceLayoutParams.setMargins(newX (170),newY(30), 0, 0);
			holder.performance.setLayoutParams(PerformanceLayoutParams);
			holder.performance.setTextSize(TypedValue.COMPLEX_UNIT_DIP,newFontSize(18));
			
			RelativeLayout.LayoutParams SpeedHeaderLayoutParams=new RelativeLayout.LayoutParams(newX (80),newY(20));
			SpeedHeaderLayoutParams.setMargins(newX (90),newY(55), 0, 0);
			holder.speedHeader.setLayoutParams(SpeedHeaderLayoutParams);
			holder.speedHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP,newFontSize(12));
			
			RelativeLayout.LayoutParams SpeedLayoutParams=new RelativeLayout.LayoutParams(newX (80),newY(20));
			SpeedLayoutParams.setMargins(newX (90),newY(80), 0, 0);
			holder.speed.setLayoutParams(SpeedLayoutParams);
			holder.speed.setTextSize(TypedValue.COMPLEX_UNIT_DIP,newFontSize(18));
			
			RelativeLayout.LayoutParams TwsHeaderLayoutParams=new RelativeLayout.LayoutParams(newX (80),newY(20));
			TwsHeaderLayoutParams.setMargins(newX (170),newY(55), 0, 0);
			holder.twsHeader.setLayoutParams(TwsHeaderLayoutParams);
			holder.twsHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP,newFontSize(12));
			
			RelativeLayout.LayoutParams TwsLayoutParams=new RelativeLayout.LayoutParams(newX (80),newY(20));
			TwsLayoutParams.setMargins(newX (170),newY(80), 0, 0);
			holder.tws.setLayoutParams(TwsLayoutParams);
			holder.tws.setTextSize(TypedValue.COMPLEX_UNIT_DIP,newFontSize(18));
		}
		
		/**
		 * Uses the same icon and duration positions as setRowSize, so maneuver rows line up with
		 * the first column of the tack rows.
		 */
		private void setRowSizeManeuver(ViewHolder holder) {
			RelativeLayout.LayoutParams CurrentRowLayoutParams=new RelativeLayout.LayoutParams(newX (45),newY (45));
			CurrentRowLayoutParams.setMargins(newX (10),newY (10), 0, 0);
			holder.image.setLayoutParams(CurrentRowLayoutParams);

			RelativeLayout.LayoutParams DurationHeaderLayoutParams=new RelativeLayout.LayoutParams(newX (80),newY(20));
			DurationHeaderLayoutParams.setMargins(newX (90),newY(5), 0, 0);
			holder.durationHeader.setLayoutParams(DurationHeaderLayoutParams);
			holder.durationHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP,newFontSize(12));
			
			RelativeLayout.LayoutParams DurationLayoutParams=new RelativeLayout.LayoutParams(newX (80),newY(20));
			DurationLayoutParams.setMargins(newX (90),newY(30), 0, 0);
			holder.duration.setLayoutParams(DurationLayoutParams);
			holder.duration.setTextSize(TypedValue.COMPLEX_UNIT_DIP,newFontSize(18));
		}
	}
