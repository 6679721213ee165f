/*
 * Draws a horizontal indicator bar for a value that setValue clamps to -1, 0 or 1 and then
 * repaints. At 0 the whole bar is green; otherwise onDraw splits the bar at its centre, with green
 * on the right half for 1 and on the left half for -1, and red on the other half.
 */
package dk.quavania.aRegatta;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class startLineWidget extends View
{
    private Paint paint = new Paint();
    private int  graphValue = 0;

    public startLineWidget(Context context)
    {
        super(context);
    }

    public startLineWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public startLineWidget(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setValue(int value)
    {
    	// Any int is accepted, and values past either end collapse to that end (5 becomes 1), so
    	// onDraw only ever sees -1, 0 or 1.
    	graphValue = value;
    	if (graphValue > 1)
    		graphValue = 1;
    	if (graphValue < -1)
    		graphValue = -1;
    	invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
    	float height = this.getHeight();
    	float width = this.getWidth() - 1;
    	// Half-length of the bar. With a view 201 pixels wide, width is 200 and baseLine is 98, so
    	// the bar runs from x 2 to x 198 around the centre at 100.
    	float baseLine = (width/2f) - 2f;
   		// The stroke is nearly the full view height, so each drawLine fills a band centred at
   		// height/2 - 1 rather than drawing a thin line.
   		paint.setStrokeWidth(height - 2f);
    	paint.setColor(Color.YELLOW);
    	if (graphValue != 0)
    	{
    		if (graphValue > 0)
    		{
    			paint.setColor(Color.GREEN);
    			canvas.drawLine((width/2f) + (graphValue * baseLine), (height/2f) - 1, (width/2f), (height/2f) - 1, paint);
    			paint.setColor(Color.RED);
    			canvas.drawLine((width/2f), (height/2f) - 1, (width/2f) - (graphValue * baseLine), (height/2f) - 1, paint);
    		}
    		else
    		{
    			paint.setColor(Color.RED);
    			canvas.drawLine((width/2f) + (-graphValue * baseLine), (height/2f) - 1, (width/2f), (height/2f) - 1, paint);
    			paint.setColor(Color.GREEN);
    			canvas.drawLine((width/2f), (height/2f) - 1, (width/2f) - (-graphValue * baseLine), (height/2f) - 1, paint);
    		}
    	}
    	else
    	{
			paint.setColor(Color.GREEN);
			canvas.drawLine((width/2f) + baseLine, (height/2f) - 1, (width/2f) - baseLine, (height/2f) - 1, paint);
    	}
    }
}
