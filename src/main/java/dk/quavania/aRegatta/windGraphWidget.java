/*
 * Draws a sixty-sample wind history as two traces in one square plot: a direction line rebuilt by
 * adding deltas to the reading at index 59, and a speed line, each scaled to its own horizontal
 * axis while the vertical axis runs over the sample index. setValues copies both arrays and asks
 * for a redraw, and setDeviation only shifts the degree labels printed through addDeviation.
 * onDraw first scans the data for both ranges, then draws the frame and the left ticks, the
 * direction axis and trace, and last the speed axis and trace. One Paint is shared, so each
 * section resets the style, width and color it needs.
 */
package dk.quavania.aRegatta;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class windGraphWidget extends View {
	/**
	 * Sixty entries: index 59 is an absolute direction and each lower index is a change added to
	 * the running value; -360 marks a missing sample.
	 */
	private float[] windDirectionValues;
	/**
	 * Sixty speeds plotted as given; -1 marks a missing sample, skipped in both the range scan and
	 * the trace.
	 */
	private float[] windSpeedValues;
	/**
	 * 0 gives white ticks and labels, and any other value gives black.
	 */
	private int displayColor = 0;
	private Paint paint;
	float deviation;
	
	public windGraphWidget(Context context) {
		super(context);
		init();
		paint = new Paint();
	}
	
	public windGraphWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
        paint = new Paint();
	}

	public windGraphWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
        paint = new Paint();
	}
	
	public void setDisplayColor(int DisplayColor) {
		displayColor = DisplayColor;
	}
	
	/**
	 * Copies exactly sixty entries from each array, so both must hold at least 60 values. Later
	 * changes to the caller's arrays are not seen until the next call.
	 */
	public void setValues(float[] WDvalue, float[] WSvalue) {
		for (int i = 0; i < 60; i++) {
			windDirectionValues[i] = WDvalue[i];
			windSpeedValues[i] = WSvalue[i];
		}
		invalidate();
	}
	
	private void init() {
		windDirectionValues = new float[60];
		windSpeedValues = new float[60];

		for (int i = 0; i < 60; i++) {
			windDirectionValues[i] = 0;
			windSpeedValues[i] = 0;
		}
	}
	
	public void setDeviation(float sDeviation) {
		deviation = sDeviation;
	}

	/**
	 * Subtracts the deviation and wraps into 0..359 by adding 360 before the remainder, e.g. 5
	 * with deviation 10 gives (5-10+360)%360 = 355. A zero deviation returns the input unchanged.
	 */
	public float addDeviation(float sheading) {
		if (deviation != 0) {
			sheading = (sheading - deviation + 360) % 360;
		}
		return sheading;
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		float height = getHeight();
		float width = getWidth()-1;
		// Text is a twenty-first of the height. centerY centres the plot in the height left after
		// three text lines, and maxSize, the half-side of the square, is capped both by half the
		// width and by the vertical room, so the square fits either way.
		int textSize = (int) (height/21);
		int maxSize;
		int centerY;
		int centerX;
		int i;
		
		centerX = (int) (width/2);
		centerY = (int) ((height - textSize*3)/2);
		maxSize = centerX-3;
		if ((centerY - (textSize*3)/2) < maxSize) {
			maxSize = centerY - (textSize*3)/2;
		}
		
		float minDirection;
		float maxDirection;
		float newValue;
		
		// The range scan starts from the newest absolute reading, and newValue carries the running
		// total as the deltas are added.
		maxDirection = windDirectionValues[59];
		minDirection = maxDirection;
		newValue = windDirectionValues[59];
		
		float minSpeed;
		float maxSpeed;

		maxSpeed = windSpeedValues[59];
		minSpeed = maxSpeed;
		
		// Direction values after index 59 are deltas; accumulate them to find the range
		for (i = 58; i >= 0; i--) {
			if (windDirectionValues[i] != -360.0) {
				newValue += windDirectionValues[i];
				if (newValue > maxDirection) maxDirection = newValue;
				if (newValue < minDirection) minDirection = newValue;
			}
			if (windSpeedValues[i] != -1.0) {
				if (windSpeedValues[i] > maxSpeed) maxSpeed = windSpeedValues[i];
				if (windSpeedValues[i] < minSpeed) minSpeed = windSpeedValues[i];
			}
		}
		
		paint.setAntiAlias(true);
		
		paint.setStrokeWidth(2);
		paint.setColor(Color.rgb(128, 128, 128));
		
		// Two full-height sides, two horizontal lines set 10 px inside the top and bottom edges,
		// and a centre line; the 10 px bands hold the axis ticks.
		canvas.drawLine(centerX-maxSize, centerY+maxSize, centerX-maxSize, centerY-maxSize, paint);
		canvas.drawLine(centerX+maxSize, centerY+maxSize, centerX+maxSize, centerY-maxSize, paint);
		canvas.drawLine(centerX-maxSize, centerY+maxSize-10, centerX+maxSize, centerY+maxSize-10, paint);
		canvas.drawLine(centerX-maxSize, centerY-maxSize+10, centerX+maxSize, centerY-maxSize+10, paint);
		canvas.drawLine(centerX, centerY+maxSize-10, centerX, centerY-maxSize+10, paint);
		
		paint.setStrokeWidth(1);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.SERIF);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		if (displayColor == 0) {
			paint.setColor(Color.WHITE);
		} else {
			paint.setColor(Color.BLACK);
		}
		
		
		// 31 ticks down the left side, spread over 2*(maxSize-10) in integer steps, with a longer
		// tick and a label on every fifth; e.g. maxSize 160 gives 300*i/30, a tick every 10 px.
		for (i = 0; i < 31; i++) {
			if ((i%5) == 0) {
				canvas.drawLine(centerX-maxSize, centerY-maxSize+10+((maxSize-10)*i*2/30), centerX-maxSize-15, centerY-maxSize+10+((maxSize-10)*i*2/30), paint);
				
				String  value = String.format("%2d", i);
				
	            paint.setStrokeWidth(0);
				canvas.drawText(value, (centerX-maxSize-textSize*2), centerY-maxSize+textSize/2+((maxSize-10)*i*2/30), paint);
				paint.setStrokeWidth(1);
			} else {
				canvas.drawLine(centerX-maxSize, centerY-maxSize+10+((maxSize-10)*i*2/30), centerX-maxSize-10, centerY-maxSize+10+((maxSize-10)*i*2/30), paint);
			}
		}
		
		int step;
		int labelStep;
		float lim;
		int midPoint;
		float testLim;
		
		// The half-width lim is at least 10 or else 110% of the spread, centred on the midpoint.
		// Example: 200..240 gives spread 40, lim 44, midpoint 220, axis 176..264, span 88, so step
		// 10 and labelStep 30.
		testLim = maxDirection-minDirection;
		if (testLim < 10) {
			lim = 10;
		} else {
			lim = 1.1f * testLim;
		}
		midPoint = (int) (minDirection + (maxDirection-minDirection)/2);
		minDirection = midPoint - (int) (lim);
		maxDirection = midPoint + (int) (lim);
		
		if ((maxDirection - minDirection) < 11) {
			step = 1;
			labelStep = 2;
		} else if ((maxDirection - minDirection) < 20) {
			step = 1;
			labelStep = 5;
		} else if ((maxDirection - minDirection) < 60) {
			step = 2;
			labelStep = 10;
		} else if ((maxDirection - minDirection) < 180) {
			step = 10;
			labelStep = 30;
		} else {
			step = 10;
			labelStep = 60;
		}
		
		// Walks every whole degree on the axis; x is the left edge plus i*2*maxSize/span.
		// Multiples of labelStep get a full tick and a label, other multiples of step a short
		// tick.
		for (i = 0; i < maxDirection - minDirection +1; i++) {
			if ((i+(int) minDirection)%labelStep == 0) {
				if (displayColor == 0) {
					paint.setColor(Color.WHITE);
				} else {
					paint.setColor(Color.BLACK);
				}
				canvas.drawLine(centerX-maxSize+i*(maxSize)*2/(maxDirection-minDirection), centerY-maxSize, centerX-maxSize+i*(maxSize)*2/(maxDirection-minDirection), centerY-maxSize+10, paint);
				
				// Wraps the label into 0..359 before applying deviation, e.g. minDirection -10 at
				// i 0 gives -10, then 350.
				int outDirection = i + (int)minDirection;
				if (outDirection < 0) {
					outDirection = 360+ outDirection;
				}
				paint.setColor(Color.GREEN);
				outDirection = outDirection % 360;
				String  value = String.format("%3d", (int) addDeviation(outDirection));
				paint.setStrokeWidth(0);
				canvas.drawText(value, (centerX-maxSize+i*(maxSize)*2/(maxDirection-minDirection)-textSize), centerY-maxSize-textSize/6, paint);
				paint.setStrokeWidth(1);
				
			} else if ((i+(int) minDirection)%step == 0) {
				if (displayColor == 0) {
					paint.setColor(Color.WHITE);
				} else {
					paint.setColor(Color.BLACK);
				}
				canvas.drawLine(centerX-maxSize+i*(maxSize)*2/(maxDirection-minDirection), centerY-maxSize+5, centerX-maxSize+i*(maxSize)*2/(maxDirection-minDirection), centerY-maxSize+10, paint);
			}
		}

		paint.setColor(Color.GREEN);
		Path directionPath = new Path();

		// Walks from index 59 down, adding each delta to rebuild the absolute direction, cast to
		// int before scaling; y puts index 59 near the top and index 0 on the bottom inset line.
		// Missing samples are left out, so the line joins their neighbours.
		for (i = 59; i > -1; i--) {
			if (windDirectionValues[i] != -360.0) {
				if (i==59) {
					newValue = windDirectionValues[i];
					directionPath.moveTo(centerX-maxSize+((int) newValue-minDirection)*(maxSize)*2.0f/(maxDirection-minDirection), centerY+maxSize-10-(maxSize-10)*i*2/(60));
				} else {
					newValue += windDirectionValues[i];
					directionPath.lineTo(centerX-maxSize+((int)newValue -minDirection)*(maxSize)*2.0f/(maxDirection-minDirection), centerY+maxSize-10-(maxSize-10)*i*2/(60));
				}
			}
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		// Index 59 is the only sample that starts the path with moveTo, so the path is drawn only
		// when that sample holds a reading.
		if (windDirectionValues[59] != -360.0) {
			canvas.drawPath(directionPath, paint);
		}
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		
		// Same widening as for direction, with a minimum half-width of 3 and the lower bound
		// clamped at 0. Example: speeds 4..8 give spread 4, lim 4.4 cast to 4, midpoint 6, axis
		// 2..10, span 8, so step 1 and labelStep 5.
		testLim = maxSpeed - minSpeed;
		if (testLim < 3) {
			lim = 3;
		} else {
			lim = 1.1f * testLim;
		}
		midPoint = (int) (minSpeed + (maxSpeed-minSpeed)/2);
		minSpeed = midPoint - (int) (lim);
		maxSpeed = midPoint + (int) (lim);
		
		minSpeed = (minSpeed < 0) ? 0 : minSpeed;
		
		if ((maxSpeed - minSpeed) < 8) {
			step = 1;
			labelStep = 1;
		} else if ((maxSpeed - minSpeed) < 100) {
			step = 1;
			labelStep = 5;
		} else {
			// On spans of 100 or more, ticks come every tenth of the span.
			step = (int) ((maxSpeed - minSpeed)/10);
			labelStep = (int) minSpeed + (int) ((maxSpeed - minSpeed)/10)*3;
		}
		
		// The loop advances by step, so only multiples of step from minSpeed are visited. In the
		// widest case, labels fall where the value is a multiple of labelStep.
		for (i = 0; i < maxSpeed - minSpeed + 1; i += step) {
			paint.setColor(Color.rgb(128, 128, 128));
			paint.setStyle(Paint.Style.STROKE);
			if ((i+(int) minSpeed)%labelStep == 0) {
				canvas.drawLine(centerX-maxSize+i*(maxSize)*2/(maxSpeed-minSpeed), centerY+maxSize, centerX-maxSize+i*(maxSize)*2/(maxSpeed-minSpeed), centerY+maxSize-10, paint);
				

				String  value = String.format("%2d", i+(int)minSpeed);
				
	            paint.setStrokeWidth(0);
	            paint.setStyle(Paint.Style.FILL_AND_STROKE);
	            paint.setColor(Color.RED);
				canvas.drawText(value, (centerX-maxSize+i*(maxSize)*2/(maxSpeed-minSpeed)-10), centerY+maxSize+textSize, paint);
				paint.setStrokeWidth(1);
				
			} else if ((i+(int) minSpeed)%step == 0) {
				
				canvas.drawLine(centerX-maxSize+i*(maxSize)*2/(maxSpeed-minSpeed), centerY+maxSize-5, centerX-maxSize+i*(maxSize)*2/(maxSpeed-minSpeed), centerY+maxSize-10, paint);
			}
		}
		paint.setColor(Color.RED);
		Path speedPath = new Path();

		// Speeds are plotted as raw values, not deltas, with the same vertical spacing as the
		// direction trace.
		for (i = 59; i > -1; i--) {
			if (windSpeedValues[i] != -1.0) {
				if (i==59) {
					speedPath.moveTo(centerX-maxSize+(windSpeedValues[i] -minSpeed)*(maxSize)*2.0f/(maxSpeed-minSpeed), centerY+maxSize-10-(maxSize-10)*i*2/(60));
				} else {
					speedPath.lineTo(centerX-maxSize+(windSpeedValues[i] -minSpeed)*(maxSize)*2.0f/(maxSpeed-minSpeed), centerY+maxSize-10-(maxSize-10)*i*2/(60));
				}
			}
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		if (windSpeedValues[59] != -1.0) {
			canvas.drawPath(speedPath, paint);
		}
		
	}
}
