/*
 * Shows a two-page vertical panel where the user enters and views wind direction, tack and jibe
 * angles, wind speed and a water current, and where starboard and port tack headings are derived.
 * The constructors inflate the layout into this ScrollView, look up its child views and attach
 * listeners. User edits are parsed when a field loses focus, turned into tack headings and pushed
 * to a WindViewListener. The host pushes values back through setWind, setWindOnly,
 * setCurrentHeading and setCurrent. Editing flags shared by the listeners and these setters stop
 * host updates from overwriting a field the user is typing in. Touches pass through one gesture
 * detector that scrolls vertically and snaps to whole pages, reporting each page index as windRow.
 */
package dk.quavania.aRegatta;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

public class windView extends ScrollView{
	
    /**
     * Callback this view reports to and reads from. Current detection, direction and speed live in
     * the listener, not in this view, so the current fields always show whatever its getters
     * return.
     */
    public interface WindViewListener {
        /**
         * Called with the full wind state after the user changes the wind direction, the tack or
         * jibe angle, or a tack heading through the set buttons. All values are in degrees.
         */
        void windDirectionChanged(int WindDirection, int TackAngle, int JibeAngle, int StarboardTack, int PortTack);
        /**
         * Receives the new speed after each plus or minus step, already kept within 1..40 by the
         * buttons.
         */
        void windSpeedChanged(int WindSpeed);
        /**
         * The current getters and setters back the current fields. getCurrentDetect decides
         * whether those fields can take focus by touch, and setCurrent displays what the getters
         * return.
         */
        boolean getCurrentDetect();
        void setCurrentDetect(boolean detect);
        int getCurrentDirection();
        void setCurrentDirection(int direction);
        float getCurrentSpeed();
        void setCurrentSpeed(float speed);
        /**
         * Receives the page index once scrolling settles: 0 or 1 after a fling, or the nearest
         * page after a drag ends.
         */
        void windRow(int row);
    }
	

	/**
	 * View references are looked up once in init and used by every listener and setter. Each
	 * in_/out_ pair shares one position, and visibility decides whether the value is editable or
	 * display-only.
	 */
	ImageButton 	setStarboard_button;
	ImageButton 	setPort_button;
	ImageButton 	windMinus_button;
	ImageButton 	windPlus_button;
	EditText		in_windDirection;
	EditText		in_tackAngle;
	EditText		in_jibeAngle;
	ToggleButton	currentDetect;
	EditText		inCurrentDirection;
	EditText		inCurrentSpeed;
	TextView 		out_windDirection;
	TextView 		out_tackAngle;
	TextView 		out_jibeAngle;
	TextView 		windSpeedHeader;
	TextView 		starboardTackHeader;
	TextView 		portTackHeader;
	TextView 		currentHeadingHeader;
	TextView		windDirectionHeader;
	TextView 		tackAngleHeader;
	TextView 		jibeAngleHeader;
	TextView		windSpeedUnits;
	TextView		currentHeader;
	TextView 		currentDirectionHeader;
	TextView 		currentSpeedHeader;
	ImageView 		portImage;
	ImageView 		starboardImage;
    TextView 		out_starboardTack;
    TextView 		out_portTack;
    TextView 		out_currentHeading;
    TextView 		out_windSpeed;
    windGraphWidget windGraph;
    /**
     * Stays null unless it is passed in or the context implements WindViewListener. Handlers call
     * it directly, so it must be non-null by the time init runs.
     */
    private WindViewListener windViewListener = null;
	
	boolean keyboardVisible;
	
	/**
	 * Fed both from onInterceptTouchEvent and from the view's own touch listener, so one detector
	 * decides whether a drag is a vertical page scroll.
	 */
	private GestureDetector gestureDetector;
	
	/**
	 * Scales an x coordinate from a 480-wide reference layout to globWidth. With globWidth 960,
	 * newX(45) = 960*45/480 = 90. Multiplying before dividing keeps integer precision. The result
	 * is 0 until setPageSize has set globWidth.
	 */
	private int newX(int oldX) {
		return  globWidth*oldX/480;
	}

	/**
	 * Scales a y coordinate from a 295-high reference layout to globHeight. With globHeight 590,
	 * newY(43) = 590*43/295 = 86.
	 */
	private int newY(int oldY) {
		return  globHeight*oldY/295;
	}
	
	/**
	 * dipScale is the pixel count of 100 dip, so oldFontSize*100/dipScale divides the size by the
	 * display density before it is scaled by height. At density 2.0 dipScale is 200; with
	 * globHeight 590, size 12 gives 1200/200 = 6, and newY(6) = 12. Each integer division
	 * truncates.
	 */
	private int newFontSize(int oldFontSize) {
		int dipScale = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
		return newY(oldFontSize*100/dipScale);
	}
	
	/**
	 * Angles in degrees; user input for these is reduced mod 360. A negative currentHeading means
	 * no heading is available (see setCurrentHeading).
	 */
	int windDirection;
	int currentHeading;
	int tackAngle;
	int jibeAngle;
	/**
	 * Each flag is true while its field holds focus. Focus listeners set them, and editor actions
	 * and keyboardShown(false) clear them. Setters skip rewriting a field while its flag is set.
	 */
	boolean tackAngleEditing;
	boolean jibeAngleEditing;
	boolean windDirectionEditing;
	
	
	/**
	 * isPolarTack means tack and jibe are supplied from outside and shown in the out_ views; the
	 * set buttons then keep the tack angle fixed. isNMEAwind is only ever set to true, by
	 * setNmeaWind.
	 */
	boolean	isPolarTack;
	boolean isNMEAwind;
	/**
	 * Page size in pixels from setPageSize; the base for newX and newY.
	 */
	int		globWidth;
	int		globHeight;
	int		windSpeed;
	
	/**
	 * Tack headings in degrees. They are recomputed from wind and tack angle when wind or tack is
	 * committed or pushed. The set buttons assign them directly, and setWindAndTack then derives
	 * the wind from them.
	 */
	int starboardTack;
	int portTack;
	
	/**
	 * Takes the listener from the context only when the context implements WindViewListener.
	 */
	public windView(Context context) {
		super(context);
		if (context instanceof WindViewListener) windViewListener = (WindViewListener) context;
		init(context);
    }
	
    /**
     * The other constructors take the listener from the context. init() calls setCurrent, which
     * uses it straight away.
     */
    public windView(Context context, WindViewListener windlnr) {
        super(context);
        windViewListener = windlnr;
        init(context);
    }  
 
    /**
     * Layout-inflation constructor; it takes the listener from the context under the same rule as
     * above.
     */
    public windView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof WindViewListener) windViewListener = (WindViewListener) context;
        init(context);
    }

    private void init(Context context) {
		windDirectionEditing =false;
		tackAngleEditing = false;
		jibeAngleEditing = false;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated tree to this ScrollView, so the findViewById
        // calls below search it.
        inflater.inflate(R.layout.wind, this);
        
        // YScrollDetector is an inner class, so it reads isScrollable and scrolls this view
        // directly.
        gestureDetector = new GestureDetector(new YScrollDetector());

		out_starboardTack = (TextView)findViewById(R.id.outStarboardTack);
		out_portTack = (TextView)findViewById(R.id.outPortTack);
		out_currentHeading = (TextView)findViewById(R.id.outCurrentHeading);
		out_windSpeed = (TextView)findViewById(R.id.outWindSpeed);
    	windSpeedHeader = (TextView)findViewById(R.id.windSpeedHdr);
    	windSpeedUnits = (TextView)findViewById(R.id.windSpeedUts);
    	starboardTackHeader = (TextView)findViewById(R.id.starboardTackHdr);
    	portTackHeader = (TextView)findViewById(R.id.portTackHdr);
    	currentHeadingHeader = (TextView)findViewById(R.id.currentHeadingHdr);
    	windDirectionHeader = (TextView)findViewById(R.id.windDirection);
    	tackAngleHeader = (TextView)findViewById(R.id.tackAngle);
    	jibeAngleHeader = (TextView)findViewById(R.id.jibeAngle);
    	starboardImage = (ImageView)findViewById(R.id.starboardImg);
    	portImage = (ImageView)findViewById(R.id.portImg);
    	
    	setStarboard_button = (ImageButton)findViewById(R.id.starboardTack_button);
    	setPort_button = (ImageButton)findViewById(R.id.portTack_button);
    	windMinus_button = (ImageButton)findViewById(R.id.wind_minus_button);
    	windPlus_button = (ImageButton)findViewById(R.id.wind_plus_button);
    	in_windDirection =(EditText)findViewById(R.id.inWindDirection);
    	in_tackAngle =(EditText)findViewById(R.id.inTackAngle);
    	in_jibeAngle =(EditText)findViewById(R.id.inJibeAngle);
    	out_windDirection =(TextView)findViewById(R.id.outWindDirection);
    	out_tackAngle =(TextView)findViewById(R.id.outTackAngle);
    	out_jibeAngle =(TextView)findViewById(R.id.outJibeAngle);
    	windGraph = (windGraphWidget)findViewById(R.id.windGraphWdg);
    	currentHeader = (TextView)findViewById(R.id.currentHeader);
    	currentDirectionHeader = (TextView)findViewById(R.id.currentDirectionHeader);
    	currentSpeedHeader = (TextView)findViewById(R.id.currentSpeedHeader);
    	inCurrentDirection = (EditText)findViewById(R.id.inCurrentDirection);
    	inCurrentSpeed = (EditText)findViewById(R.id.inCurrentSpeed);
    	currentDetect = (ToggleButton)findViewById(R.id.currentDetectButton);
    	// Loads the detect toggle and current values from the listener. It has to come after the
    	// three current views are found, since it writes into them.
    	setCurrent();

    	// Starts in manual mode with the editable fields shown and their display-only twins
    	// hidden. setNmeaWind and setTackAndJibe swap them later.
    	in_windDirection.setVisibility(EditText.VISIBLE);
		in_tackAngle.setVisibility(EditText.VISIBLE);
		in_jibeAngle.setVisibility(EditText.VISIBLE);
		out_windDirection.setVisibility(EditText.INVISIBLE);
		out_tackAngle.setVisibility(EditText.INVISIBLE);
		out_jibeAngle.setVisibility(EditText.INVISIBLE);
    	
    	// Losing focus is the commit point for wind direction. The text is parsed and the tacks
    	// recomputed only then, so nothing is applied halfway through typing.
    	in_windDirection.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View arg0, boolean hasFocus) {
				windDirectionEditing = hasFocus;
				if (!hasFocus) {
					getWindDirectionInput();
				}
			}
		});
    	
		// Done, Search or Enter ends editing through keyboardShown(false), which leaves the field
		// non-focusable until it is touched again. Returning false leaves the action to the
		// default handling.
		in_windDirection.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				
				boolean handled = false; 
				// Unlike the tack and jibe listeners, this one also accepts IME_NULL, the action
				// id reported for an Enter key without an editor action.
				if(actionId == EditorInfo.IME_NULL || 
						actionId == EditorInfo.IME_ACTION_DONE ||
						actionId == EditorInfo.IME_ACTION_SEARCH ||
						(event != null && (event.getAction() == KeyEvent.ACTION_DOWN) && 
						(event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))
				{
					keyboardShown(false);
					windDirectionEditing = false;
				}

				return handled;
			}
		});
		
		// keyboardShown(false) removes touch focusability, so a touch restores it, but only while
		// wind direction comes from the user rather than NMEA. Returning false lets the EditText
		// handle the touch itself, so focus and keyboard follow normally.
		in_windDirection.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (!isNMEAwind)
					in_windDirection.setFocusableInTouchMode(true);
				return false;
			}
		});
		// Tack and jibe fields regain touch focusability only when the angles are not supplied
		// from polar.
		in_tackAngle.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (!isPolarTack)
					in_tackAngle.setFocusableInTouchMode(true);
				return false;
			}
		});
		in_jibeAngle.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (!isPolarTack)
					in_jibeAngle.setFocusableInTouchMode(true);
				return false;
			}
		});
		
		// On commit the tack angle is parsed mod 360, with unparsable text giving 0, and the tacks
		// are placed symmetrically around the wind. For wind 10 and tack 90, starboard =
		// (10-45+360)%360 = 325 and port = 55. The +360 keeps starboard non-negative when the wind
		// is below half the angle. Odd angles truncate: tack 85 puts each tack 42 degrees off the
		// wind.
		in_tackAngle.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View arg0, boolean hasFocus) {
				tackAngleEditing = hasFocus;
				if (!hasFocus) {
		    		try {
		    			tackAngle = (Integer.parseInt(in_tackAngle.getText().toString()))%360;
		    		}
		    		catch (NumberFormatException e) {
		    			tackAngle = 0;
		    		}
		    		starboardTack = (windDirection - tackAngle/2 + 360) % 360;
		        	portTack = (windDirection + tackAngle/2) % 360;
		        	out_starboardTack.setText(String.format("%03d°", starboardTack));
		        	out_portTack.setText(String.format("%03d°", portTack));
		    		// Writes back normalized three-digit text, so "90" becomes "090" and
		    		// unparsable input becomes "000".
		    		in_tackAngle.setText(String.format("%03d", tackAngle));
		    		windViewListener.windDirectionChanged(windDirection, tackAngle, jibeAngle, starboardTack, portTack);
				}
			}
		});
		
		in_tackAngle.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				
				boolean handled = false; 
				if(actionId == EditorInfo.IME_ACTION_DONE ||
						actionId == EditorInfo.IME_ACTION_SEARCH ||
						(event != null && (event.getAction() == KeyEvent.ACTION_DOWN) && 
						(event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))
				{
					keyboardShown(false);
					tackAngleEditing = false;
				}

				return handled;
			}
		});
		
		// Committing the jibe angle changes only the jibe; the tack headings are passed on
		// unchanged.
		in_jibeAngle.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View arg0, boolean hasFocus) {
				jibeAngleEditing = hasFocus;
				if (!hasFocus) {
		    		try {
		    			jibeAngle = (Integer.parseInt(in_jibeAngle.getText().toString()))%360;
		    		}
		    		catch (NumberFormatException e) {
		    			jibeAngle = 0;
		    		}
		    		in_jibeAngle.setText(String.format("%03d", jibeAngle));
		    		windViewListener.windDirectionChanged(windDirection, tackAngle, jibeAngle, starboardTack, portTack);
				}
			}
		});
		
		in_jibeAngle.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				
				boolean handled = false; 
				if(actionId == EditorInfo.IME_ACTION_DONE ||
						actionId == EditorInfo.IME_ACTION_SEARCH ||
						(event != null && (event.getAction() == KeyEvent.ACTION_DOWN) && 
						(event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))
				{
					keyboardShown(false);
					jibeAngleEditing = false;
				}

				return handled;
			}
		});
		
		// Shared by both current fields. Done or focus loss parses both fields and pushes both to
		// the listener, so editing one also resubmits the other.
		TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
	                KeyEvent event) {
	            if (actionId == EditorInfo.IME_ACTION_DONE) {
	            	getAndCalculateCurrent();
	            }
	            return false;
	        }
		};
		
		OnFocusChangeListener focusListener = new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
	            	getAndCalculateCurrent();
	            }
			}
		};
		
		inCurrentDirection.setOnEditorActionListener(actionListener);
		inCurrentDirection.setOnFocusChangeListener(focusListener);
		inCurrentSpeed.setOnEditorActionListener(actionListener);
		inCurrentSpeed.setOnFocusChangeListener(focusListener);

		// The current fields can take focus by touch only while the listener reports detection
		// off.
		inCurrentDirection.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (!windViewListener.getCurrentDetect())
					inCurrentDirection.setFocusableInTouchMode(true);
				return false;
			}
		});
		
		inCurrentSpeed.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (!windViewListener.getCurrentDetect())
					inCurrentSpeed.setFocusableInTouchMode(true);
				return false;
			}
		});
		
		// Writes the toggle state to the listener, then setCurrent reads it back to enable or
		// disable the fields and refresh their text. The display therefore follows the listener's
		// value.
		currentDetect.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				windViewListener.setCurrentDetect(currentDetect.isChecked());
				setCurrent();
			}
		});
		
		// Records the current heading as the starboard tack. In polar mode port is placed
		// tackAngle clockwise from it: heading 320 with tack 84 gives port (320+84)%360 = 44. In
		// manual mode port stays as it was and the tack angle is derived. The button is not
		// clickable while the heading is negative.
		setStarboard_button.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				starboardTack = currentHeading;
				if (isPolarTack)
					portTack = (starboardTack + tackAngle) % 360;
				setWindAndTack();
			}
		});
		
		// Mirror of the starboard button: port 44 with tack 84 gives starboard (44+360-84)%360 =
		// 320. The +360 keeps the result non-negative.
		setPort_button.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				portTack = currentHeading;
				if (isPolarTack)
					starboardTack = (portTack + 360 - tackAngle) % 360;
				setWindAndTack();
			}
		});
		
		// Steps wind speed down but never below 1; each step updates the display and notifies the
		// listener.
		windMinus_button.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				if (windSpeed > 1) {
	        		windSpeed = windSpeed - 1;
	        		out_windSpeed.setText(String.format("%2d", windSpeed));
	        		windViewListener.windSpeedChanged(windSpeed);
	        	}
				
			}
		});
		
		// Steps wind speed up but never above 40.
		windPlus_button.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				if (windSpeed < 40) {
	        		windSpeed = windSpeed + 1;
	        		out_windSpeed.setText(String.format("%2d", windSpeed));
	        		windViewListener.windSpeedChanged(windSpeed);
	        	}
				
			}
		});
		
		// Handles touches on the scroll view itself and always returns true, so ScrollView's
		// built-in scrolling does not run here. Movement comes only from the detector's
		// smoothScrollTo calls and the snap on release.
		setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				getCurrentPage();
				
				// If the user swipes
				if (gestureDetector.onTouchEvent(event)) {
				}
				else {
					// Otherwise snap to the nearest page when the touch ends
					if (event.getAction() == MotionEvent.ACTION_UP ||
							event.getAction() == MotionEvent.ACTION_CANCEL) {
						// Snaps to the page whose top is nearest; adding half a height rounds.
						// With height 500, scrollY 300 gives (250+300)/500 = 1, while scrollY 200
						// gives 450/500 = 0.
						int scrollY = getScrollY();
						int viewHeight = v.getMeasuredHeight();
						
						int newPage = ((viewHeight / 2) + scrollY) / viewHeight;
						
						setCurrentPage(newPage);
						windViewListener.windRow(newPage);
					}
				}
				
				return true;
			}
		});
    }
    
    /**
     * Turns gestures into vertical scrolling and page flips. Both callbacks do nothing while
     * isScrollable is false, that is, after disable().
     */
    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Only mostly vertical drags scroll, where |dy| > 2|dx|. dy 30 with dx 10 passes (30 >
			// 20); dy 15 with dx 10 does not, and returning false leaves that gesture unclaimed.
			if (isScrollable){
	            try {
	            if (Math.abs(distanceY) > Math.abs(2*distanceX)) {
	           		smoothScrollTo(0, getScrollY() + (int)distanceY);
	           	
	           		return true;
	            }
	            }
	            catch (Exception e) {
	            	
				}
				
			}
            return false;
        }
		
		/**
		 * A fling counts only if it travels more than a fifth of the view height vertically and
		 * moves faster than 500 px/s; with height 500 it must cover more than 100 px. An upward
		 * fling goes to page 1 and a downward one to page 0. Any exception falls through to return
		 * false.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (!isScrollable) return false;
	        try {
	            int SWIPE_MIN_DISTANCE = getHeight()/5;
	            int SWIPE_THRESHOLD_VELOCITY = 500;
	            
                if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                    // up 
            		setCurrentPage(1);
            		windViewListener.windRow(1);
                    return true;
                }  else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                	// down 
            		setCurrentPage(0);
            		windViewListener.windRow(0);
                    return true;
                } 
                
	        } catch (Exception e) {
	            // If there's a mistake somewhere
	        }
	        return false;
		}
    };
    
    /**
     * Reads both current fields into the listener. The comma is replaced because setCurrent
     * formats the speed in the default locale, which may write a decimal comma. Unparsable text
     * gives 0. Direction is not reduced mod 360, unlike the wind fields. setCurrent then rewrites
     * both fields from the listener's values.
     */
    private void getAndCalculateCurrent() {
    	try {
    		windViewListener.setCurrentSpeed(Float.parseFloat(inCurrentSpeed.getText().toString().replace(',', '.')));
    	}
		catch (NumberFormatException e) {
			windViewListener.setCurrentSpeed(0);
		}
    	try {
    		windViewListener.setCurrentDirection(Integer.parseInt(inCurrentDirection.getText().toString()));
    	}
		catch (NumberFormatException e) {
			windViewListener.setCurrentDirection(0);
		}
    	setCurrent();
    }
    
    /**
     * With detection on, the toggle is checked and both fields are disabled; otherwise both are
     * editable. The speed is shown with one decimal, so 2.0f appears as "2.0" (or "2,0" in a comma
     * locale).
     */
    public void setCurrent() {
    	if (windViewListener.getCurrentDetect()) {
    		currentDetect.setChecked(true);
    		inCurrentDirection.setEnabled(false);
    		inCurrentSpeed.setEnabled(false);
    	}
    	else {
    		currentDetect.setChecked(false);
    		inCurrentDirection.setEnabled(true);
    		inCurrentSpeed.setEnabled(true);
    	}
    	inCurrentDirection.setText(String.format("%d", windViewListener.getCurrentDirection()));
    	inCurrentSpeed.setText(String.format("%3.1f", windViewListener.getCurrentSpeed()));
    }
    
    /**
     * Commits the wind direction. It is public, so the host can force a commit as well. "370"
     * becomes 10, and unparsable text becomes 0. The tacks are then computed with the same formula
     * as the tack-angle commit.
     */
    public void getWindDirectionInput() {
    	// We just lost focus on the on-screen wind
		try {
			windDirection = (Integer.parseInt(in_windDirection.getText().toString()))%360;
		}
		catch (NumberFormatException e) {
			windDirection = 0;
		}
    	starboardTack = (windDirection - tackAngle/2 + 360) % 360;
    	portTack = (windDirection + tackAngle/2) % 360;
    	out_starboardTack.setText(String.format("%03d°", starboardTack));
    	out_portTack.setText(String.format("%03d°", portTack));
		in_windDirection.setText(String.format("%03d", windDirection));
		windViewListener.windDirectionChanged(windDirection, tackAngle, jibeAngle, starboardTack, portTack);
    }
    
    /**
     * true only records the state. false clears all three editing flags and makes all five input
     * fields non-focusable, so setters may write those fields again and a new touch is needed
     * before editing. The touch listeners restore focusability.
     */
    public void keyboardShown(boolean show) {
    	keyboardVisible = show;
    	if (!keyboardVisible) {
    		jibeAngleEditing = false;
    		tackAngleEditing = false;
    		windDirectionEditing = false;
    		in_windDirection.setFocusableInTouchMode(false);
    		in_windDirection.setFocusable(false);
    		in_jibeAngle.setFocusableInTouchMode(false);
    		in_jibeAngle.setFocusable(false);
    		in_tackAngle.setFocusableInTouchMode(false);
    		in_tackAngle.setFocusable(false);
    		inCurrentDirection.setFocusableInTouchMode(false);
    		inCurrentDirection.setFocusable(false);
    		inCurrentSpeed.setFocusableInTouchMode(false);
    		inCurrentSpeed.setFocusable(false);
    	}
    }
    
    /**
     * 0, 1 and 2 each pick a resource set (plain, Black suffix, Night suffix) for text colors,
     * button backgrounds and icons. Any other value leaves these views as they are, but it is
     * still passed to windGraph. The input fields' text colors are not changed here.
     */
    public void setDisplayColor(int Color) {
    	switch (Color) {
    	case 0:
    		out_starboardTack.setTextColor(getResources().getColor(R.color.outColor));
    		out_portTack.setTextColor(getResources().getColor(R.color.outColor));
    		out_currentHeading.setTextColor(getResources().getColor(R.color.outColor));
    		out_windSpeed.setTextColor(getResources().getColor(R.color.outColor));
    		windSpeedHeader.setTextColor(getResources().getColor(R.color.headerColor));
    		windSpeedUnits.setTextColor(getResources().getColor(R.color.headerColor));
    		starboardTackHeader.setTextColor(getResources().getColor(R.color.headerColor));
    		portTackHeader.setTextColor(getResources().getColor(R.color.headerColor));
    		currentHeadingHeader.setTextColor(getResources().getColor(R.color.headerColor));
    		windDirectionHeader.setTextColor(getResources().getColor(R.color.headerColor));
    		tackAngleHeader.setTextColor(getResources().getColor(R.color.headerColor));
    		jibeAngleHeader.setTextColor(getResources().getColor(R.color.headerColor));
    		out_windDirection.setTextColor(getResources().getColor(R.color.outColor));
    		out_tackAngle.setTextColor(getResources().getColor(R.color.outColor));
    		out_jibeAngle.setTextColor(getResources().getColor(R.color.outColor));
    		currentHeader.setTextColor(getResources().getColor(R.color.headerColor));
    		currentDirectionHeader.setTextColor(getResources().getColor(R.color.headerColor));
    	    currentSpeedHeader.setTextColor(getResources().getColor(R.color.headerColor));
    		setStarboard_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
    		setPort_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
    		windMinus_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
    		windPlus_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
    		windMinus_button.setImageDrawable(getResources().getDrawable(R.drawable.minus));
    		windPlus_button.setImageDrawable(getResources().getDrawable(R.drawable.plus));
    		setStarboard_button.setImageDrawable(getResources().getDrawable(R.drawable.set_down));
    		setPort_button.setImageDrawable(getResources().getDrawable(R.drawable.set_down));
    		break;
    	case 1:
    		out_starboardTack.setTextColor(getResources().getColor(R.color.outColorBlack));
    		out_portTack.setTextColor(getResources().getColor(R.color.outColorBlack));
    		out_currentHeading.setTextColor(getResources().getColor(R.color.outColorBlack));
    		out_windSpeed.setTextColor(getResources().getColor(R.color.outColorBlack));
    		windSpeedHeader.setTextColor(getResources().getColor(R.color.headerColorBlack));
    		windSpeedUnits.setTextColor(getResources().getColor(R.color.headerColorBlack));
    		starboardTackHeader.setTextColor(getResources().getColor(R.color.headerColorBlack));
    		portTackHeader.setTextColor(getResources().getColor(R.color.headerColorBlack));
    		currentHeadingHeader.setTextColor(getResources().getColor(R.color.headerColorBlack));
    		windDirectionHeader.setTextColor(getResources().getColor(R.color.headerColorBlack));
    		tackAngleHeader.setTextColor(getResources().getColor(R.color.headerColorBlack));
    		jibeAngleHeader.setTextColor(getResources().getColor(R.color.headerColorBlack));
    		out_windDirection.setTextColor(getResources().getColor(R.color.outColorBlack));
    		out_tackAngle.setTextColor(getResources().getColor(R.color.outColorBlack));
    		out_jibeAngle.setTextColor(getResources().getColor(R.color.outColorBlack));
    		currentHeader.setTextColor(getResources().getColor(R.color.headerColorBlack));
    		currentDirectionHeader.setTextColor(getResources().getColor(R.color.headerColorBlack));
    	    currentSpeedHeader.setTextColor(getResources().getColor(R.color.headerColorBlack));
    		setStarboard_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
    		setPort_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
    		windMinus_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
    		windPlus_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
    		windMinus_button.setImageDrawable(getResources().getDrawable(R.drawable.minus_white));
    		windPlus_button.setImageDrawable(getResources().getDrawable(R.drawable.plus_white));
    		setStarboard_button.setImageDrawable(getResources().getDrawable(R.drawable.set_down_white));
    		setPort_button.setImageDrawable(getResources().getDrawable(R.drawable.set_down_white));
    		break;
    	case 2:
    		out_starboardTack.setTextColor(getResources().getColor(R.color.outColorNight));
    		out_portTack.setTextColor(getResources().getColor(R.color.outColorNight));
    		out_currentHeading.setTextColor(getResources().getColor(R.color.outColorNight));
    		out_windSpeed.setTextColor(getResources().getColor(R.color.outColorNight));
    		windSpeedHeader.setTextColor(getResources().getColor(R.color.headerColorNight));
    		windSpeedUnits.setTextColor(getResources().getColor(R.color.headerColorNight));
    		starboardTackHeader.setTextColor(getResources().getColor(R.color.headerColorNight));
    		portTackHeader.setTextColor(getResources().getColor(R.color.headerColorNight));
    		currentHeadingHeader.setTextColor(getResources().getColor(R.color.headerColorNight));
    		windDirectionHeader.setTextColor(getResources().getColor(R.color.headerColorNight));
    		tackAngleHeader.setTextColor(getResources().getColor(R.color.headerColorNight));
    		jibeAngleHeader.setTextColor(getResources().getColor(R.color.headerColorNight));
    		out_windDirection.setTextColor(getResources().getColor(R.color.outColorNight));
    		out_tackAngle.setTextColor(getResources().getColor(R.color.outColorNight));
    		out_jibeAngle.setTextColor(getResources().getColor(R.color.outColorNight));
    		currentHeader.setTextColor(getResources().getColor(R.color.headerColorNight));
    		currentDirectionHeader.setTextColor(getResources().getColor(R.color.headerColorNight));
    	    currentSpeedHeader.setTextColor(getResources().getColor(R.color.headerColorNight));
    		setStarboard_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
    		setPort_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
    		windMinus_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
    		windPlus_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
    		windMinus_button.setImageDrawable(getResources().getDrawable(R.drawable.minus_night));
    		windPlus_button.setImageDrawable(getResources().getDrawable(R.drawable.plus_night));
    		setStarboard_button.setImageDrawable(getResources().getDrawable(R.drawable.set_down_night));
    		setPort_button.setImageDrawable(getResources().getDrawable(R.drawable.set_down_night));
    		break;
    	default:
    		break;
    	}
    	windGraph.setDisplayColor(Color);
    }
    
    /**
     * Derives the wind as the clockwise midpoint from starboard to port, and the tack angle as
     * that clockwise span. Wrapping case: starboard 325 and port 55 give span 55+360-325 = 90 and
     * wind (45+325)%360 = 10. Plain case: starboard 10 and port 100 give span 90 and wind 55.
     * Equal tacks give tack 0, with the wind equal to the heading.
     */
    private void setWindAndTack() {
    	
    	if (starboardTack > portTack) {
    		windDirection = (((portTack + 360 - starboardTack)/2) + starboardTack) % 360;
    		tackAngle = portTack + 360 - starboardTack;
    	}
    	else {
    		windDirection = (((portTack - starboardTack)/2) + starboardTack) % 360;
    		tackAngle = portTack - starboardTack;
    	}
        // Writes into whichever view the current mode shows, and skips any field the user is
        // editing.
        if (!windDirectionEditing) {
	    	if (isNMEAwind)
	    		out_windDirection.setText(String.format("%03d°", windDirection));
	    	else
	    		in_windDirection.setText(String.format("%03d", windDirection));
        }
        if (!tackAngleEditing) {
	    	if (isPolarTack)
	    		out_tackAngle.setText(String.format("%03d°", tackAngle));
	    	else
	    		in_tackAngle.setText(String.format("%03d", tackAngle));
        }
    	out_starboardTack.setText(String.format("%03d°", starboardTack));
    	out_portTack.setText(String.format("%03d°", portTack));
    	// Jibe is passed through unchanged; only wind, tack and the headings change here.
    	windViewListener.windDirectionChanged(windDirection, tackAngle, jibeAngle, starboardTack, portTack);
    }
    
    /**
     * Host push of all wind values. Tack and jibe are stored even while their fields are being
     * edited; only the text update is skipped. tackJibeFromPolar chooses the display view with the
     * degree sign over the editable field. The tack angle is assigned before setWindOnly because
     * that method computes the tacks from it.
     */
    public void setWind(int iWindDirection, int iTackAngle, int iJibeAngle, int iWindSpeed,
    					boolean tackJibeFromPolar, boolean nmeaDirection) {
    	tackAngle = iTackAngle;
    	jibeAngle = iJibeAngle;
    	if (!tackAngleEditing) {
    		if (tackJibeFromPolar)
    			out_tackAngle.setText(String.format("%03d°", tackAngle));
    		else
    			in_tackAngle.setText(String.format("%03d", tackAngle));
    	}
    	if (!jibeAngleEditing) { 
    		if (tackJibeFromPolar)
    			out_jibeAngle.setText(String.format("%03d°", jibeAngle));
    		else
    			in_jibeAngle.setText(String.format("%03d", jibeAngle));
    	}
    	setWindOnly(iWindDirection, iWindSpeed, nmeaDirection);
    }
    
    /**
     * The direction text is rewritten only when the value actually changes. Speed is stored as
     * given, without the 1..40 limit the buttons apply. The tacks are always recomputed. The
     * listener is not notified, so host pushes do not echo back to it.
     */
    public void setWindOnly(int iWindDirection, int iWindSpeed, boolean nmeaDirection) {
    	if (windDirection != iWindDirection) {
    		windDirection = iWindDirection;
            if (!windDirectionEditing) {
    	    	if (nmeaDirection)
    	    		out_windDirection.setText(String.format("%03d°", windDirection));
    	    	else
    	    		in_windDirection.setText(String.format("%03d", windDirection));
            }
    	}
    	windSpeed = iWindSpeed;
    	out_windSpeed.setText(String.format("%2d", windSpeed));
    	starboardTack = (windDirection - tackAngle/2 + 360) % 360;
    	portTack = (windDirection + tackAngle/2) % 360;
    	out_starboardTack.setText(String.format("%03d°", starboardTack));
    	out_portTack.setText(String.format("%03d°", portTack));
    }
    
    /**
     * A negative heading, such as -1, shows "-" and makes both set buttons unclickable, so they
     * cannot record a missing heading.
     */
    public void setCurrentHeading(int heading) {
    	currentHeading = heading;
    	if (currentHeading >= 0) {
    		out_currentHeading.setText(String.format("%03d°", currentHeading));
    		setStarboard_button.setClickable(true);
    		setPort_button.setClickable(true);
    	}
    	else {
    		out_currentHeading.setText("-");
    		setStarboard_button.setClickable(false);
    		setPort_button.setClickable(false);
    	}
    }
    
    /**
     * Makes wind direction display-only: the set buttons are hidden and unclickable, and the speed
     * buttons are disabled. Clearing windDirectionEditing lets setWindOnly write out_windDirection
     * immediately.
     */
    public void setNmeaWind(){
    	setStarboard_button.setVisibility(View.INVISIBLE);
		setPort_button.setVisibility(View.INVISIBLE);
		setStarboard_button.setClickable(false);
		setPort_button.setClickable(false);
		in_windDirection.setEnabled(false);
		windMinus_button.setEnabled(false);
		windPlus_button.setEnabled(false);	
		in_windDirection.setVisibility(EditText.INVISIBLE);
		out_windDirection.setVisibility(TextView.VISIBLE);
    	isNMEAwind = true;
    	windDirectionEditing = false;
    }
    
    /**
     * Swaps between editable and display-only angle views. It then refreshes the newly visible
     * views from the stored angles, except for a field being edited.
     */
    public void setTackAndJibe(boolean fromPolar) {
    	if (fromPolar) {
			// Set to Polar
			in_jibeAngle.setEnabled(false);
			in_tackAngle.setEnabled(false);
			in_tackAngle.setVisibility(EditText.INVISIBLE);
			in_jibeAngle.setVisibility(EditText.INVISIBLE);
			out_tackAngle.setVisibility(TextView.VISIBLE);
			out_jibeAngle.setVisibility(TextView.VISIBLE);
		}
		else {
			// Set to Manual again
			in_jibeAngle.setEnabled(true);
			in_tackAngle.setEnabled(true);
			out_tackAngle.setVisibility(TextView.INVISIBLE);
			out_jibeAngle.setVisibility(TextView.INVISIBLE);
			in_tackAngle.setVisibility(EditText.VISIBLE);
			in_jibeAngle.setVisibility(EditText.VISIBLE);
		}
		isPolarTack = fromPolar;
        if (!tackAngleEditing) {
			if (isPolarTack)
				out_tackAngle.setText(String.format("%03d°", tackAngle));
			else
				in_tackAngle.setText(String.format("%03d", tackAngle));
        }
        if (!jibeAngleEditing) {
			if (isPolarTack)
				out_jibeAngle.setText(String.format("%03d°", jibeAngle));
			else
				in_jibeAngle.setText(String.format("%03d", jibeAngle));
        }
    }
    
	/**
	 * Stores the page size and positions every child with absolute margins scaled from the 480x295
	 * reference. Reference y values above 295 (320 to 485) lie below one globHeight, on the second
	 * page when globHeight is the page height. Margins given as a literal 20 are plain pixels and
	 * are not scaled.
	 */
	public void setPageSize(int width, int height) {
		globWidth = width;
		globHeight = height;
		RelativeLayout.LayoutParams layoutParameters;
		
		layoutParameters = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	layoutParameters.setMargins(20, newY(239), 0, 0);
    	windSpeedHeader.setLayoutParams(layoutParameters);
    	windSpeedHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
    	
    	layoutParameters = new RelativeLayout.LayoutParams(newX(61), newY(43));
    	layoutParameters.setMargins(newX(249), newY(224), 0, 0);
    	out_windSpeed.setLayoutParams(layoutParameters);
    	out_windSpeed.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(35));
    	
    	layoutParameters = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	layoutParameters.setMargins(newX(318), newY(239), 0, 0);
    	windSpeedUnits.setLayoutParams(layoutParameters);
    	windSpeedUnits.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
    	
    	layoutParameters = new RelativeLayout.LayoutParams(newX(58), newY(58));
    	layoutParameters.setMargins(newX(41), newY(97), 0, 0);
    	starboardImage.setLayoutParams(layoutParameters);
    	
    	layoutParameters = new RelativeLayout.LayoutParams(newX(58), newY(58));
    	// Mirrors the starboard image: starboard spans reference x 41..99, so a margin of width
    	// minus newX(99) puts port's right edge newX(41) from the right side.
    	layoutParameters.setMargins(globWidth-newX(99), newY(97), 0, 0);
    	portImage.setLayoutParams(layoutParameters);
    	
    	layoutParameters = new RelativeLayout.LayoutParams(newX(138), LayoutParams.WRAP_CONTENT);
    	layoutParameters.setMargins(newX(15), newY(191), 0, 0);
    	starboardTackHeader.setLayoutParams(layoutParameters);
    	starboardTackHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
    	
    	layoutParameters = new RelativeLayout.LayoutParams(newX(138), LayoutParams.WRAP_CONTENT);
    	layoutParameters.setMargins(newX(354), newY(191), 0, 0);
    	portTackHeader.setLayoutParams(layoutParameters);
    	portTackHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
    	
    	layoutParameters = new RelativeLayout.LayoutParams(newX(138), LayoutParams.WRAP_CONTENT);
    	layoutParameters.setMargins(newX(360), newY(152), 0, 0);
    	out_portTack.setLayoutParams(layoutParameters);
    	out_portTack.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(35));
    	
    	layoutParameters = new RelativeLayout.LayoutParams(newX(138), LayoutParams.WRAP_CONTENT);
    	layoutParameters.setMargins(newX(28), newY(152), 0, 0);
    	out_starboardTack.setLayoutParams(layoutParameters);
    	out_starboardTack.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(35));
    	
    	layoutParameters = new RelativeLayout.LayoutParams(newX(84), LayoutParams.WRAP_CONTENT);
    	layoutParameters.setMargins(newX(198), newY(91), 0, 0);
    	out_currentHeading.setLayoutParams(layoutParameters);
    	out_currentHeading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(35));
    	
    	layoutParameters = new RelativeLayout.LayoutParams(newX(138), LayoutParams.WRAP_CONTENT);
    	layoutParameters.setMargins(newX(176), newY(130), 0, 0);
    	currentHeadingHeader.setLayoutParams(layoutParameters);
    	currentHeadingHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
    	
    	layoutParameters = new RelativeLayout.LayoutParams(newX(45), newY(45));
    	layoutParameters.setMargins(20, newY(43), 0, 0);
    	setStarboard_button.setLayoutParams(layoutParameters);
    	
    	layoutParameters = new RelativeLayout.LayoutParams(newX(45), newY(45));
    	// Mirrors the starboard button: starboard sits 20 px from the left, and width minus
    	// newX(45) minus 20 leaves port 20 px from the right.
    	layoutParameters.setMargins(globWidth-newX(45)-20, newY(43), 0, 0);
    	setPort_button.setLayoutParams(layoutParameters);
    	
    	layoutParameters = new RelativeLayout.LayoutParams(newX(105), newY(45));
    	layoutParameters.setMargins(newX(75), newY(52), 0, 0);
    	// The in_ and out_ views receive the same layout parameters, so they occupy the same
    	// place; only visibility decides which one shows.
    	in_windDirection.setLayoutParams(layoutParameters);
    	in_windDirection.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(22));
    	out_windDirection.setLayoutParams(layoutParameters);
    	out_windDirection.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(22));
    	
    	layoutParameters = new RelativeLayout.LayoutParams(newX(105), newY(45));
    	layoutParameters.setMargins(newX(188), newY(52), 0, 0);
    	in_tackAngle.setLayoutParams(layoutParameters);
    	in_tackAngle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(22));
    	out_tackAngle.setLayoutParams(layoutParameters);
    	out_tackAngle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(22));
    	
    	layoutParameters = new RelativeLayout.LayoutParams(newX(105), newY(45));
    	layoutParameters.setMargins(newX(301), newY(52), 0, 0);
    	in_jibeAngle.setLayoutParams(layoutParameters);
    	in_jibeAngle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(22));
    	out_jibeAngle.setLayoutParams(layoutParameters);
    	out_jibeAngle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(22));
    	
    	layoutParameters = new RelativeLayout.LayoutParams(newX(105), LayoutParams.WRAP_CONTENT);
    	layoutParameters.setMargins(newX(75), newY(30), 0, 0);
    	windDirectionHeader.setLayoutParams(layoutParameters);
    	windDirectionHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
    	
    	layoutParameters = new RelativeLayout.LayoutParams(newX(105), LayoutParams.WRAP_CONTENT);
    	layoutParameters.setMargins(newX(188), newY(30), 0, 0);
    	tackAngleHeader.setLayoutParams(layoutParameters);
    	tackAngleHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
    	
    	layoutParameters = new RelativeLayout.LayoutParams(newX(105), LayoutParams.WRAP_CONTENT);
    	layoutParameters.setMargins(newX(301), newY(30), 0, 0);
    	jibeAngleHeader.setLayoutParams(layoutParameters);
    	jibeAngleHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
    	
    	layoutParameters = new RelativeLayout.LayoutParams(newX(255), newY(255));
    	layoutParameters.setMargins(newX(10), newY(320), 0, 0);
    	windGraph.setLayoutParams(layoutParameters);
    	
    	layoutParameters = new RelativeLayout.LayoutParams(newX(45), newY(45));
    	layoutParameters.setMargins(newX(125), newY(220), 0, 0);
    	windMinus_button.setLayoutParams(layoutParameters);
    	
    	layoutParameters = new RelativeLayout.LayoutParams(newX(45), newY(45));
    	layoutParameters.setMargins(newX(355), newY(220), 0, 0);
    	windPlus_button.setLayoutParams(layoutParameters);
    	
    	layoutParameters = new RelativeLayout.LayoutParams(newX(185), newY(40));
    	layoutParameters.setMargins(newX(285), newY(320), 0, 0);
    	currentHeader.setLayoutParams(layoutParameters);
    	currentHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(30));
    	
    	layoutParameters = new RelativeLayout.LayoutParams(newX(185), newY(50));
    	layoutParameters.setMargins(newX(285), newY(370), 0, 0);
    	currentDetect.setLayoutParams(layoutParameters);
    	
    	layoutParameters = new RelativeLayout.LayoutParams(newX(85), newY(30));
    	layoutParameters.setMargins(newX(285), newY(430), 0, 0);
    	currentDirectionHeader.setLayoutParams(layoutParameters);
    	currentDirectionHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
    	
    	layoutParameters = new RelativeLayout.LayoutParams(newX(85), newY(45));
    	layoutParameters.setMargins(newX(385), newY(430), 0, 0);
    	inCurrentDirection.setLayoutParams(layoutParameters);
    	inCurrentDirection.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(22));
    	
    	layoutParameters = new RelativeLayout.LayoutParams(newX(85), newY(30));
    	layoutParameters.setMargins(newX(285), newY(485), 0, 0);
    	currentSpeedHeader.setLayoutParams(layoutParameters);
    	currentSpeedHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(12));
    	
    	layoutParameters = new RelativeLayout.LayoutParams(newX(85), newY(45));
    	layoutParameters.setMargins(newX(385), newY(485), 0, 0);
    	inCurrentSpeed.setLayoutParams(layoutParameters);
    	inCurrentSpeed.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newFontSize(22));
    	
	}
    /**
     * Scrolls so the page top lies at newPage times the view height. The call is ignored for pages
     * above 2 and before the view has a height.
     */
    public void setCurrentPage(int newPage) {
		int viewHeight = getHeight();
		if (newPage <= 2 && viewHeight > 0)
			smoothScrollTo(0, viewHeight * newPage);
    }
    /**
     * Rounds to the nearest page, the same way as the snap on release. It returns 0 before layout,
     * avoiding division by zero.
     */
    public int getCurrentPage() {
		int viewHeight = getHeight();
		if (viewHeight == 0)
			return 0;
		else
			return (getScrollY() + (viewHeight / 2)) / viewHeight;
    }
    
    /**
     * Cleared by disable(). The gesture detector ignores scrolls and flings while it is false, but
     * the view's own touch listener still snaps on release.
     */
    boolean isScrollable = true;
    
    /**
     * Turns off gesture scrolling and the wind controls. The current fields and the detect toggle
     * are left as they are.
     */
    public void disable() {
    	isScrollable = false;
    	setStarboard_button.setEnabled(isScrollable);
    	setPort_button.setEnabled(isScrollable);
    	windMinus_button.setEnabled(isScrollable);
    	windPlus_button.setEnabled(isScrollable);
    	in_windDirection.setEnabled(isScrollable);
    	in_tackAngle.setEnabled(isScrollable);
    	in_jibeAngle.setEnabled(isScrollable);
    }
    
    /**
     * Re-enables only what the current mode allows. In NMEA mode the wind direction, set and speed
     * controls stay off; in polar mode the angle fields stay off. After setNmeaWind in manual tack
     * mode, only the tack and jibe fields come back.
     */
    public void enable() {
    	isScrollable = true;
    	if (!isNMEAwind) {
	    	setStarboard_button.setEnabled(isScrollable);
	    	setPort_button.setEnabled(isScrollable);
	    	windMinus_button.setEnabled(isScrollable);
	    	windPlus_button.setEnabled(isScrollable);
	    	in_windDirection.setEnabled(isScrollable);
    	}
    	if (!isPolarTack) {
    		in_tackAngle.setEnabled(isScrollable);
    		in_jibeAngle.setEnabled(isScrollable);
    	}
    }
    
    /**
     * Intercepts only when ScrollView itself would and the detector also claims the gesture as a
     * vertical scroll or fling. Otherwise children such as the edit fields and buttons receive the
     * touch.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	boolean result = super.onInterceptTouchEvent(ev);
	    
	    if(!gestureDetector.onTouchEvent(ev))
	        result = false;

	    return result;
    }

}
