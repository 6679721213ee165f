/*
 * Builds a scrollable statistics page by inflating R.layout.statistics into itself and wiring its
 * buttons and text views. Button presses go to a StatisticsViewListener, and the listener must be
 * set before any press; only the three-argument constructor sets it. polar_button instead forwards
 * taps to polarGraph. setDisplayColor switches icons and text colours between three schemes, and
 * setPageSize positions every child by scaling a 480x295 design layout to the real page size. The
 * ScrollView takes over a touch only when YScrollDetector sees a vertical drag while isScrollable
 * is true, and disable/enable flip that flag together with four of the buttons.
 */
package dk.quavania.aRegatta;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class statisticsView extends ScrollView {
	/**
	 * polar_button is laid out with the same box as polarGraph (see setPageSize), so it covers the
	 * graph and catches taps on it.
	 */
	ImageButton reset_button, polar_button,weather_button, resetPolar_button;
	ImageButton importExport_button, updatePolar_button, manipulatePolar_button;
	polarWidget polarGraph;
	TextView maxSpeed, outMaxSpeed, maxSpeedUnits;
	TextView tripOdo, outTripOdo, tripOdoUnits;
	TextView latitude, longitude;
	TextView outLatitude, outLongitude;
	TextView polarHeader; 

	// Overall stuf
	private StatisticsViewListener statisticsViewListener;
	/**
	 * It is fed every event seen by onInterceptTouchEvent, and its YScrollDetector decides whether
	 * a vertical scroll is under way.
	 */
	private GestureDetector gestureDetector;
	/**
	 * YScrollDetector reads this flag on each scroll; disable() and enable() are the only writers
	 * and also set four buttons' enabled state to match it.
	 */
	boolean isScrollable = true;
	
	/**
	 * This is the current page size in pixels. The defaults equal the design size, so newX and
	 * newY return their input unchanged until setPageSize is called.
	 */
	int globWidth = 480;
	int globHeight = 295;
	
	
	// ***************************************************
	// ***** Constructor *********************************
	// ***************************************************
	public statisticsView(Context context) {
		super(context);
		init(context);
	}

	public statisticsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * init runs before the listener is stored, which works because the click handlers only read
	 * statisticsViewListener when a button is pressed.
	 */
	public statisticsView(Context context, StatisticsViewListener listener) {
		super(context);
		init(context);
		statisticsViewListener = listener;
	}
	
	
	
	// ****************************************************
	// ***** Actual initializing the widget ***************
	// ****************************************************	
	private void init(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout's views become children of this ScrollView, so every findViewById below
		// depends on ids defined in that layout.
		layoutInflater.inflate(R.layout.statistics, this);
		gestureDetector = new GestureDetector(new YScrollDetector());
		
		// ***** Find the specific buttons ************
		reset_button = (ImageButton) findViewById(R.id.reset_button);
		weather_button = (ImageButton) findViewById(R.id.weather_button);
		resetPolar_button = (ImageButton) findViewById(R.id.resetPolar_button);
		updatePolar_button = (ImageButton) findViewById(R.id.updatePolar_button);
		manipulatePolar_button = (ImageButton) findViewById(R.id.manipulatePolar_button);		
		importExport_button = (ImageButton) findViewById(R.id.importExport_button);
		polar_button = (ImageButton) findViewById(R.id.polar_button);
		
		// *** Find the data output widgets *************
		maxSpeed = (TextView) findViewById(R.id.maxSpeed);
		outMaxSpeed= (TextView) findViewById(R.id.outMaxSpeed);
		maxSpeedUnits = (TextView) findViewById(R.id.maxSpeedUnits);
		
		tripOdo = (TextView) findViewById(R.id.tripOdo);
		outTripOdo = (TextView) findViewById(R.id.outTripOdo);
		tripOdoUnits = (TextView) findViewById(R.id.tripOdoUnits);
		
		latitude = (TextView) findViewById(R.id.latitude);
		outLatitude = (TextView) findViewById(R.id.outLatitude);
		longitude = (TextView) findViewById(R.id.longitude);
		outLongitude = (TextView) findViewById(R.id.outLongitude);
		
		polarHeader = (TextView) findViewById(R.id.polarHdr);
		
		polarGraph =  (polarWidget) findViewById(R.id.polarGraphWdg);
		
		// ****** Reset pressed ***/
		reset_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				statisticsViewListener.resetPressed();
			}
		});
		
		// ****** Weather pressed ***/
		weather_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				statisticsViewListener.weatherPressed();
			}
		});
		
		
		// ****** Reset polar pressed *************
		resetPolar_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				statisticsViewListener.resetPolarPressed();
			}
		});
		
		// ***** Update polar: long press *****
		updatePolar_button.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				statisticsViewListener.updatePolarPressed();
				return true;
			}
		});
		
		// ****** Manipulate polar pressed *************
		manipulatePolar_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				statisticsViewListener.manipulatePolarPressed();
			}
		});
		
		// ***** Import / Export pressed ****
		importExport_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				statisticsViewListener.importExportPressed();
			}
		});	
		
		// ***** Pass touches on the polar area to the polar graph *****
		polar_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				polarGraph.touched();
			}
		});	
		
	}	
	
	
	// ***************************************************
	// ******* Show that we are in update mode ***********
	// ***************************************************
	public void setUpdatingOn() {
		// setDisplayColor never changes this button's background, so the on/off state set here
		// survives a colour scheme change.
		updatePolar_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_on));
	}
	
	public void setUpdatingOff() {
		updatePolar_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_off));	
	}



	// ****************************************************
	// ********* Display Color **********************
	// ****************************************************	
	public void setDisplayColor(int colorScheme) {
		// Only 0 (day), 1 (white) and 2 (night) change the widgets here; any other value leaves
		// them as they were, but the graph below still receives the value.
		switch (colorScheme) {
		case 0: { // Day
			reset_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
			weather_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
			resetPolar_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
			manipulatePolar_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
			importExport_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
			
			maxSpeed.setTextColor(getResources().getColor(R.color.headerColor));
			outMaxSpeed.setTextColor(getResources().getColor(R.color.outColor));
			maxSpeedUnits.setTextColor(getResources().getColor(R.color.headerColor));
			
			tripOdo.setTextColor(getResources().getColor(R.color.headerColor));
			outTripOdo.setTextColor(getResources().getColor(R.color.outColor));
			tripOdoUnits.setTextColor(getResources().getColor(R.color.headerColor));
			
			latitude.setTextColor(getResources().getColor(R.color.headerColor));
			outLatitude.setTextColor(getResources().getColor(R.color.outColor));
			longitude.setTextColor(getResources().getColor(R.color.headerColor));
			outLongitude.setTextColor(getResources().getColor(R.color.outColor));
			
			polarHeader.setTextColor(getResources().getColor(R.color.headerColor));
			
			// resetPolar_button reuses the reset icon in every scheme, and updatePolar_button gets
			// only its icon here because its background carries the update state.
			reset_button.setImageDrawable(getResources().getDrawable(R.drawable.reset));
			weather_button.setImageDrawable(getResources().getDrawable(R.drawable.weather));
			resetPolar_button.setImageDrawable(getResources().getDrawable(R.drawable.reset));
			updatePolar_button.setImageDrawable(getResources().getDrawable(R.drawable.update));
			manipulatePolar_button.setImageDrawable(getResources().getDrawable(R.drawable.trim));			
			importExport_button.setImageDrawable(getResources().getDrawable(R.drawable.impexp));
		break; }
		
		case 1: { // White
			reset_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
			weather_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
			resetPolar_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
			manipulatePolar_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
			importExport_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
			
			maxSpeed.setTextColor(getResources().getColor(R.color.headerColorBlack));
			outMaxSpeed.setTextColor(getResources().getColor(R.color.outColorBlack));
			maxSpeedUnits.setTextColor(getResources().getColor(R.color.headerColorBlack));
			
			tripOdo.setTextColor(getResources().getColor(R.color.headerColorBlack));
			outTripOdo.setTextColor(getResources().getColor(R.color.outColorBlack));
			tripOdoUnits.setTextColor(getResources().getColor(R.color.headerColorBlack));
			
			latitude.setTextColor(getResources().getColor(R.color.headerColorBlack));
			outLatitude.setTextColor(getResources().getColor(R.color.outColorBlack));
			longitude.setTextColor(getResources().getColor(R.color.headerColorBlack));
			outLongitude.setTextColor(getResources().getColor(R.color.outColorBlack));
			
			polarHeader.setTextColor(getResources().getColor(R.color.headerColorBlack));

			reset_button.setImageDrawable(getResources().getDrawable(R.drawable.reset_white));
			weather_button.setImageDrawable(getResources().getDrawable(R.drawable.weather_white));
			resetPolar_button.setImageDrawable(getResources().getDrawable(R.drawable.reset_white));
			updatePolar_button.setImageDrawable(getResources().getDrawable(R.drawable.update_white));
			manipulatePolar_button.setImageDrawable(getResources().getDrawable(R.drawable.trim_white));			
			importExport_button.setImageDrawable(getResources().getDrawable(R.drawable.impexp_white));
			
		break; }
		
		case 2: { // Night
			reset_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
			weather_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
			resetPolar_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
			manipulatePolar_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
			importExport_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
			
			maxSpeed.setTextColor(getResources().getColor(R.color.headerColorNight));
			outMaxSpeed.setTextColor(getResources().getColor(R.color.outColorNight));
			maxSpeedUnits.setTextColor(getResources().getColor(R.color.headerColorNight));
			
			tripOdo.setTextColor(getResources().getColor(R.color.headerColorNight));
			outTripOdo.setTextColor(getResources().getColor(R.color.outColorNight));
			tripOdoUnits.setTextColor(getResources().getColor(R.color.headerColorNight));
			
			latitude.setTextColor(getResources().getColor(R.color.headerColorNight));
			outLatitude.setTextColor(getResources().getColor(R.color.outColorNight));
			longitude.setTextColor(getResources().getColor(R.color.headerColorNight));
			outLongitude.setTextColor(getResources().getColor(R.color.outColorNight));
			
			polarHeader.setTextColor(getResources().getColor(R.color.headerColorNight));
			
			reset_button.setImageDrawable(getResources().getDrawable(R.drawable.reset_night));
			weather_button.setImageDrawable(getResources().getDrawable(R.drawable.weather_night));
			resetPolar_button.setImageDrawable(getResources().getDrawable(R.drawable.reset_night));
			updatePolar_button.setImageDrawable(getResources().getDrawable(R.drawable.update_night));
			manipulatePolar_button.setImageDrawable(getResources().getDrawable(R.drawable.trim_night));			
			importExport_button.setImageDrawable(getResources().getDrawable(R.drawable.impexp_night));
			
		break; }
		}
		
		// This runs after the switch for every scheme value, so the graph always follows the
		// scheme requested even when the buttons did not change.
		polarGraph.setDisplayColor(colorScheme);		
	}
	
	
	
	
	// *****************************************************
	// ***** Scale from the 480x295 design size ***********
	// *****************************************************	
	private int newX(int oldX) {
		// Multiplying before dividing keeps integer precision. For example, with globWidth 960,
		// newX(45) = 960*45/480 = 90.
		return globWidth*oldX/480;
	}
	
	private int newY(int oldY) {
		// For example, with globHeight 590, newY(50) = 590*50/295 = 100.
		return globHeight*oldY/295;
	}
	
	/**
	 * The design font size is treated as pixels on a 480x295 page. Dividing by the pixel size of
	 * 100 dp removes the density, and setTextSize in DIP units puts it back, so the net size is
	 * about oldFontSize*globHeight/295 pixels. For example, at density 1.5 px is 150, so 12
	 * becomes 1200/150 = 8; with globHeight 590, newY gives 16 dp, which is 24 px. Both integer
	 * divisions truncate.
	 */
	private int newFontSize(int oldFontSize) {
		// convert 100 dp to pixels to undo the display density
		int dps = 100;
		Resources r = getResources();
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, r.getDisplayMetrics());
		return newY((oldFontSize*dps)/px);
	}

	/**
	 * This replaces every child's layout params with pixel boxes scaled from the design, so it
	 * must run after init has looked the views up. Each view is placed by its left and top margins
	 * inside a RelativeLayout.
	 */
	public void setPageSize(int width,int height) {
		globWidth = width;
		globHeight = height;		
		getResources();
		
		// Widget sizing
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(newX(45),newY(45));	
		// The left margin globWidth-20-newX(45) keeps the button's right edge a fixed 20 px from
		// the page edge. For example, at width 480 the margin is 415.
		params1.setMargins(globWidth-20-newX(45),newY(50), 0, 0);
		reset_button.setLayoutParams(params1);
		
		params1 = new RelativeLayout.LayoutParams(newX(45),newY(45));	
		// The 20 px left margin used by the left-hand buttons is fixed and does not scale with the
		// page.
		params1.setMargins(20,newY(50), 0, 0);
		resetPolar_button.setLayoutParams(params1);
		
		params1 = new RelativeLayout.LayoutParams(newX(250),newY(230));	
		params1.setMargins(newX(70),newY(50), 0, 0);			
		polarGraph.setLayoutParams(params1);
		
		// This passes the same params object given to polarGraph, so the overlay button gets
		// exactly the graph's box. params1 is then pointed at new objects, so this shared one is
		// never changed again.
		polar_button.setLayoutParams(params1);
		
		// *** Data output widgets *************
		params1 = new RelativeLayout.LayoutParams(newX(138),newY(21));	
		params1.setMargins(newX(333),newY(94), 0, 0);		
		maxSpeed.setLayoutParams(params1);
		maxSpeed.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));

		params1 = new RelativeLayout.LayoutParams(newX(118),newY(43));	
		params1.setMargins(newX(302),newY(107), 0, 0);		
		outMaxSpeed.setLayoutParams(params1);
		outMaxSpeed.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(35));
		
		params1 = new RelativeLayout.LayoutParams(newX(35),newY(21));	
		params1.setMargins(newX(420),newY(118), 0, 0);		
		maxSpeedUnits.setLayoutParams(params1);
		maxSpeedUnits.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
		
		params1 = new RelativeLayout.LayoutParams(newX(138),newY(21));	
		params1.setMargins(newX(333),newY(147), 0, 0);		
		tripOdo.setLayoutParams(params1);
		tripOdo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
		
		params1 = new RelativeLayout.LayoutParams(newX(118),newY(43));	
		params1.setMargins(newX(302),newY(160), 0, 0);		
		outTripOdo.setLayoutParams(params1);
		outTripOdo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(35));
		
		params1 = new RelativeLayout.LayoutParams(newX(35),newY(21));	
		params1.setMargins(newX(420),newY(171), 0, 0);		
		tripOdoUnits.setLayoutParams(params1);
		tripOdoUnits.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
		
		params1 = new RelativeLayout.LayoutParams(newX(80),newY(21));	
		params1.setMargins(newX(125),newY(0), 0, 0);		
		latitude.setLayoutParams(params1);
		latitude.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
		
		// Latitude and longitude values sit at the top of the page in a 164x29 box with font 26,
		// just below their headers at y 0.
		params1 = new RelativeLayout.LayoutParams(newX(164),newY(29));	
		params1.setMargins(newX(55),newY(19), 0, 0);
		outLatitude.setLayoutParams(params1);
		outLatitude.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(26));
		
		params1 = new RelativeLayout.LayoutParams(newX(80),newY(21));	
		params1.setMargins(newX(325),newY(0), 0, 0);		
		longitude.setLayoutParams(params1);
		longitude.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
		
		params1 = new RelativeLayout.LayoutParams(newX(164),newY(29));	
		params1.setMargins(newX(260),newY(19), 0, 0);
		outLongitude.setLayoutParams(params1);
		outLongitude.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(26));

		
		// The header keeps its wrapped size; only its position and font are scaled.
		params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params1.setMargins(20,newY(28), 0, 0);		
		polarHeader.setLayoutParams(params1);
		polarHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));

		params1 = new RelativeLayout.LayoutParams(newX(45),newY(45));	
		// A top margin of globHeight-20-newY(45) puts the button's bottom edge 20 px above the
		// page bottom, in the lower left corner.
		params1.setMargins(20,globHeight-20-newY(45), 0, 0);
		importExport_button.setLayoutParams(params1);
		
		params1 = new RelativeLayout.LayoutParams(newX(45),newY(45));	
		params1.setMargins(20,newY(106), 0, 0);
		manipulatePolar_button.setLayoutParams(params1);
		
		params1 = new RelativeLayout.LayoutParams(newX(45),newY(45));	
		// Both margins are measured from the far edges, which places this button in the
		// bottom-right corner.
		params1.setMargins(globWidth-20-newX(45),globHeight-20-newY(45), 0, 0);
		weather_button.setLayoutParams(params1);

		params1 = new RelativeLayout.LayoutParams(newX(45),newY(45));	
		params1.setMargins(20,newY(161), 0, 0);
		updatePolar_button.setLayoutParams(params1);
		
		
	}		
	


	// ***************************************************
	// *********** Disable scrolling *********************
	// ***************************************************
	public void disable() {
		// Only these four buttons are disabled; weather_button, updatePolar_button and the polar
		// overlay still respond while scrolling is off.
		isScrollable = false;
		reset_button.setEnabled(isScrollable);
		resetPolar_button.setEnabled(isScrollable);
		manipulatePolar_button.setEnabled(isScrollable);
		importExport_button.setEnabled(isScrollable);
	}
	
	
	// ***************************************************
	// *********** Enable scrolling **********************
	// ***************************************************
	public void enable() {
		isScrollable = true;
		reset_button.setEnabled(isScrollable);
		resetPolar_button.setEnabled(isScrollable);
		manipulatePolar_button.setEnabled(isScrollable);
		importExport_button.setEnabled(isScrollable);
	}
	
	
	// Intercept touch events only for vertical scrolls
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The super call must always run so ScrollView keeps its drag state; its result is dropped
		// unless the detector sees a vertical scroll.
		boolean result = super.onInterceptTouchEvent(ev);
		// The detector returns true only when YScrollDetector.onScroll does. For example, a drag
		// of 4 px sideways and 9 px down keeps ScrollView's own decision, while taps, horizontal
		// drags and the initial down event give false and leave the touch to the child views.
		if (!gestureDetector.onTouchEvent(ev))
			result = false;
		return result;
	}

	
	// **************************************************
	// *********** Callback interface ******************
	// *************************************************
	public interface StatisticsViewListener {
		void resetPressed();
		void resetPolarPressed();
		void manipulatePolarPressed();
		void importExportPressed();
		void updatePolarPressed();
		void weatherPressed();
	}
	
	// Detect a vertical scroll user action
	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (!isScrollable)
				return false;
			else {
				try {
					// This compares the movement since the previous event, so a step counts as
					// vertical only when its vertical part is strictly larger. For example,
					// distanceX 4 and distanceY -9 gives true, while equal values give false.
					if (Math.abs(distanceY) > Math.abs(distanceX))
						return true;
				} catch (Exception e) {
				}
				return false;
			}
		}
	}
	
}
