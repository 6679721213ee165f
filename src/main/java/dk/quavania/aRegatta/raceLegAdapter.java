/*
 * Turns an array of RaceLeg objects into list rows, one per leg, choosing the row layout by theme
 * (displayColor 0, 1 or 2). getView inflates a row, collects its views in a ViewHolder, sizes them
 * with setRowSize, then fills them in. A leg with a negative first value becomes a start ("S") or
 * finish ("F") summary row; other legs show duration, performance as a percentage, and a tack or
 * jibe count. All sizes are scaled from a 480 by 295 reference layout to the width and height
 * given to the constructor.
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

public class raceLegAdapter extends ArrayAdapter<RaceLeg> {
	private final Activity context;
	/**
	 * Target size in pixels that newX and newY scale the 480 by 295 reference layout to.
	 */
	int globWidth, globHeight;
	int displayColor;

	private final RaceLeg[] raceLegs;

	public raceLegAdapter(Activity context, RaceLeg[] raceLegs, int width, int height, int Color) {
		super(context, R.layout.filerowlayout, raceLegs);
		this.context = context;
		this.raceLegs = raceLegs;
		this.globWidth = width;
		this.globHeight = height;
		this.displayColor = Color;
	}

	static class ViewHolder {
		public ImageView updown;
		public TextView duration, durationHeader, leg, performance, performanceHeader, tacks, tacksHeader;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// For themes 0 to 2 a new row is inflated on every call instead of reusing convertView;
		// only other displayColor values keep convertView.
		View rowView = convertView;
		LayoutInflater rowInflater = context.getLayoutInflater();
		switch(this.displayColor) {
		case 0:
			rowView = rowInflater.inflate(R.layout.racelegrowlayout, null, true);
			break;
		case 1:
			rowView = rowInflater.inflate(R.layout.racelegrowlayout_white, null, true);
			break;
		case 2:
			rowView = rowInflater.inflate(R.layout.racelegrowlayout_night, null, true);
			break;
		default:		
		}
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.updown = (ImageView) rowView.findViewById(R.id.updown);
		viewHolder.leg = (TextView) rowView.findViewById(R.id.leg_id);
		viewHolder.durationHeader = (TextView) rowView.findViewById(R.id.durationheader);
		viewHolder.duration = (TextView) rowView.findViewById(R.id.duration);
		viewHolder.performanceHeader = (TextView) rowView.findViewById(R.id.performanceheader);
		viewHolder.performance = (TextView) rowView.findViewById(R.id.performance);
		viewHolder.tacksHeader = (TextView) rowView.findViewById(R.id.tacksheader);
		viewHolder.tacks = (TextView) rowView.findViewById(R.id.tacks);
		
		rowView.setTag(viewHolder);
		// Must come after the findViewById calls, since it sets layout parameters on the holder's
		// views.
		setRowSize(viewHolder);
		viewHolder.leg.setText(String.format("%2d",raceLegs[position].id));
		// first == -1 marks the start row; any other negative value is the finish row.
		if (raceLegs[position].first < 0) {
			//Negative first marks a summary row: start or finish
			if(raceLegs[position].first==-1) {
				viewHolder.leg.setText("S");
				viewHolder.updown.setImageResource(R.drawable.leg_start);
				//Replace duration and performance cells with formatted text for DTL
				viewHolder.performanceHeader.setText("DTL");
				viewHolder.durationHeader.setText("Late");
				int seconds = raceLegs[position].duration;
				// duration is in seconds and is shown as h:mm:ss, e.g. 3725 gives 1:02:05.
				viewHolder.duration.setText(String.format("%d:%02d:%02d", seconds/3600, (seconds%3600)/60, (seconds%60)));
				// The start row prints avgPerformance as stored, with one decimal, under "DTL",
				// while leg rows multiply it by 100.
				viewHolder.performance.setText(String.format("%3.1f", raceLegs[position].avgPerformance));
			}
			else {
				viewHolder.leg.setText("F");
				viewHolder.updown.setImageResource((R.drawable.leg_end));
				viewHolder.performanceHeader.setText("");
				viewHolder.durationHeader.setText("");
				viewHolder.duration.setText("");
				viewHolder.performance.setText("");
			}
			viewHolder.tacksHeader.setText(" ");
			viewHolder.tacks.setText(" ");
		}
		else {
			viewHolder.leg.setText(String.format("%2d",raceLegs[position].id));
			//Replace duration and tacks cells with formatted text
			int seconds = raceLegs[position].duration;
			//Format time as hours:minutes:seconds
			viewHolder.duration.setText(String.format("%d:%02d:%02d", seconds/3600, (seconds%3600)/60, (seconds%60)));
			// A stored 0.873 shows as " 87 %".
			viewHolder.performance.setText(String.format("%3.0f %%", raceLegs[position].avgPerformance*100.0));
			viewHolder.performanceHeader.setText("Performance");
			viewHolder.durationHeader.setText("Duration");
			if (raceLegs[position].upwind) {
				viewHolder.updown.setImageResource(R.drawable.leg_up);
				viewHolder.tacksHeader.setText("Tacks");
			}
			else {
				viewHolder.updown.setImageResource((R.drawable.leg_down));
				viewHolder.tacksHeader.setText("Jibes");
			}
			// The count is the tackArray size minus one, e.g. 5 entries show as 4 tacks or jibes.
			viewHolder.tacks.setText(String.format("%2d",raceLegs[position].tackArray.size()-1));
		}
		return rowView;
	}

	
	private class SetFocusListener implements View.OnClickListener {
		private int position;
		
		public SetFocusListener(int pos) {
			super();
			this.position = pos;
		}
		
		@Override
		public void onClick(View v) {
			for(int i = 0; i < raceLegs.length; i++) {
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Multiplies before dividing so the integer result keeps its precision; for a width of 720,
	 * newX(45) = 720 * 45 / 480 = 67.
	 */
	private int newX(int oldX){
		return globWidth*oldX/480;
	}

	private int newY(int oldY){
		return globHeight*oldY/295;
	}

	/**
	 * Converts a reference size to pixels per 100 dp, then scales it by height; at density 2,
	 * dipScale is 200, so newFontSize(30) = newY(15), which is 30 for a height of 590. The result
	 * goes to setTextSize as dp. Integer division truncates, so small sizes shrink on dense
	 * screens.
	 */
	public int newFontSize(int oldFontSize) {
		//Number of pixels for 100 dp
		int dipScale = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, context.getResources().getDisplayMetrics());  // 100dp

		return( newY(100*oldFontSize/dipScale));
	}

	// Scale the row's views and texts to the screen size.
	private void setRowSize(ViewHolder vh){
		// Each view gets a fixed box at absolute margins from the row's top-left; columns start at
		// reference x 90, 170 and 250, with headers at y 5 and values at y 30.
		RelativeLayout.LayoutParams okLayoutParams = new RelativeLayout.LayoutParams(newX(45), newY(45));
		okLayoutParams.setMargins(newX(10), newY(10), 0, 0);
		vh.updown.setLayoutParams(okLayoutParams);

		okLayoutParams = new RelativeLayout.LayoutParams(newX(40), newY(40));
		okLayoutParams.setMargins(newX(55), newY(10), 0, 0);
		vh.leg.setLayoutParams(okLayoutParams);
		vh.leg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(30));

		okLayoutParams = new RelativeLayout.LayoutParams(newX(80), newY(20));
		okLayoutParams.setMargins(newX(90), newY(5), 0, 0);
		vh.durationHeader.setLayoutParams(okLayoutParams);
		vh.durationHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));

		okLayoutParams = new RelativeLayout.LayoutParams(newX(80), newY(20));
		okLayoutParams.setMargins(newX(90), newY(30), 0, 0);
		vh.duration.setLayoutParams(okLayoutParams);
		vh.duration.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(18));

		okLayoutParams = new RelativeLayout.LayoutParams(newX(80), newY(20));
		okLayoutParams.setMargins(newX(170), newY(5), 0, 0);
		vh.performanceHeader.setLayoutParams(okLayoutParams);
		vh.performanceHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));

		okLayoutParams = new RelativeLayout.LayoutParams(newX(80), newY(20));
		okLayoutParams.setMargins(newX(170), newY(30), 0, 0);
		vh.performance.setLayoutParams(okLayoutParams);
		vh.performance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(18));

		okLayoutParams = new RelativeLayout.LayoutParams(newX(80), newY(20));
		okLayoutParams.setMargins(newX(250), newY(5), 0, 0);
		vh.tacksHeader.setLayoutParams(okLayoutParams);
		vh.tacksHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));

		okLayoutParams = new RelativeLayout.LayoutParams(newX(80), newY(20));
		okLayoutParams.setMargins(newX(250), newY(30), 0, 0);
		vh.tacks.setLayoutParams(okLayoutParams);
		vh.tacks.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(18));
	}

}
