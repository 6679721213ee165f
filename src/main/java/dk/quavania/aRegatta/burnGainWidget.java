/*
 * Draws a signed value from -1 to 1 as a vertical bar. setValue clamps the value, records whether
 * it is valid and requests a redraw, and onDraw then paints a background bar, the value bar and
 * tick lines in colours chosen by the display theme.
 */
package dk.quavania.aRegatta;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/*
 * Vertical bar graph showing a value between -1 and 1,
 * green upwards from the bottom for positive values and
 * red downwards from the top for negative values.
 */
public class burnGainWidget extends View {
    private Paint paint = new Paint();

    private Integer range = 10;
    private Float graphValue = 0f;
    private int displayColor = 0;
    /**
     * Only the background bar depends on this: it is yellow when valid and grey or light grey by
     * theme otherwise.
     */
    private boolean isValid=false;

    public burnGainWidget(Context context) {
        super(context);
    }
    public burnGainWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public burnGainWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDisplayColor(int Color)
    {
	   displayColor = Color;
	}

	public void setValue(float value, boolean valid)
    {
    	graphValue = value;
    	isValid = valid;
    	// Keep in the ranges
    	if (graphValue < -1) graphValue = -1f;
    	if (graphValue > 1) graphValue = 1f;
    	invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	
    	float width, height, maxValue;
    	height = this.getHeight();
    	width = this.getWidth()-1; 
    	// This is the full bar length, leaving one pixel at the top and bottom, so a 102-pixel
    	// view gives 100.
    	maxValue = height-2;
    	
    	if (isValid)
    		paint.setColor(Color.YELLOW);	    		
    	
    	else
	    {
	    	switch (displayColor)
	    	{
	    		case 0:  paint.setColor(Color.DKGRAY);break;
	    		case 1: paint.setColor(Color.LTGRAY);break;
	    		case 2:paint.setColor(Color.DKGRAY);break;
	    		default:paint.setColor(Color.DKGRAY);break;
	    	}
	    }

	    // draw the background bar
	    paint.setStrokeWidth(width-4);
    	canvas.drawLine(width/2, 1, width/2, height-1, paint);

    	paint.setColor(Color.YELLOW);
    	// draw graph
    	if (graphValue > 0)
    		paint.setColor(Color.GREEN);
    	else
    		paint.setColor(Color.RED);
    	// In that 102-pixel view, 0.5 draws green from y 101 up to 51, -0.3 draws red from y 1
    	// down to 31, and zero draws no value bar.
    	if (graphValue > 0)
    		canvas.drawLine(width/2, height-1, width/2, height-1 - graphValue*maxValue, paint);
    	if (graphValue < 0)
    		canvas.drawLine(width/2, 1, width/2, 1 - graphValue*maxValue, paint);
    	paint.setStrokeWidth(1);
    	// draw range
    	switch (displayColor)
    	{
    		case 0:  paint.setColor(Color.BLACK);break;
    		case 1: paint.setColor(Color.WHITE);break;
    		case 2:paint.setColor(Color.BLACK);break;
    		default:paint.setColor(Color.BLACK);break;
    	}
    	// With range 10, nine lines split the bar into ten equal steps measured from the bottom.
    	for (int i=1; i<range; i++)
    	{
    		canvas.drawLine(1, height-1 - (maxValue/range)*i, width-1, height-1 - (maxValue/range)*i,paint);
    	}
    } 

}
