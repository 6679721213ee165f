/*
 * Draws a gray outline of a left-pointing triangle and a short dashed horizontal line across its
 * right side. Both shapes are sized from the view's current width and height on every draw.
 */
package dk.quavania.aRegatta;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class courseWidget extends View {

	/**
	 * Both paints are set up again inside onDraw on every pass, so until the first draw they hold
	 * only Paint defaults.
	 */
	private Paint	paint = new Paint();
	private Paint	dashedPaint = new Paint();
	
    public courseWidget(Context context) {
        super(context);
    }

    public courseWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public courseWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    
    // ---------------------------------------------------------------------------------------------------------------
    
    @Override
    protected void onDraw(Canvas canvas) {
        final float height = getHeight();
        // The right edge used for drawing is one less than the view width: a view 201 pixels wide
        // gives 200, which puts the triangle's vertical side at x 180.
        final float width = getWidth() - 1;
        
        final int cx = (int) (width / 2F);
        final int cy = (int) ((height - 15F) / 2F + 15F);
        final int r = Math.min(cx - 3, cy - 18);
        
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(128, 128, 128));
        paint.setStrokeWidth(2);

        // Draw Arrow
        canvas.drawLine(width - 20, 10, width - 20, height - 10, paint);
        canvas.drawLine(width - 20, height - 10, 10, height / 2, paint);
        canvas.drawLine(10, height / 2, width - 20, 10, paint);

        // The dash intervals alternate on and off lengths (2 on, 2 off, 2 on, 5 off), and the
        // pattern starts one unit in.
        DashPathEffect effects = new DashPathEffect(new float[] { 2, 2, 2, 5}, 1);
        dashedPaint.setPathEffect(effects);
        dashedPaint.setStrokeWidth(2);
        dashedPaint.setAntiAlias(true);
        dashedPaint.setColor(Color.rgb(128, 128, 128));

        canvas.drawLine(width - 0, height / 2, width - 40, height / 2, dashedPaint);
    }
    
}
