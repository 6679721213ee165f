/*
 * Hosts the AIS radar screen by inflating R.layout.ais into a scroll view that holds a list
 * button, a vertical zoom bar and a radar widget. Button presses and zoom changes are reported to
 * an AisViewListener, which the two framework constructors take from the context and the third
 * receives directly. setPageSize lays the children out against a 480 by 295 design once the host
 * knows the real size. disable and enable switch both the controls and vertical scroll
 * interception off and on.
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
import android.widget.SeekBar;

public class aisView extends ScrollView {

    /**
     * zoomLevelChanged receives the bar position as a factor from 0.1 to 20.1.
     */
    public interface AisViewListener {
        void listPressed();
		void zoomLevelChanged(float newZoomLevel);
    }

	private GestureDetector gestureDetector;
    float zoomLevel;
    boolean isScrollable = true;
    
    ImageButton list_button;
	VerticalSeekBar zoomBar;
	aisRadarWidget aisRadar;
	/**
	 * Design size, so newX and newY return their input unchanged until setPageSize stores the real
	 * size.
	 */
	int globWidth = 480;
	int globHeight = 295;

    private AisViewListener aisViewListener;

    public aisView(Context context, AttributeSet attrs) {
        super(context, attrs);
    	init(context);
    	// The context must implement AisViewListener here, or the button and zoom bar callbacks
    	// have no listener to call.
    	if (context instanceof AisViewListener) aisViewListener = (AisViewListener) context;
    }

    public aisView(Context context) {
        super(context);
    	init(context);
    	if (context instanceof AisViewListener) aisViewListener = (AisViewListener) context;
    }
    
    /**
     * The other two constructors take the listener from the context, as when inflated in the
     * main activity.
     */
    public aisView(Context context, AisViewListener aislnr) {
        super(context);
    	init(context);
        aisViewListener = aislnr;
    }

    private void init(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.ais, this);
		gestureDetector = new GestureDetector( new YScrollDetector());

        list_button = (ImageButton)findViewById(R.id.list_button);
    	zoomBar = (VerticalSeekBar)findViewById(R.id.zoomBar);
		// The range is 0 to 200, starting at 50; it is set before the change listener is attached,
		// so no zoom is reported yet.
		zoomBar.setMax(200);
		zoomBar.setProgress(50);
		aisRadar = (aisRadarWidget)findViewById(R.id.aisRadarWdg);

        list_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                aisView.this.aisViewListener.listPressed();
            }

         } );
    
    	zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
    	{
    	    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
    	    {
    	    	// Progress p becomes level p+1 and is reported divided by 10, so the start value
    	    	// 50 gives 5.1.
    	    	zoomLevel = progress+1;
    	    	aisViewListener.zoomLevelChanged(zoomLevel/10);
    	    }
    
    	    public void onStartTrackingTouch(SeekBar seekBar) {
    	    }
    
    	    public void onStopTrackingTouch(SeekBar seekBar) {
    	    }
    	});

    }

	/**
	 * Values other than 0, 1 and 2 keep the current button images, but every value still goes to
	 * the radar.
	 */
	public void setDisplayColor(int Color)
	{
		switch (Color)
		{
			case 0:
				
				list_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button));
				list_button.setImageDrawable(getResources().getDrawable(R.drawable.database));
				break;
			case 1:
				list_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_white));
				list_button.setImageDrawable(getResources().getDrawable(R.drawable.database_white));
				break;
			case 2:
				list_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_button_night));
				list_button.setImageDrawable(getResources().getDrawable(R.drawable.database_night));
				break;
		}
		aisRadar.setDisplayColor(Color);
	}

	/**
	 * Inverse of the bar mapping: level i sets progress i, and zoomLevel holds i+1 to match
	 * onProgressChanged.
	 */
	public void setZoomLevel(int iZoomLevel)
	{
		zoomLevel = iZoomLevel+1;
		zoomBar.setProgress((int) (zoomLevel-1));
	}

	private int newX(int oldX)
    {
    	return (globWidth * oldX / 480);
    }
    
    private int newY(int oldY)
    {
    	return (globHeight*oldY / 295);
    }
    
    private int newFontSize(int oldFontSize)
    {
    	int dipScale = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
    	return ((oldFontSize*100/dipScale * globHeight) / 295);
    }

    /**
     * The fields are stored first because the scaling helpers read them. The radar is 20 pixels in
     * and spans the width left beside the button column, which is 480 - 20 - 45 - 40 = 375 at the
     * design width, ending 20 pixels before the button.
     */
    public void setPageSize(int width, int height) {
    	globWidth = width;
    	globHeight = height;

    	RelativeLayout.LayoutParams params1 =new RelativeLayout.LayoutParams(newX(45), newY(45));
    	params1.setMargins(globWidth - 20 - newX(45), globHeight - 20 - newY(45), 0, 0);
    	list_button.setLayoutParams(params1);

    	RelativeLayout.LayoutParams params3 =new RelativeLayout.LayoutParams(globWidth - 20 -newX(45) - 20 - 20, newY(250));
    	params3.setMargins(20, newY(30), 0, 0);
    	aisRadar.setLayoutParams(params3);

    	RelativeLayout.LayoutParams params17 =new RelativeLayout.LayoutParams(newX(25), newY(190));
    	// Centers the bar, at the width it is given here, on the list button column.
    	params17.setMargins(globWidth - 20 -newX(45) / 2 - newX(25)/2, newY(30), 0, 0);
    	zoomBar.setLayoutParams(params17);
    }
    
    public void disable()
    {
    	// Besides disabling the controls, this stops YScrollDetector from claiming scrolls.
    	isScrollable = false;
    	list_button.setEnabled(isScrollable);
    	zoomBar.setEnabled(isScrollable);
    }

    public void enable()
    {
    	isScrollable = true;
    	list_button.setEnabled(isScrollable);
    	zoomBar.setEnabled(isScrollable);
    }

    // Reports vertical scrolls, the only ones the scroll view takes; horizontal drags are left alone
    class YScrollDetector extends GestureDetector.SimpleOnGestureListener 
    {
    	@Override
    	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
    	{
    		if (!isScrollable) return false;
    		try 
    		{
    			// A drag counts as vertical when its y distance outweighs its x distance.
    			if (Math.abs(distanceY) > Math.abs(distanceX))
    				return true;
    		}
    		catch (Exception e) 
    		{
    		}
    		return false;
    	}        
    }
    
	  @Override 
	  public boolean onInterceptTouchEvent(MotionEvent ev) 
	  { 
	    // super runs on every event so the scroll view keeps its own gesture state, even when its
	    // answer is overridden below.
	    boolean result = super.onInterceptTouchEvent(ev); 
	    // Vertical scrolling is intercepted only when the detector sees a vertical drag;
	    // otherwise touches go to the children.
	    if (!gestureDetector.onTouchEvent(ev)) 
	    { 
	      result = false; 
	    } 
	    return result; 
	  } 

}
