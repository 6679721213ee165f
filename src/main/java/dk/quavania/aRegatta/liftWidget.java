/*
 * Draws a horizontal gauge for a lift value clamped to -1..1. A full-width background bar comes
 * first, then a coloured bar from the centre, rightward for positive values and leftward for
 * negative, with length proportional to the value. Tick lines then split each half into range
 * segments, and a triangle marker is drawn at the centre. setLiftValue redraws at once;
 * setDisplayColor only takes effect on the next redraw.
 */
package dk.quavania.aRegatta;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class liftWidget extends View
{

	private Paint paint;
	/**
	 * Segments per half of the gauge; the tick loop draws range-1 lines on each side.
	 */
	private Integer range = 15; 
	/**
	 * A value of zero, including this initial -0f, compares equal to 0, so no bar is drawn.
	 */
	private Float graphValue = -0f;
	private int displayColor = 0;
	private int barColor = 0;

	public liftWidget(Context context)
	{
		super(context);
		
		paint = new Paint();
	}

	public liftWidget(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint = new Paint();
	}

	public liftWidget(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		paint = new Paint();
	}

	/**
	 * Values outside -1..1 are clamped, e.g. 1.7 becomes 1, so the bar never passes the gauge
	 * ends.
	 */
	public void setLiftValue(float value)
	{ 
		graphValue = value;
		if (graphValue > 1)
		{
			graphValue = 1f;
		}
		if (graphValue < -1)
		{
			graphValue = -1f;
		}
		invalidate();
	}	
	
	public void setDisplayColor (int iDisplayColor, int barColor) {
    displayColor = iDisplayColor;
    this.barColor = barColor;
  }

	@Override
	protected void onDraw(Canvas canvas)
	{

		float height = getHeight();
		float width = getWidth() - 1;
		// Half the usable width minus a 2-pixel margin; e.g. getWidth 201 gives width 200 and
		// maxRange 98.
		float maxRange = (width / 2) - 2;

	  switch (displayColor) {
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
		// A stroke almost as thick as the view turns each line into a bar filling the height.
		paint.setStrokeWidth(height - 2);
		canvas.drawLine(width/2 + maxRange, height/2 - 1, width/2 - maxRange, height/2 - 1, paint);

	  switch (barColor) {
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
		if (graphValue != 0)
		{
			if (graphValue > 0)
			{
				// Positive bars start 1 pixel right of centre; e.g. 0.5 with maxRange 98 ends at
				// 100 + 49 = 149.
				canvas.drawLine((width/2) + 1, (height/2) - 1, (width/2) + graphValue*maxRange, (height/2) - 1, paint);
			}
			else
			{
				canvas.drawLine((width/2) - 1, (height/2) - 1, (width/2) + graphValue*maxRange, (height/2) - 1, paint);
			}
		}
		paint.setStrokeWidth(1);

	  switch (displayColor) {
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
		// Ticks are spaced maxRange/range apart and offset 1 pixel from centre to match the bar
		// starts.
		for (int i = 1; i < range; i++)
		{
			canvas.drawLine((width/2) - 1 - (((maxRange)/range)*i), 0, (width/2) - 1 - (((maxRange)/range)*i), height - 1, paint);
			canvas.drawLine((width/2) + 1 + (((maxRange)/range)*i), 0, (width/2) + 1 + (((maxRange)/range)*i), height - 1, paint);
		}

		paint.setStyle(Paint.Style.FILL_AND_STROKE);
    switch (barColor) {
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
		// Triangle with its apex 2 pixels below the top centre and a base as wide as the view is
		// tall, filled in the bar colour, then outlined in the display's line colour.
		Path BoatPath = new Path();
		BoatPath.moveTo(width/2, 2);
		BoatPath.lineTo(width/2 + height/2, height);
		BoatPath.lineTo(width/2 - height/2, height);
		BoatPath.close();
		canvas.drawPath(BoatPath, paint);		 
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth (1);
    switch (displayColor) {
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
		canvas.drawPath(BoatPath, paint);		 
	}
}
