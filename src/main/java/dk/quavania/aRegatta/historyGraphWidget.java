/*
 * Draws 40 values as vertical bars rising from a baseline near the bottom, all scaled to the
 * largest value (at least 5) so the biggest bar reaches near the top. Each bar is green if higher
 * than the one before, red if lower, and yellow if equal or first. setValues copies new values in
 * and requests a redraw.
 */
package dk.quavania.aRegatta;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class historyGraphWidget extends View {

	private Paint	paint;
	
	private float	graphValues[];
	
	// =======================================================================================================================
    public void setValues( float Values[])  {
        // Copies exactly the first 40 entries, so the array must hold at least 40. Extra entries
        // are ignored, and later changes to the caller's array are not shown.
        int i;
        for (i = 0; i < 40; i++) {
            graphValues[i] = Values[i];
        }
        invalidate();
    }

	
	// =======================================================================================================================
    private void init()	{

        graphValues = new float[40];
        for (int i = 0; i < 40; i++) {
            graphValues[i] = 0;
        }
    }
    
    // =======================================================================================================================
    public historyGraphWidget(Context context) {
        super(context);
        init();
        paint = new Paint();
    }

    // =======================================================================================================================
    public historyGraphWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        paint = new Paint();
    }

    // =======================================================================================================================
    public historyGraphWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        paint = new Paint();
    }
    
    // =======================================================================================================================
    @Override
    protected void onDraw( Canvas canvas ) {
        final float height = getHeight();
        final float width = getWidth() - 1;

        float maxValue;

        final float radius = width / 2 - 2;

        // Bars are one step wide and one step apart, so they touch: a view 205 wide gives a step
        // of (204 - 4) / 40 = 5.
        paint.setStrokeWidth( (int) ((width - 4) / 40) );

        maxValue = 0;
        for (int i = 0; i < 40; i++) {
            if (graphValues[i] > maxValue) {
                maxValue = graphValues[i];
            }
        }
        
        // The floor keeps all-zero data from dividing by zero and keeps small data from filling
        // the height. With a largest value of 2.5, the tallest bar reaches only half way.
        if (maxValue < 5)
        	maxValue = 5;

        for (int i = 0; i < 40; i++) {
        	if (i > 0)  {
        		if (graphValues[i] > graphValues[i-1])
        	        paint.setColor(Color.GREEN);
        		
        		if (graphValues[i] < graphValues[i-1])
        	        paint.setColor(Color.RED);

        		if (graphValues[i] == graphValues[i-1])
        	        paint.setColor(Color.YELLOW);
        	}  else {
        		paint.setColor(Color.YELLOW);
        	}

        	// Bar i stands at x = 4 + step × i and runs from y = height - 2 up to height minus
        	// value × (height - 2) / max. With height 102, max 10 and value 5, its top is at 52.
        	canvas.drawLine( ((width - 4)/40)*i + 4, (height - 2), ((width - 4)/40)*i+4, height - ((height-2)/maxValue)*graphValues[i], paint );
        }
    }
    
}
