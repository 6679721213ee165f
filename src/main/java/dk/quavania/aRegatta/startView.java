/*
 * Builds the start screen as a ScrollView: init inflates the start layout into itself, looks up
 * its text views, image buttons and three custom widgets, and makes each button click call the
 * matching StartViewListener method. setDisplayColor switches every child between three colour and
 * drawable sets, and setPageSize places every child by scaling positions from a 480x295 reference
 * layout to the given page size. Because newX, newY and newFontSize scale by globWidth and
 * globHeight, they give 0 until setPageSize has stored them. Touch interception lets the
 * ScrollView take a drag only when YScrollDetector reports a mostly vertical scroll while
 * isScrollable is true.
 */
package dk.quavania.aRegatta;

import android.content.Context;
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

public class startView extends ScrollView
{
	private final static String TAG = "startView";
	
	/**
	 * Looked up once in init from the inflated layout; setDisplayColor recolours these and
	 * setPageSize sizes and positions them.
	 */
	TextView out_countdown;
	TextView out_distanceToLine;
	TextView out_timeToLine;
	TextView distanceToLine;
	TextView timeToLine;
	TextView advantage;
	
	startWidget startWdg;
	startLineWidget startLineWdg;
	burnGainWidget burnGain;

	ImageButton start_button;
	ImageButton time_button;
	ImageButton plus_button;
	ImageButton minus_button;
	ImageButton sync_button;
	ImageButton starboard_button;
	ImageButton port_button;
	ImageButton starboard_waypoint_button;
	ImageButton port_waypoint_button;
	
	/**
	 * Page size in pixels, stored by setPageSize and used as the target size by newX and newY;
	 * both stay 0 until then.
	 */
	int globWidth;
	int globHeight;

	/**
	 * Read by YScrollDetector on each scroll; disable and enable toggle it so a child can keep
	 * drags for itself.
	 */
	boolean isScrollable = true;
	private GestureDetector gestureDetector;
	
    /**
     * One callback per image button, and each click handler set up in init calls exactly one of
     * these methods.
     */
    public interface StartViewListener
    {
    	void startPressed();
    	void timePressed();
    	void plusPressed();
    	void minusPressed();
    	void syncPressed();
    	void starboardPressed();
    	void portPressed();
    	void starboardWaypointPressed();
    	void portWaypointPressed();
    }
	
	/**
	 * Only the three-argument constructor assigns this; the click handlers call it directly.
	 */
	private StartViewListener startViewListener;
	
	public startView(Context context)
	{
		super(context);
		init(context);
	}

	public startView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	/**
	 * init runs before the listener is stored, but the handlers only read the field when a click
	 * happens, so it is set by then.
	 */
	public startView(Context context, StartViewListener startViewListener)
	{
		super(context);
		init(context);
		this.startViewListener = startViewListener;
	}
	
	private void init(Context context)
	{
		LayoutInflater layoutInflater = (LayoutInflater)
																context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout's children to this view, so every
		// findViewById below must come after this call.
		layoutInflater.inflate(R.layout.start, this);
		
		gestureDetector = new GestureDetector(new YScrollDetector());

		out_countdown = (TextView) findViewById(R.id.out_countdown);
		out_distanceToLine = (TextView) findViewById(R.id.outDistanceToLine);
		out_timeToLine = (TextView) findViewById(R.id.outTimeToLine);
		distanceToLine = (TextView) findViewById(R.id.distanceToLine);
		timeToLine = (TextView) findViewById(R.id.timeToLine);
		advantage = (TextView) findViewById(R.id.advantage);
		
		start_button = (ImageButton) findViewById(R.id.start_button);
		time_button = (ImageButton) findViewById(R.id.time_button);
		plus_button = (ImageButton) findViewById(R.id.plus_button);
		minus_button = (ImageButton) findViewById(R.id.minus_button);
		sync_button = (ImageButton) findViewById(R.id.sync_button);
		starboard_button = (ImageButton) findViewById(R.id.starboard_button);
		port_button = (ImageButton) findViewById(R.id.port_button);
		starboard_waypoint_button = (ImageButton) findViewById(R.id.starboard_waypoint_button);
		port_waypoint_button = (ImageButton) findViewById(R.id.port_waypoint_button);
		
		startWdg = (startWidget) findViewById(R.id.startWdg);
		startLineWdg = (startLineWidget) findViewById(R.id.startLineWdg);
		burnGain = (burnGainWidget) findViewById(R.id.burnGainWdg);
		// Starts the child widgets in a neutral state: zero burn/gain, no time remaining and no
		// countdown running.
		burnGain.setValue(0, false);
		
		startWdg.setTimeRemaining(0);
		startWdg.setIsCountingDown(false);
		
		// The listener is read when the click happens, not captured when the handler is created.
		start_button.setOnClickListener(
				new View.OnClickListener()
				{
					public void onClick(View v)
					{
						startViewListener.startPressed();
					}
				}
		);
		
		time_button.setOnClickListener(
				new View.OnClickListener()
				{
					public void onClick(View v)
					{
						startViewListener.timePressed();
					}
				}
		);
		
		plus_button.setOnClickListener(
				new View.OnClickListener()
				{
					public void onClick(View v)
					{
						startViewListener.plusPressed();
					}
				}
		);

		minus_button.setOnClickListener(
				new View.OnClickListener()
				{
					public void onClick(View v)
					{
						startViewListener.minusPressed();
					}
				}
		);

		sync_button.setOnClickListener(
				new View.OnClickListener()
				{
					public void onClick(View v)
					{
						startViewListener.syncPressed();
					}
				}
		);
		
		starboard_button.setOnClickListener(
				new View.OnClickListener()
				{
					public void onClick(View v)
					{
						startViewListener.starboardPressed();
					}
				}
		);

		port_button.setOnClickListener(
				new View.OnClickListener()
				{
					public void onClick(View v)
					{
						startViewListener.portPressed();
					}
				}
		);

		starboard_waypoint_button.setOnClickListener(
				new View.OnClickListener()
				{
					public void onClick(View v)
					{
						startViewListener.starboardWaypointPressed();
					}
				}
		);

		port_waypoint_button.setOnClickListener(
				new View.OnClickListener()
				{
					public void onClick(View v)
					{
						startViewListener.portWaypointPressed();
					}
				}
		);
	}

	/**
	 * 0, 1 and 2 select the standard, black and night resource sets. Any other value skips the
	 * switch but is still passed on to burnGain and startWdg. sync_button is not touched here, and
	 * start_button only gets a background, not an image.
	 */
	public void setDisplayColor(int color)
	{
		switch(color)
		{
			case 0:
			{
				out_countdown.setTextColor(this.getResources().getColor(R.color.outColor));
				out_distanceToLine.setTextColor(this.getResources().getColor(R.color.outColor));
				out_timeToLine.setTextColor(this.getResources().getColor(R.color.outColor));
				distanceToLine.setTextColor(this.getResources().getColor(R.color.headerColor));
				timeToLine.setTextColor(this.getResources().getColor(R.color.headerColor));
				advantage.setTextColor(this.getResources().getColor(R.color.headerColor));
		
				start_button.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.img_button));
				time_button.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.img_button));
				plus_button.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.img_button));
				minus_button.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.img_button));
				starboard_button.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.img_button));
				port_button.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.img_button));
				starboard_waypoint_button.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.img_button));
				port_waypoint_button.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.img_button));
				time_button.setImageDrawable(this.getResources().getDrawable(R.drawable.clock));
				plus_button.setImageDrawable(this.getResources().getDrawable(R.drawable.plus));
				minus_button.setImageDrawable(this.getResources().getDrawable(R.drawable.minus));
				starboard_button.setImageDrawable(this.getResources().getDrawable(R.drawable.ship));
				port_button.setImageDrawable(this.getResources().getDrawable(R.drawable.grey_flag));
				starboard_waypoint_button.setImageDrawable(this.getResources().getDrawable(R.drawable.navigate));
				port_waypoint_button.setImageDrawable(this.getResources().getDrawable(R.drawable.navigate));
				break;
			}
			case 1:
			{
				out_countdown.setTextColor(this.getResources().getColor(R.color.outColorBlack));
				out_distanceToLine.setTextColor(this.getResources().getColor(R.color.outColorBlack));
				out_timeToLine.setTextColor(this.getResources().getColor(R.color.outColorBlack));
				distanceToLine.setTextColor(this.getResources().getColor(R.color.headerColorBlack));
				timeToLine.setTextColor(this.getResources().getColor(R.color.headerColorBlack));
				advantage.setTextColor(this.getResources().getColor(R.color.headerColorBlack));
		
				start_button.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.img_button_white));
				time_button.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.img_button_white));
				plus_button.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.img_button_white));
				minus_button.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.img_button_white));
				starboard_button.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.img_button_white));
				port_button.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.img_button_white));
				starboard_waypoint_button.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.img_button_white));
				port_waypoint_button.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.img_button_white));
				time_button.setImageDrawable(this.getResources().getDrawable(R.drawable.clock_white));
				plus_button.setImageDrawable(this.getResources().getDrawable(R.drawable.plus_white));
				minus_button.setImageDrawable(this.getResources().getDrawable(R.drawable.minus_white));
				starboard_button.setImageDrawable(this.getResources().getDrawable(R.drawable.ship_white));
				port_button.setImageDrawable(this.getResources().getDrawable(R.drawable.grey_flag_white));
				starboard_waypoint_button.setImageDrawable(this.getResources().getDrawable(R.drawable.navigate_white));
				port_waypoint_button.setImageDrawable(this.getResources().getDrawable(R.drawable.navigate_white));
				break;
			}
			case 2:
			{
				out_countdown.setTextColor(this.getResources().getColor(R.color.outColorNight));
				out_distanceToLine.setTextColor(this.getResources().getColor(R.color.outColorNight));
				out_timeToLine.setTextColor(this.getResources().getColor(R.color.outColorNight));
				distanceToLine.setTextColor(this.getResources().getColor(R.color.headerColorNight));
				timeToLine.setTextColor(this.getResources().getColor(R.color.headerColorNight));
				advantage.setTextColor(this.getResources().getColor(R.color.headerColorNight));
		
				start_button.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.img_button_night));
				time_button.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.img_button_night));
				plus_button.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.img_button_night));
				minus_button.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.img_button_night));
				starboard_button.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.img_button_night));
				port_button.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.img_button_night));
				starboard_waypoint_button.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.img_button_night));
				port_waypoint_button.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.img_button_night));
				time_button.setImageDrawable(this.getResources().getDrawable(R.drawable.clock_night));
				plus_button.setImageDrawable(this.getResources().getDrawable(R.drawable.plus_night));
				minus_button.setImageDrawable(this.getResources().getDrawable(R.drawable.minus_night));
				starboard_button.setImageDrawable(this.getResources().getDrawable(R.drawable.ship_night));
				port_button.setImageDrawable(this.getResources().getDrawable(R.drawable.grey_flag_night));
				starboard_waypoint_button.setImageDrawable(this.getResources().getDrawable(R.drawable.navigate_night));
				port_waypoint_button.setImageDrawable(this.getResources().getDrawable(R.drawable.navigate_night));
				break;
			}
		}
		// The two custom widgets apply their own colours from the same code.
		burnGain.setDisplayColor(color);
		startWdg.setDisplayColor(color);
	}
	
	// Scales a coordinate from the 480x295 reference layout to the page size
	private int newX(int x)
	{
		// Integer arithmetic that multiplies before dividing, so little precision is lost. With
		// globWidth 960, newX(45) = 45 * 960 / 480 = 90.
		return (x * globWidth)/480;
	}
	
	private int newY(int y)
	{
		// With globHeight 590, newY(45) = 45 * 590 / 295 = 90, and newY(150) = 300.
		return (y * globHeight)/295;
	}
	
	public int newFontSize(int fontSize)
	{
    	// SIZE_PIXELS is the pixel count of 100 dp, so fontSize * 100 / SIZE_PIXELS turns pixels
    	// into dp before the height scaling. At density 2, SIZE_PIXELS is 200, a fontSize of 40
    	// gives 20, and with globHeight 590 newY(20) gives 40. Both divisions truncate.
    	int SIZE_PIXELS = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
    	return newY((fontSize * 100)/SIZE_PIXELS);
	}
	
	public void setPageSize(int width, int height)
	{
		// The size must be stored before any newX or newY call below, because they scale by it.
		globWidth = width;
		globHeight = height;
		RelativeLayout.LayoutParams llp;
		
		llp = new RelativeLayout.LayoutParams( newX( 45 ), newY( 45 ) );
    	// Margins act as absolute left and top offsets inside the RelativeLayout. Here the
    	// button's right edge sits 20 pixels in from the page's right edge.
    	llp.setMargins( globWidth - 20 - newX(45), newY( 184 ), 0, 0 );
		start_button.setLayoutParams(llp);

		llp = new RelativeLayout.LayoutParams( newX( 332 ), newY( 150 ) );
    	llp.setMargins( newX( 74 ), newY( 140 ), 0, 0 );
		out_countdown.setLayoutParams(llp);
		// Integer division of the scaled width by the scaled height, times 60, capped at 120. At
		// 480x295 this is 332/150 = 2, so 120 after the cap. On a 480x590 page it is 332/300 = 1,
		// so 60.
		int aspect = (newX(332) / newY(150)) * 60;
		if (aspect > 120)
			aspect = 120;
		// The one-argument setTextSize takes scaled-pixel units, unlike the explicit dip calls
		// further down.
		out_countdown.setTextSize(newFontSize(aspect));

		llp = new RelativeLayout.LayoutParams( newX( 45 ), newY( 45 ) );
    	// Subtracting one button height puts the button's bottom edge at reference y 141.
    	llp.setMargins( newX( 30 ), newY( 141 ) - newY(45), 0, 0 );
		port_button.setLayoutParams(llp);

		llp = new RelativeLayout.LayoutParams( newX( 45 ), newY( 45 ) );
    	llp.setMargins( globWidth - 20 - newX(45), newY( 141 ) - newY(45), 0, 0 );
		starboard_button.setLayoutParams(llp);

		// Spans the gap between the left column (35 plus a 45-wide button) and the right-hand
		// button, minus 25 pixels of slack. advantage and startWdg reuse this same width and left
		// offset.
		llp = new RelativeLayout.LayoutParams(globWidth - newX(35) - newX(45) - newX(45) - 25, newY( 5 ));
    	llp.setMargins(newX(35) + newX(45), newY( 83 ), 0, 0 );
		startLineWdg.setLayoutParams(llp);
		startLineWdg.invalidate();

		llp = new RelativeLayout.LayoutParams( newX( 115 ), newY( 57 ) );
    	llp.setMargins( newX( 80 ), newY( 17 ), 0, 0 );
		out_distanceToLine.setLayoutParams(llp);
		out_distanceToLine.setTextSize(newFontSize(40));

		llp = new RelativeLayout.LayoutParams( newX( 141 ), newY( 57 ) );
    	llp.setMargins( newX( 260 ), newY( 17 ), 0, 0 );
		out_timeToLine.setLayoutParams(llp);
		out_timeToLine.setTextSize(newFontSize(40));

		llp = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
    	llp.setMargins( newX( 80 ), newY( 5 ), 0, 0 );
		distanceToLine.setLayoutParams(llp);
		distanceToLine.setTextSize(TypedValue.COMPLEX_UNIT_DIP,newFontSize(12));

		llp = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
    	llp.setMargins( newX( 290 ), newY( 5 ), 0, 0 );
		timeToLine.setLayoutParams(llp);
		timeToLine.setTextSize(TypedValue.COMPLEX_UNIT_DIP,newFontSize(12));

		llp = new RelativeLayout.LayoutParams( newX( 45 ), newY( 45 ) );
    	// Stacks the waypoint button one button height plus 5 pixels above the port button; the
    	// starboard side does the same.
    	llp.setMargins( newX( 30 ), newY( 141 ) - newY(45) - 5 - newY(45), 0, 0 );
		port_waypoint_button.setLayoutParams(llp);

		llp = new RelativeLayout.LayoutParams( newX( 45 ), newY( 45 ) );
    	llp.setMargins( globWidth - 20 - newX(45), newY( 141 ) - newY(45) - 5 - newY(45), 0, 0 );
		starboard_waypoint_button.setLayoutParams(llp);

		llp = new RelativeLayout.LayoutParams( newX( 20 ), newY( 255 ) );
    	// A narrow column hugging the left edge, 1 pixel in, from reference y 25 down.
    	llp.setMargins( 1, newY( 25 ), 0, 0 );
		burnGain.setLayoutParams(llp);

		llp = new RelativeLayout.LayoutParams(globWidth - newX(35) - newX(45) - newX(45) - 25, newY( 19 ));
    	llp.setMargins(newX(35) + newX(45), newY( 60 ), 0, 0 );
		advantage.setLayoutParams(llp);
		advantage.setTextSize(newFontSize(15));

		llp = new RelativeLayout.LayoutParams( newX( 45 ), newY( 45 ) );
    	// Anchored to the page bottom rather than scaled: the top is globHeight - newY(45) - 5,
    	// leaving a 5-pixel gap under the button. minus_button mirrors it from the right edge.
    	llp.setMargins( newX( 70 ), globHeight - newY(  45 ) - 5, 0, 0 );
		plus_button.setLayoutParams(llp);

		llp = new RelativeLayout.LayoutParams( newX( 45 ), newY( 45 ) );
    	llp.setMargins( globWidth - newX( 70 ) - newX(  45 ), globHeight - newY(  45 ) - 5, 0, 0 );
		minus_button.setLayoutParams(llp);

		// Shares out_countdown's left and top offsets and width, and stretches down to just above
		// the plus/minus row, so it lies over the countdown text.
		llp = new RelativeLayout.LayoutParams( newX( 332 ), globHeight - newY(  45 ) - 5 - newY(  140 ) );
    	llp.setMargins( newX( 74 ), newY( 140 ), 0, 0 );
		sync_button.setLayoutParams(llp);
		
		llp = new RelativeLayout.LayoutParams(globWidth - newX(35) - newX(45) - newX(45) - 25, newY( 105 ));
    	llp.setMargins(newX(35) + newX(45), newY( 78 ), 0, 0 );
		startWdg.setLayoutParams(llp);
		// Scaled with the height so the wind size follows the page height.
		startWdg.setWindSize(newY(15));

		llp = new RelativeLayout.LayoutParams( newX( 45 ), newY( 45 ) );
    	llp.setMargins( newX( 30 ), newY( 184 ), 0, 0 );
		time_button.setLayoutParams(llp);
	}
	
	/**
	 * Blocks the scroll detection, so the ScrollView no longer takes drags from its children.
	 */
	public void disable()
	{
		isScrollable = false;
	}
	
	public void enable()
	{
		// Lets YScrollDetector hand vertical drags to the ScrollView again.
		isScrollable = true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// super runs on every event so the ScrollView keeps its own drag tracking current, even
		// when its answer is overridden below.
		boolean result = super.onInterceptTouchEvent(ev);
	    // The ScrollView intercepts only when both super and the detector agree. The detector
	    // returns true when YScrollDetector.onScroll does, so a down event, where
	    // SimpleOnGestureListener.onDown returns false, is never intercepted.
	    if (!gestureDetector.onTouchEvent(ev))
	        result = false;
	    return result;
	}

	/**
	 * Returns true only for drags more vertical than horizontal, and false while scrolling is
	 * disabled.
	 */
	class YScrollDetector extends GestureDetector.SimpleOnGestureListener
	{
	    @Override
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	    {
	        // Any exception counts as no vertical scroll, so the touch stays with the child.
	        try
	        {
	        	if (isScrollable == false)
	        		return (false);
	            // distanceX and distanceY are the movement since the previous onScroll. A step of
	            // dx 3 and dy 10 returns true, while dx 10 and dy 10 returns false.
	            return (Math.abs(distanceY) > Math.abs(distanceX));
	        }
	        catch (Exception e)
	        {
	            return (false);
	        }

	    }
	}
}
