/*
 * Draws a row of five arrow-shaped segments across the view and fills the first graphValue of them
 * with a bar colour, leaving the rest in a background grey. setValue clamps the magnitude of its
 * input to 0..5 and requests a redraw. setDisplayColor and setLeft only store their values, so
 * their effect appears at the next draw. isLeft decides which edge the row starts from.
 */
package dk.quavania.aRegatta;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class steerBarWidget extends View{
	/**
	 * The width is split into range slots, one per segment, matching the five-segment loop and the
	 * clamp in setValue.
	 */
	private Integer range = 5;
	private int graphValue = 0;
	private int displayColor = 0;
	private int barColor = 0;
	private boolean isLeft = false;
	
	private Paint paint = new Paint();
	
	
	// *************************************************
	// ***** Constructor *******************************
	// *************************************************
	public steerBarWidget(Context context) {
		super(context);
	}

	public steerBarWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public steerBarWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	
	// ****************************************************
	// ***** Colors *****************************************
	// ****************************************************
	public void setDisplayColor(int colorScheme, int barScheme) {
		displayColor = colorScheme;
		barColor = barScheme;
	}
	
	
	// ****************************************************
	// ***** Value *****************************************
	// ****************************************************
	public void setValue(int value) {
		// A negative value lights the same count as a positive one. For example, -7 becomes 5 and
		// -2 becomes 2.
		graphValue = Math.abs(value);
		if (graphValue > 5) {
			graphValue = 5;
		}
		invalidate();
	}
	
	// ****************************************************
	// ***** Arrow direction *******************************
	// ****************************************************
	public void setLeft(boolean left) {
		// There is no invalidate here, so the new direction shows only after the next redraw, for
		// example one triggered by setValue.
		isLeft = left;
	}
	
	
	
	// ****************************************************
	// ***** Drawing the bars ******************************
	// ****************************************************
	@Override
	protected void onDraw(Canvas canvas) {
		
		// Calculate variables
		float height = getHeight();
		// Subtracting one keeps the right-most edge at x = width on the last pixel column inside
		// the view.
		float width = getWidth()-1;

		// maxValue/range is 90% of a slot, so each arrow leaves a gap before the next base. For
		// example, a 101 px view gives width 100, slots of 20 and arrows 18 long.
		float maxValue = width * 0.9f;
		
		// ** run through all bars one by one **
		paint.setAntiAlias(true); 
		for (int i=0;i<5;i++) {
			// Segment i is lit when i < graphValue, so a value of 3 fills segments 0, 1 and 2,
			// counted from the starting edge.
			if ( i+1 > graphValue) {
				// **** Set bar color to background ****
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
			
			} else {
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
			}

			// **** Prepare arrow-look ********
			paint.setStrokeWidth(1);
			Path arrowPath = new Path();
			if (isLeft) {
				// The row fills from the left edge. Each base is the vertical edge at x =
				// i*width/range, and the tip sits 90% of a slot to its right at mid height.
				arrowPath.moveTo( i*width/range + maxValue/range, height / 2); // Arrow tip
				arrowPath.lineTo( i*width/range, height);
				arrowPath.lineTo( i*width/range, 0);				
			} else {
				// This is the mirror image: the row fills from the right edge and each tip points
				// toward the left.
				arrowPath.moveTo( width-i*width/range - maxValue/range,height / 2); // Arrow tip
				arrowPath.lineTo( width-i*width/range, height);
				arrowPath.lineTo( width-i*width/range, 0);
			}
			
			arrowPath.close(); 
			
			paint.setStyle(Paint.Style.FILL);
			canvas.drawPath(arrowPath, paint);	
		}
        
	}
	
}
