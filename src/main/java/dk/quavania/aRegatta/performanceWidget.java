/*
 * Draws a vertical bar gauge: a grey background bar over the full height, a yellow fill rising
 * from the bottom in proportion to a value held between 0 and 1, and horizontal grid lines that
 * split the height into range equal steps. setPerformanceValue clamps the value and calls
 * invalidate. setDisplayColor only stores the colours, so they take effect on the next redraw.
 */
package dk.quavania.aRegatta;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class performanceWidget extends View {
	
	/**
	 * Number of grid steps; 10 gives nine lines.
	 */
	private Integer range = 10;
	private Paint paint;
	private Float graphValue = (float) 0.0;
    private int displayColor = 0;
    private int barColor = 0;
         
    public performanceWidget(Context context) {
            super(context);
            paint = new Paint();
    }
    
    public performanceWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
    }
    
    public performanceWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
    }
    
    public void setDisplayColor(int Color, int Bar) {
    	displayColor = Color;
    	barColor = Bar;
    }
    
    /**
     * Clamps to 0..1, e.g. 1.3 becomes 1 and -0.2 becomes 0.
     */
    public void setPerformanceValue(float Value) {
    	graphValue = Value;
    	if (graphValue > 1)
    		graphValue = (float) 1;
    	if (graphValue < 0)
    		graphValue = (float) 0;
    	invalidate();
    }
       
    
    @Override
    protected void onDraw(Canvas canvas) {
    	
        float height = getHeight();
        float width = getWidth() - 1;
        // Leaves 1 pixel free at top and bottom.
        float maxValue = height-2;

        switch(displayColor)
        {
        case 0:
        	paint.setColor(Color.DKGRAY);
        	break;
        case 1:
        	paint.setColor(Color.LTGRAY);
        	break;
        case 2:
        	paint.setColor(Color.DKGRAY);
        	break;
        default:
        	paint.setColor(Color.DKGRAY);
        	break;
        }

        
        // A centred line this thick acts as a filled rectangle about 2 pixels in from each side.
        paint.setStrokeWidth(width-4);
        
        canvas.drawLine(width/2, 1, width/2, height-1, paint);
        
        switch(barColor)
        {
        case 0:
        	paint.setColor(Color.YELLOW);
        	break;
        case 1:
        	paint.setColor(Color.BLUE);
        	break;
        case 2:
        	paint.setColor(Color.RED);
        	break;
        default:
        	paint.setColor(Color.YELLOW);
        	break;
        }
 
        paint.setColor(Color.YELLOW);
        
        if (graphValue!=0 && graphValue > 0) {	
        	// Fills upward from y = height-1, e.g. height 102 and value 0.5 give maxValue 100 and
        	// a bar from y 101 to y 51.
        	canvas.drawLine(width/2, height-1, width/2, height-1-(graphValue*maxValue), paint);
        }
        
        // Grid lines are 1 pixel wide, black on the dark schemes and white on scheme 1.
        paint.setStrokeWidth(1);
        
        switch(displayColor)
        {
        case 0:
        	paint.setColor(Color.BLACK);
        	break;
        case 1:
        	paint.setColor(Color.WHITE);
        	break;
        case 2:
        	paint.setColor(Color.BLACK);
        	break;
        default:
        	paint.setColor(Color.BLACK);
        	break;
        }
        
        // Line i sits at height-1-(maxValue/range)*i, e.g. maxValue 100 and range 10 give lines at
        // 91, 81 and so on up to 11.
        for (int i=1;i<range;i++)
        	canvas.drawLine(1, height-1-((maxValue/range)*i), width-1, height-1-((maxValue/range)*i), paint);
        
     }
        
}
