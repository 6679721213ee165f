/*
 * Builds a two-page vertical screen on a ScrollView. setPageSize positions the inflated layout's
 * labels and buttons by scaling coordinates from a 480 by 295 reference page: the first page holds
 * the navigation figures and route buttons, and the second, below globHeight, holds the three buoy
 * buttons and the course graph. Presses on every button except the leg button are forwarded to a
 * WaypointViewListener, which also supplies the legs for an overlay list that the leg button
 * expands. Touches pass through a GestureDetector whose scroll and fling handlers move the view,
 * and a release snaps it to the nearest page and reports that page to the listener.
 * setDisplayColor switches the views among three palettes, and the page-size fields stay 0 until
 * setPageSize is called.
 */
package dk.quavania.aRegatta;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

public class waypointView extends ScrollView {
	
	/**
	 * Each plain label here pairs with an out label holding its value; setDisplayColor gives the
	 * plain ones header colours and the out ones out colours.
	 */
	TextView currentlyNavigating;
	TextView outNavigationTarget;
	TextView bearing;
	TextView outBearing;
	TextView distance;
	TextView outDistance;
	TextView nextLeg;
	TextView nextBearingHeader;
	TextView outNextBearing;
	TextView nextDistanceHeader;
	TextView outNextDistance;
	TextView nextTwaHeader;
	TextView outNextTwa;

	/**
	 * Labels and image placed by setPageSize; the three buoy headers sit on the second page beside
	 * their buttons, and dummy is placed near the bottom of that page.
	 */
	TextView posHelpText;
	TextView buoy1Header;
	TextView buoy2Header;
	TextView buoy3Header;
	TextView dummy;
	ImageView starboardLegImage;
	

	/**
	 * Buttons looked up in init; all but leg_button forward clicks to the listener, while
	 * leg_button opens legList in place.
	 */
	ImageButton startNavigation_button;
	ImageButton list_button;
	ImageButton previous_button;
	ImageButton next_button;
	ImageButton distance_bearing_button;
	ImageButton leg_button;
	ImageButton track_button;
	
	/**
	 * The buoy buttons and course graph get y positions below globHeight, so they are visible only
	 * when the view is scrolled to page 1.
	 */
	ImageButton buoy1_button;
	ImageButton buoy2_button;
	ImageButton buoy3_button;
	courseWidget courseGraph;
	
	/**
	 * Page size in pixels as passed to setPageSize; both stay 0 until then, so newX, newY, the leg
	 * list layouts and any adapter built earlier all see zero sizes.
	 */
	int globWidth;
	int globHeight;
	
	/**
	 * Passed to nextLegAdapter in reReadAdapter; the constructors cast the incoming Context, which
	 * throws ClassCastException for a context that is not an Activity.
	 */
	private final Activity context;
	
	/**
	 * Overlay list of legs: hidden on creation, enlarged to nearly the full page by leg_button,
	 * and shrunk back onto the next-leg strip when a row is tapped.
	 */
	ListView legList;
	ArrayAdapter<Leg> adapter;
	
	/**
	 * For the two context-only constructors, the context must implement WaypointViewListener,
	 * because init calls legsList() on this field through reReadAdapter.
	 */
	private WaypointViewListener waypointViewListener;

	/**
	 * The latest list returned by legsList(), replaced on each reReadAdapter call.
	 */
	public ArrayList<Leg> legs;
    	
	/**
	 * Palette index kept by setDisplayColor and passed into every adapter made by reReadAdapter;
	 * it is 0 until set.
	 */
	int displayColor;

	

	/**
	 * Callbacks the view needs from its host: one per forwarded button action, waypointRow
	 * receiving the page index after a snap or fling, and legsList supplying the legs shown in
	 * legList.
	 */
	public interface WaypointViewListener {
		void startNavigationPressed();
		void distanceBearingPressed();
		void listPressed();
		void previousRoutePressed();
		void nextRoutePressed();
		void trackPressed();
		void trackLongPressed();
		void waypointRow(int row);
		void buoy1Pressed();
		void buoy2Pressed();
		void buoy3Pressed();
		ArrayList<Leg> legsList();
	}
	
	/**
	 * Fed events both by onInterceptTouchEvent and by the touch listener set in init; its
	 * YScrollDetector does the actual scrolling.
	 */
	private GestureDetector gestureDetector;
	/**
	 * Gates both scroll and fling handling; cleared while legList is expanded and by disable, and
	 * set again by enable and when a leg row is tapped.
	 */
	boolean isScrollable=true;
	public waypointView(Context context)
	{
		super(context);
		// The cast throws ClassCastException unless the context is an Activity.
		this.context = (Activity)context;
		// instanceof is false for a context that does not implement the interface, which leaves
		// the listener null.
		if (context instanceof WaypointViewListener) waypointViewListener = (WaypointViewListener) context;
		this.init(context);
	}
	
	public waypointView(Context context,AttributeSet attrs)
	{ 
		super(context,attrs);
		this.context = (Activity)context;
		if (context instanceof WaypointViewListener) waypointViewListener = (WaypointViewListener) context;
		this.init(context);
	}
	
	/**
	 * Every constructor sets the listener before init runs (the others take it from the context).
	 * init calls reReadAdapter, which asks the listener for legs, and every button forwards to the listener.
	 */
	public waypointView(Context context,WaypointViewListener waypointlnr)
	{
		super(context);
		this.context = (Activity)context;
		waypointViewListener=waypointlnr;
		this.init(context);
	}
	
	private void init(Context context) {
		// Inflating with this as the root attaches the layout's views as children, so the
		// findViewById calls below search that layout.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		inflater.inflate(R.layout.waypoint, this);
        
        gestureDetector = new GestureDetector(new YScrollDetector());
		
        startNavigation_button=(ImageButton)findViewById(R.id.start_button);
        list_button=(ImageButton)findViewById(R.id.list_button);
        previous_button=(ImageButton)findViewById(R.id.previous_button);
        next_button=(ImageButton)findViewById(R.id.next_button);
        distance_bearing_button=(ImageButton)findViewById(R.id.distance_bearing_button);
        leg_button=(ImageButton)findViewById(R.id.leg_button);
        track_button=(ImageButton)findViewById(R.id.track_button);
        buoy1_button=(ImageButton)findViewById(R.id.buoy1_button);
        buoy2_button=(ImageButton)findViewById(R.id.buoy2_button);
        buoy3_button=(ImageButton)findViewById(R.id.buoy3_button);
                
        currentlyNavigating=(TextView)findViewById(R.id.currentlyNavigating);
        outNavigationTarget=(TextView)findViewById(R.id.outNavigationTarget);
        bearing=(TextView)findViewById(R.id.bearing);
        outBearing=(TextView)findViewById(R.id.outBearing);
        distance=(TextView)findViewById(R.id.distance);
        outDistance=(TextView)findViewById(R.id.outDistance);
        nextLeg=(TextView)findViewById(R.id.next_leg_header);
        nextBearingHeader=(TextView)findViewById(R.id.next_bearing_header);
        outNextBearing=(TextView)findViewById(R.id.next_bearing);
        nextDistanceHeader=(TextView)findViewById(R.id.next_distance_header);
        outNextDistance=(TextView)findViewById(R.id.next_distance);
        nextTwaHeader=(TextView)findViewById(R.id.next_twa_header);
        outNextTwa=(TextView)findViewById(R.id.next_twa);
        starboardLegImage=(ImageView)findViewById(R.id.is_starboard);
        dummy=(TextView)findViewById(R.id.dummy_label);
        buoy1Header=(TextView)findViewById(R.id.buoy1_header);
        buoy2Header=(TextView)findViewById(R.id.buoy2_header);
        buoy3Header=(TextView)findViewById(R.id.buoy3_header);

        legList=(ListView)findViewById(R.id.leg_list);
        // Hidden until leg_button is pressed; setPageSize gives it the same collapsed rectangle as
        // the next-leg strip.
        legList.setVisibility(View.INVISIBLE);
        posHelpText=(TextView)findViewById(R.id.posHelpText);
        courseGraph=(courseWidget)findViewById(R.id.courseWdg);
        
        // Each of these handlers reads waypointViewListener at press time, so the listener must
        // still be set whenever the buttons are used.
        startNavigation_button.setOnClickListener(new View.OnClickListener() {

	           public void onClick(View v) {
	        	   waypointViewListener.startNavigationPressed();
	           }
	       });
    	
        distance_bearing_button.setOnClickListener(new View.OnClickListener() {

	           public void onClick(View v) {
	        	   waypointViewListener.distanceBearingPressed();
	           }
	       });
        
        list_button.setOnClickListener(new View.OnClickListener() {

	           public void onClick(View v) {
	        	   waypointViewListener.listPressed();
	           }
	       });
        
        previous_button.setOnClickListener(new View.OnClickListener() {

	           public void onClick(View v) {
	        	   waypointViewListener.previousRoutePressed();
	           }
	       });
        
        next_button.setOnClickListener(new View.OnClickListener() {

	           public void onClick(View v) {
	        	   waypointViewListener.nextRoutePressed();
	           }
	       });
        
        track_button.setOnClickListener(new View.OnClickListener() {

	           public void onClick(View v) {
	        	   waypointViewListener.trackPressed();
	           }
	       });

        // Returning true marks the long press as consumed, so Android does not also call
        // trackPressed through the click listener when the finger lifts.
        track_button.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				waypointViewListener.trackLongPressed();
				return true;
			}
		});
        
        buoy1_button.setOnClickListener(new View.OnClickListener() {

	           public void onClick(View v) {
	        	   waypointViewListener.buoy1Pressed();
	           }
	       });

        buoy2_button.setOnClickListener(new View.OnClickListener() {

	           public void onClick(View v) {
	        	   waypointViewListener.buoy2Pressed();
	           }
	       });
        
        buoy3_button.setOnClickListener(new View.OnClickListener() {

	           public void onClick(View v) {
	        	   waypointViewListener.buoy3Pressed();
	           }
	       });
        
        // Expands legList to the page minus a 20-pixel border on every side, e.g. 760 by 550 at
        // 20,20 for an 800 by 590 page, then hides the leg button and stops page scrolling while
        // the list is open.
        leg_button.setOnClickListener(new View.OnClickListener() {
	           public void onClick(View v) {
	        	   RelativeLayout.LayoutParams params1=
	        			     new RelativeLayout.LayoutParams
	        			     ( globWidth-40,// width
	        			       globHeight-40 // height
	        			     );
	        		params1.setMargins(20, 20, 0, 0); 
	        		legList.setLayoutParams(params1);
	        		legList.setVisibility(View.VISIBLE);
	        		isScrollable=false;
	        		leg_button.setVisibility(View.INVISIBLE);
	           }
	       });

        // Because this listener always returns true, ScrollView's own onTouchEvent never runs for
        // these events, so the view moves only through the smoothScrollTo calls in YScrollDetector
        // and setCurrentPage.
        setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				getCurrentPage();
				// When the detector reports a handled scroll or fling, the view has already moved
				// and nothing more happens; otherwise a release or cancel snaps to the nearest
				// page.
				if (gestureDetector.onTouchEvent(event)) {
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					// If the user lets go, scroll to the appropriate screen
					int scrollY = waypointView.this.getScrollY();
		            int featureHeight = v.getMeasuredHeight();
					// Rounds to the nearest page by adding half a page: with height 590, scrollY
					// 300 gives (300+295)/590 = 1 and scrollY 290 gives 585/590 = 0.
					int currentPagenew = (scrollY + (featureHeight / 2)) / featureHeight;
					setCurrentPage(currentPagenew);
					// Reported on every release the detector did not consume, even when the page
					// has not changed.
					waypointViewListener.waypointRow(currentPagenew);
				}
				return true;
			}
		});
        
        // This runs before setPageSize can have been called, so this first adapter receives
        // globWidth, globHeight and displayColor as 0; calling reReadAdapter again later passes
        // the current values.
        reReadAdapter();
        // Tapping any row shrinks the list back to the next-leg strip's rectangle from setPageSize
        // (width globWidth-40, height newY(50), at 20,newY(150)) and restores scrolling and the
        // leg button.
        legList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	  @Override
        	  public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) 
        	  {	  
	        	  	RelativeLayout.LayoutParams params1=
		    				  new RelativeLayout.LayoutParams(
		    				   globWidth-40,// width
		    				   newY(50) // height
		    				 );
		    		params1.setMargins(20, newY(150), 0, 0); 
		    		legList.setLayoutParams(params1);
		    		legList.setVisibility(View.INVISIBLE);
	        		isScrollable=true;
	        		leg_button.setVisibility(View.VISIBLE);
	    		}
        	});        
	}

	/**
	 * Asks the listener for a fresh leg list and builds a new nextLegAdapter from an array copied
	 * from it at this moment, using the current page size and palette; legList then shows that
	 * adapter in place of the previous one.
	 */
	public void reReadAdapter() {
        legs = waypointViewListener.legsList();
		adapter=new nextLegAdapter(context, legs.toArray(new Leg[legs.size()]), globWidth, globHeight, displayColor);
        legList.setAdapter(adapter);
	}
	
	/**
	 * Stores the palette, then restyles button backgrounds and icons, legList's background and
	 * cache hint, and every label's text colour; any value other than 0, 1 or 2 is only stored.
	 * track_button's background is left alone, and the current adapter keeps the palette it was
	 * built with until reReadAdapter makes a new one.
	 */
	public void setDisplayColor(int Color) {
		displayColor=Color;
		switch (Color) {
		case 0: // normal colors
			// backgrounds
			startNavigation_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
			list_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
			previous_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
			next_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
			distance_bearing_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
			buoy1_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
			buoy2_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
			buoy3_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
			legList.setBackgroundColor(getResources().getColor(R.color.nmeaColor));
			legList.setCacheColorHint(getResources().getColor(R.color.nmeaColor));

	        // text colors
			currentlyNavigating.setTextColor(getResources().getColor(R.color.headerColor));
			outNavigationTarget.setTextColor(getResources().getColor(R.color.outColor));
			bearing.setTextColor(getResources().getColor(R.color.headerColor));
			outBearing.setTextColor(getResources().getColor(R.color.outColor));
			distance.setTextColor(getResources().getColor(R.color.headerColor));
			outDistance.setTextColor(getResources().getColor(R.color.outColor));
			posHelpText.setTextColor(getResources().getColor(R.color.headerColor));
			nextLeg.setTextColor(getResources().getColor(R.color.headerColor));
			nextLeg.setBackgroundDrawable(getResources().getDrawable(R.drawable.roundcornersborder));
			outNextBearing.setTextColor(getResources().getColor(R.color.outColor));
			outNextDistance.setTextColor(getResources().getColor(R.color.outColor));
			outNextTwa.setTextColor(getResources().getColor(R.color.outColor));
			nextBearingHeader.setTextColor(getResources().getColor(R.color.headerColor));
			nextDistanceHeader.setTextColor(getResources().getColor(R.color.headerColor));
			nextTwaHeader.setTextColor(getResources().getColor(R.color.headerColor));
			buoy1Header.setTextColor(getResources().getColor(R.color.headerColor));
			buoy2Header.setTextColor(getResources().getColor(R.color.headerColor));
			buoy3Header.setTextColor(getResources().getColor(R.color.headerColor));
			
			// set the colors of the buttons
			startNavigation_button.setImageDrawable(getResources().getDrawable(R.drawable.start));
			list_button.setImageDrawable(getResources().getDrawable(R.drawable.database));
			previous_button.setImageDrawable(getResources().getDrawable(R.drawable.rewind));
			next_button.setImageDrawable(getResources().getDrawable(R.drawable.fastforward));
			distance_bearing_button.setImageDrawable(getResources().getDrawable(R.drawable.locate));
            track_button.setImageDrawable(getResources().getDrawable(R.drawable.track));
            buoy1_button.setImageDrawable(getResources().getDrawable(R.drawable.grey_flag));
            buoy2_button.setImageDrawable(getResources().getDrawable(R.drawable.grey_flag));
            buoy3_button.setImageDrawable(getResources().getDrawable(R.drawable.grey_flag));
        	break;
		// White variant: the _white drawables with the Black colour resources.
		case 1:
			// backgrounds
			startNavigation_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
			list_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
			previous_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
			next_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
			distance_bearing_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
			buoy1_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
			buoy2_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
			buoy3_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
			legList.setBackgroundColor(getResources().getColor(R.color.nmeaColorBlack));
			legList.setCacheColorHint(getResources().getColor(R.color.nmeaColorBlack));
			
	        // text colors
			currentlyNavigating.setTextColor(getResources().getColor(R.color.headerColorBlack));
			outNavigationTarget.setTextColor(getResources().getColor(R.color.outColorBlack));
			bearing.setTextColor(getResources().getColor(R.color.headerColorBlack));
			outBearing.setTextColor(getResources().getColor(R.color.outColorBlack));
			distance.setTextColor(getResources().getColor(R.color.headerColorBlack));
			outDistance.setTextColor(getResources().getColor(R.color.outColorBlack));
			posHelpText.setTextColor(getResources().getColor(R.color.headerColorBlack));
			nextLeg.setTextColor(getResources().getColor(R.color.headerColorBlack));
			nextLeg.setBackgroundDrawable(getResources().getDrawable(R.drawable.roundcornersborder_white));
			outNextBearing.setTextColor(getResources().getColor(R.color.outColorBlack));
			outNextDistance.setTextColor(getResources().getColor(R.color.outColorBlack));
			outNextTwa.setTextColor(getResources().getColor(R.color.outColorBlack));
			nextBearingHeader.setTextColor(getResources().getColor(R.color.headerColorBlack));
			nextDistanceHeader.setTextColor(getResources().getColor(R.color.headerColorBlack));
			nextTwaHeader.setTextColor(getResources().getColor(R.color.headerColorBlack));
			buoy1Header.setTextColor(getResources().getColor(R.color.headerColorBlack));
			buoy2Header.setTextColor(getResources().getColor(R.color.headerColorBlack));
			buoy3Header.setTextColor(getResources().getColor(R.color.headerColorBlack));
	        			        
			// set the colors of the buttons
	        startNavigation_button.setImageDrawable(getResources().getDrawable(R.drawable.start_white));
	        list_button.setImageDrawable(getResources().getDrawable(R.drawable.database_white));
	        previous_button.setImageDrawable(getResources().getDrawable(R.drawable.rewind_white));
	        next_button.setImageDrawable(getResources().getDrawable(R.drawable.fastforward_white));
	        distance_bearing_button.setImageDrawable(getResources().getDrawable(R.drawable.locate_white));
            track_button.setImageDrawable(getResources().getDrawable(R.drawable.track_white));
            buoy1_button.setImageDrawable(getResources().getDrawable(R.drawable.grey_flag_white));
            buoy2_button.setImageDrawable(getResources().getDrawable(R.drawable.grey_flag_white));
            buoy3_button.setImageDrawable(getResources().getDrawable(R.drawable.grey_flag_white));
			break;
		// Night variant: the _night drawables and Night colours, while legList and nextLeg reuse
		// the case 0 background resources.
		case 2:
			// backgrounds
			startNavigation_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
			list_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
			previous_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
			next_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
			distance_bearing_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
			buoy1_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
			buoy2_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
			buoy3_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
			legList.setBackgroundColor(getResources().getColor(R.color.nmeaColor));
			legList.setCacheColorHint(getResources().getColor(R.color.nmeaColor));
			
	        // text colors
			currentlyNavigating.setTextColor(getResources().getColor(R.color.headerColorNight));
			outNavigationTarget.setTextColor(getResources().getColor(R.color.outColorNight));
			bearing.setTextColor(getResources().getColor(R.color.headerColorNight));
			outBearing.setTextColor(getResources().getColor(R.color.outColorNight));
			distance.setTextColor(getResources().getColor(R.color.headerColorNight));
			outDistance.setTextColor(getResources().getColor(R.color.outColorNight));
			posHelpText.setTextColor(getResources().getColor(R.color.headerColorNight));
			nextLeg.setTextColor(getResources().getColor(R.color.headerColorNight));
			nextLeg.setBackgroundDrawable(getResources().getDrawable(R.drawable.roundcornersborder));
			outNextBearing.setTextColor(getResources().getColor(R.color.outColorNight));
			outNextDistance.setTextColor(getResources().getColor(R.color.outColorNight));
			outNextTwa.setTextColor(getResources().getColor(R.color.outColorNight));
			nextBearingHeader.setTextColor(getResources().getColor(R.color.headerColorNight));
			nextDistanceHeader.setTextColor(getResources().getColor(R.color.headerColorNight));
			nextTwaHeader.setTextColor(getResources().getColor(R.color.headerColorNight));
			buoy1Header.setTextColor(getResources().getColor(R.color.headerColorNight));
			buoy2Header.setTextColor(getResources().getColor(R.color.headerColorNight));
			buoy3Header.setTextColor(getResources().getColor(R.color.headerColorNight));
			
			// set the colors of the buttons
			startNavigation_button.setImageDrawable(getResources().getDrawable(R.drawable.start_night));
			list_button.setImageDrawable(getResources().getDrawable(R.drawable.database_night));
			previous_button.setImageDrawable(getResources().getDrawable(R.drawable.rewind_night));
			next_button.setImageDrawable(getResources().getDrawable(R.drawable.fastforward_night));
			distance_bearing_button.setImageDrawable(getResources().getDrawable(R.drawable.locate_night));
            track_button.setImageDrawable(getResources().getDrawable(R.drawable.track_night));
            buoy1_button.setImageDrawable(getResources().getDrawable(R.drawable.grey_flag_night));
            buoy2_button.setImageDrawable(getResources().getDrawable(R.drawable.grey_flag_night));
            buoy3_button.setImageDrawable(getResources().getDrawable(R.drawable.grey_flag_night));
			break;
		default:
        	break;
		}
	}

	/**
	 * Integer scaling, e.g. globWidth 800 gives newX(45) = 36000/480 = 75; the result is 0 before
	 * setPageSize.
	 */
	private int newX(int oldX) {
		// assume it was made for 480
		return (globWidth*oldX)/480;
	}
	/**
	 * Same scaling for y, e.g. globHeight 590 gives newY(45) = 90 and newY(150) = 300.
	 */
	private int newY(int oldY) {
		// assume it was made for 295
		return (globHeight*oldY)/295;
	}
	/**
	 * Example for density 2 and globHeight 590: dipScale is 200 pixels, so newFontSize(12) gives
	 * 1200/200 = 6 and then newY(6) = 12. Both divisions truncate, so at density 3 a size of 16
	 * becomes 5 before scaling.
	 */
	private int newFontSize(int oldFontSize) {
		// scale the font size by the display density, then by the page height
		int dipScale=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
		return newY((oldFontSize*100)/dipScale);
	}
	
	/**
	 * Records the page size and gives every child absolute margins in RelativeLayout parameters,
	 * computed with newX, newY and newFontSize, while the fixed 20, 25 and 37 offsets stay raw
	 * pixels. Call it before the leg button or leg list is used, since their handlers size legList
	 * from globWidth and globHeight.
	 */
	public void setPageSize(int width,int height)
	{
		globWidth=width;
		globHeight=height;
        
		// and create all the params for the child elements
		RelativeLayout.LayoutParams params1=
			     new RelativeLayout.LayoutParams
			     ( newX(45),// width
			       newY(45) // height
			     );
	     params1.setMargins(20, newY(45), 0, 0); 
	     startNavigation_button.setLayoutParams(params1);
	     
	     
	     RelativeLayout.LayoutParams params2=
			     new RelativeLayout.LayoutParams
			     ( newX(45),// width
			       newY(45) // height
			     );
	     // Right-aligned: the left margin is the page width minus 20 minus one button width, so
	     // with width 800 the button spans 705 to 780.
	     params2.setMargins(globWidth-20-newX(45), newY(45), 0, 0); 
	     list_button.setLayoutParams(params2);
	        
	        
	     RelativeLayout.LayoutParams params3=
			     new RelativeLayout.LayoutParams
			     ( newX(45),// width
			       newY(45) // height
			     );
	     // Sits 5 pixels right of the start button: 20 plus its width plus 5.
	     params3.setMargins(25 + newX(45), newY(45), 0, 0); 
	     previous_button.setLayoutParams(params3);
	        
	        
	     RelativeLayout.LayoutParams params4=
			     new RelativeLayout.LayoutParams
			     ( newX(45),// width
			       newY(45) // height
			     );
	     // Mirrors previous_button from the right: with width 800 it starts at 625 and ends at
	     // 700, leaving 5 pixels before list_button at 705.
	     params4.setMargins(globWidth-25-newX(45)-newX(45), newY(45), 0, 0); 
	     next_button.setLayoutParams(params4);
	        
	        
	     RelativeLayout.LayoutParams params5=
			     new RelativeLayout.LayoutParams
			     ( newX(45),// width
			       newY(45) // height
			     );
	     params5.setMargins(globWidth-20-newX(45), newY(100), 0, 0); 
	     distance_bearing_button.setLayoutParams(params5);
	     
	     
	     RelativeLayout.LayoutParams params6=
			     new RelativeLayout.LayoutParams
			     (RelativeLayout.LayoutParams.WRAP_CONTENT,// width
			      RelativeLayout.LayoutParams.WRAP_CONTENT // height
			     );
	     params6.setMargins(20, newY(115), 0, 0); 
	     posHelpText.setLayoutParams(params6);
	     // The size is set in dip units, so the density that newFontSize divided out is applied
	     // again and the pixel size comes out near newY(16); e.g. 12 on a 590 page gives 12 dip,
	     // which is 24 pixels at density 2.
	     posHelpText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(16));
	     
	     
	     RelativeLayout.LayoutParams params7=
			     new RelativeLayout.LayoutParams
			     (RelativeLayout.LayoutParams.WRAP_CONTENT,// width
			      RelativeLayout.LayoutParams.WRAP_CONTENT // height
			     );
	     // Starts 12 pixels right of previous_button's right edge, which lies at 25 plus two
	     // button widths.
	     params7.setMargins(37 + newX(45) + newX(45), newY(27), 0, 0); 
	     currentlyNavigating.setLayoutParams(params7);
	     currentlyNavigating.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
	     
	     RelativeLayout.LayoutParams params8=
			     new RelativeLayout.LayoutParams
			     (RelativeLayout.LayoutParams.WRAP_CONTENT,// width
			      RelativeLayout.LayoutParams.WRAP_CONTENT // height
			     );
	     params8.setMargins(37 + newX(45) + newX(45), newY(45), 0, 0); 
	     outNavigationTarget.setLayoutParams(params8);
	     outNavigationTarget.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(25));
	      

	     RelativeLayout.LayoutParams params9=
			     new RelativeLayout.LayoutParams
			     (RelativeLayout.LayoutParams.WRAP_CONTENT,// width
			      RelativeLayout.LayoutParams.WRAP_CONTENT // height
			     );
	     params9.setMargins(20, newY(202), 0, 0); 
	     bearing.setLayoutParams(params9);
	     bearing.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
	     
	     RelativeLayout.LayoutParams params10=
			     new RelativeLayout.LayoutParams
			     (newX(160),// width
			      newY(80) // height
			     );
	     // On the 295 reference height this is 215, which is 13 pixels below the header at 202.
	     params10.setMargins(20, 16 + newY(199), 0, 0); 
	     outBearing.setLayoutParams(params10);
	     outBearing.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(60));
	     

	     RelativeLayout.LayoutParams params11=
			     new RelativeLayout.LayoutParams
			     (RelativeLayout.LayoutParams.WRAP_CONTENT,// width
			      RelativeLayout.LayoutParams.WRAP_CONTENT // height
			     );
	     params11.setMargins(newX(227), newY(202), 0, 0); 
	     distance.setLayoutParams(params11);
	     distance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
	     
	     RelativeLayout.LayoutParams params12=
			     new RelativeLayout.LayoutParams
			     (newX(160),// width
			      newY(80) // height
			     );
	     params12.setMargins(newX(227), 16+newY(199), 0, 0); 
	     outDistance.setLayoutParams(params12);
	     outDistance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(60));
	        
	     // This one LayoutParams object is given to nextLeg, leg_button and legList, so all three
	     // share the strip rectangle; the leg handlers later give legList new params of its own
	     // without touching the other two.
	     RelativeLayout.LayoutParams params13=
	    		 new RelativeLayout.LayoutParams
	    		 ( globWidth-40,// width
	    		   newY(50) // height
	    		 );
	     	params13.setMargins(20, newY(150), 0, 0); 
	     	nextLeg.setLayoutParams(params13);
	     	nextLeg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
		        
	     	leg_button.setLayoutParams(params13);
	        legList.setLayoutParams(params13);
	        
	        
	     // The three next-leg header and value pairs sit inside the strip, with headers at
	     // newY(152) and values at newY(165), at reference x offsets 80, 220 and 340 for the
	     // headers and 80, 200 and 360 for the values, each plus 20.
	     RelativeLayout.LayoutParams params14=
			     new RelativeLayout.LayoutParams
			     (newX(90),// width
			      newY(15) // height
			     );
	     params14.setMargins(newX(80)+20, newY(152), 0, 0); 
	     nextBearingHeader.setLayoutParams(params14);
	     nextBearingHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
	        
	     RelativeLayout.LayoutParams params15=
			     new RelativeLayout.LayoutParams
			     (newX(90),// width
			      newY(35) // height
			     );
	     params15.setMargins(newX(80)+20, newY(165), 0, 0); 
	     outNextBearing.setLayoutParams(params15);
	     outNextBearing.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(28));
	        
	        
	     RelativeLayout.LayoutParams params16=
			     new RelativeLayout.LayoutParams
			     (newX(90),// width
			      newY(15) // height
			     );
	     params16.setMargins(newX(220)+20, newY(152), 0, 0); 
	     nextDistanceHeader.setLayoutParams(params16);
	     nextDistanceHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
	        
	     RelativeLayout.LayoutParams params17=
			     new RelativeLayout.LayoutParams
			     (newX(130),// width
			      newY(35) // height
			     );
	     params17.setMargins(newX(200)+20, newY(165), 0, 0); 
	     outNextDistance.setLayoutParams(params17);
	     outNextDistance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(28));
	        
	        
	     RelativeLayout.LayoutParams params18=
			     new RelativeLayout.LayoutParams
			     (newX(90),// width
			      newY(15) // height
			     );
	     params18.setMargins(newX(340)+20, newY(152), 0, 0); 
	     nextTwaHeader.setLayoutParams(params18);
	     nextTwaHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
	        
	        
	     RelativeLayout.LayoutParams params19=
			     new RelativeLayout.LayoutParams
			     (newX(90),// width
			      newY(35) // height
			     );
	     params19.setMargins(newX(360)+20, newY(165), 0, 0); 
	     outNextTwa.setLayoutParams(params19);
	     outNextTwa.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(28));
	     	        
	     RelativeLayout.LayoutParams params30=
			     new RelativeLayout.LayoutParams
			     ( newX(30),// width
			       newY(30) // height
			     );
	     params30.setMargins(newX(440), newY(160), 0, 0); 
	     starboardLegImage.setLayoutParams(params30);

	     	        
	     RelativeLayout.LayoutParams params20=
			     new RelativeLayout.LayoutParams
			     ( newX(45),// width
			       newY(45) // height
			     );
	     // Bottom of page 0: on the reference height it starts at y 235 and, with height 45, ends
	     // at 280 of 295.
	     params20.setMargins(globWidth-20-newX(45), newY(235), 0, 0); 
	     track_button.setLayoutParams(params20);
	     
	     RelativeLayout.LayoutParams params21=
			     new RelativeLayout.LayoutParams
			     ( newX(45),// width
			       newY(45) // height
			     );
	     // The buoy buttons use y values beyond globHeight, so they land on page 1. On a 480 by
	     // 295 page, buoy1 is at x 300, y 360; buoy2 at x 180, y 295+65+77 = 437; buoy3 at x 300,
	     // y 590-75 = 515.
	     params21.setMargins((globWidth/8)*5, globHeight + newY(65), 0, 0); 
	     buoy1_button.setLayoutParams(params21);
	     
	     RelativeLayout.LayoutParams params22=
			     new RelativeLayout.LayoutParams
			     ( newX(45),// width
			       newY(45) // height
			     );
	     // (globHeight-newY(140))/2 puts buoy2 roughly midway between the other two buoys; the
	     // integer halving truncates.
	     params22.setMargins((globWidth/8)*3, globHeight + newY(65)+ (globHeight-newY(140))/2 , 0, 0); 
	     buoy2_button.setLayoutParams(params22);

	     RelativeLayout.LayoutParams params23=
			     new RelativeLayout.LayoutParams
			     ( newX(45),// width
			       newY(45) // height
			     );
	     params23.setMargins((globWidth/8)*5, (globHeight*2)-newY(75), 0, 0); 
	     buoy3_button.setLayoutParams(params23);
	     
	     RelativeLayout.LayoutParams params24=
			     new RelativeLayout.LayoutParams
			     ( RelativeLayout.LayoutParams.WRAP_CONTENT,// width
			       RelativeLayout.LayoutParams.WRAP_CONTENT // height
			     );
	     // Places dummy 20 pixels above the bottom of page 1, at y 570 for height 295.
	     params24.setMargins(newX(200), (globHeight * 2)-20, 0, 0); 
	     dummy.setLayoutParams(params24);

	     RelativeLayout.LayoutParams params25=
			     new RelativeLayout.LayoutParams
			     ( RelativeLayout.LayoutParams.WRAP_CONTENT,// width
			       80 // height
			     );
	     // Each header is shifted newX(55) left of its button and gets a fixed 80-pixel height,
	     // e.g. x 245 for buoy1 on a 480-wide page.
	     params25.setMargins((globWidth/8)*5-newX(55), globHeight + newY(85), 0, 0); 
	     buoy1Header.setLayoutParams(params25);
	     buoy1Header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));

	     RelativeLayout.LayoutParams params26=
			     new RelativeLayout.LayoutParams
			     ( RelativeLayout.LayoutParams.WRAP_CONTENT,// width
			       80 // height
			     );
	     params26.setMargins((globWidth/8)*3-newX(55), globHeight + newY(81)+ (globHeight-newY(140))/2 , 0, 0); 
	     buoy2Header.setLayoutParams(params26);
	     buoy2Header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));

	     RelativeLayout.LayoutParams params27=
			     new RelativeLayout.LayoutParams
			     ( RelativeLayout.LayoutParams.WRAP_CONTENT,// width
			       80 // height
			     );
	     params27.setMargins((globWidth/8)*5-newX(55), (globHeight * 2)-newY(59), 0, 0); 
	     buoy3Header.setLayoutParams(params27);
	     buoy3Header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));

	     // The course graph spans the gap between the two buoy columns: on the reference page it
	     // is 300-180 = 120 wide and 295-180 = 115 tall, placed at x 225, y 405.
	     RelativeLayout.LayoutParams params28=
			     new RelativeLayout.LayoutParams
			     ( (globWidth/8)*5-(globWidth/8)*3,// width
			       globHeight-newY(180) // height
			     );
	     params28.setMargins((globWidth/8)*3+newX(45), globHeight + newY(110)  , 0, 0); 
	     courseGraph.setLayoutParams(params28);

	}
	
	/**
	 * Blocks only YScrollDetector; a release still snaps to the nearest page and reports it to the
	 * listener.
	 */
	public void disable() {
		isScrollable=false;
	}
	
	public void enable() {
		isScrollable=true;
	}
	
	/**
	 * track_button's background is changed only here and in setTrackingOff; setDisplayColor leaves
	 * it as it is.
	 */
	public void setTrackingOn() {
		track_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_on));
	}
	
	public void setTrackingOff() {
		track_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_off));
	}
	
	/**
	 * Takes a child's touches only when ScrollView itself would and the detector has just handled
	 * a scroll or fling, so plain taps still reach the buttons; every event passed here also goes
	 * to the detector.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = super.onInterceptTouchEvent(ev);
		if (!gestureDetector.onTouchEvent(ev)) {
			result=false;
		}
		return result;
	}
	
	/**
	 * Scrolls smoothly to newPage times the view height; pages above 1 are ignored, as is any call
	 * before layout while the height is 0.
	 */
	public void setCurrentPage(int newPage) {
		int height=this.getHeight();
		if (newPage <= 1 && height > 0) {
			this.smoothScrollTo(0, height * newPage);
		}
	}

	/**
	 * Rounds the scroll offset to the nearest page, e.g. height 590 and scrollY 400 give 695/590 =
	 * 1; before layout it returns 0.
	 */
	public int getCurrentPage() {
		int height=this.getHeight();
		if (height == 0) {
			return 0;
		} else {
			return ((this.getScrollY() + (height / 2)) / height);
		}
	}

	/**
	 * Turns detector callbacks into scrolling; both handlers do nothing while isScrollable is
	 * false, and they swallow any exception and report that nothing was handled.
	 */
	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		/**
		 * distanceY is the movement since the previous scroll callback, positive when the finger
		 * moves up, so adding it to scrollY moves the content with the finger.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			boolean result=false;
			if (isScrollable) {
				try {
					// Only clearly vertical drags count: distanceY 10 with distanceX 4 passes (10
					// > 8), while distanceX 6 fails (10 > 12 is false).
					if (Math.abs(distanceY)>2*Math.abs(distanceX)) {
						waypointView.this.smoothScrollTo(0, waypointView.this
								.getScrollY() + (int) distanceY);
						result=true;
					}
				} catch (Exception e) {
					// do nothing
				}
			}
			return result;
		}

		/**
		 * A quick vertical swipe jumps straight to page 1 when the finger moves up or to page 0
		 * when it moves down, and reports the page; horizontal or slow swipes fall through to
		 * false.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (!isScrollable) return false;
			try {
				// The minimum distance is one fifth of the view height, e.g. 118 pixels for height
				// 590; velocityY is in pixels per second, so the swipe must also exceed 500 of
				// those.
				final int SWIPE_MIN_DISTANCE = getHeight() / 5;
				final int SWIPE_THRESHOLD_VELOCITY = 500;
				// swipe up: go to the second page
				if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
					setCurrentPage(1);
					waypointViewListener.waypointRow(1);
					return true;
				}
				// swipe down: back to the first page
				else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
					setCurrentPage(0);
					waypointViewListener.waypointRow(0);
					return true;
				}
			} catch (Exception e) {
				// nothing
			}
			return false;
		}
	}
}
