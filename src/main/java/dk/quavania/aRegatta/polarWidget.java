/*
 * Draws a polar diagram of boat speed against wind angle on a custom Android view, from a table of
 * 40 wind-speed rows by 360 one-degree angles. setValues copies a caller's table, scaled by a
 * factor, into that table and requests a redraw. onDraw scales every curve to the largest stored
 * value and draws a grey grid, a green marker at the top, and ten selected wind-speed curves in
 * distinct colours with a numbered legend on the right. touched switches between plotting raw
 * speeds and VMG (speed times the cosine of the angle), which adds lines to the best angle in each
 * quadrant. displayColor selects one of three colour themes (0, 1, 2).
 */
package dk.quavania.aRegatta;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

public class polarWidget extends View {

	private Paint paint;
	/**
	 * Indexed [wind-speed row][angle in degrees]; init allocates it at 40 by 360 in every
	 * constructor, so setValues and onDraw can index it directly.
	 */
	private float[][] polarValues;
	/**
	 * Theme index 0, 1 or 2; onDraw treats any other value like theme 0.
	 */
	private int displayColor = 0;
	private boolean showVMG = false;
	
	public polarWidget(android.content.Context context) {
		super(context);
		this.init();
		this.paint = new Paint();
	}
	
	public polarWidget(android.content.Context context, android.util.AttributeSet attrs) {
		super(context, attrs);
		this.init();
		this.paint = new Paint();
	}
	
	public polarWidget(android.content.Context context, android.util.AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
		this.paint = new Paint();
	}
	
	public void setDisplayColor(int Color){
		this.displayColor = Color;
	}
	
	public void touched(){
		// invalidate makes Android call onDraw again, which reads showVMG to choose the plot mode.
		this.showVMG = !this.showVMG; 
		invalidate();
	}
	
	/**
	 * values needs at least 40 rows of at least 360 entries or the copy throws
	 * ArrayIndexOutOfBoundsException; the numbers are copied into the existing array, so later
	 * edits to values do not show. For example speedFactor 0.5 halves every plotted speed.
	 */
	public void setValues( float[][] values, float speedFactor){
		for (int j = 0; j < 40; j++) {		//Loop for different wind speeds (each wind speed from 1-40 kts)
			for (int i = 0; i < 360; i++) {	//Loop for different wind angles. Index/angle 0 is wind from ahead
				polarValues[j][i] = values[j][i]*speedFactor;
			}
		}
		invalidate();
	}
	
	private void init() {
		this.polarValues = new float[40][360];
		for (int j = 0; j < 40; j++) {		//Loop for different wind speeds (each wind speed from 1-40 kts)
			for (int i = 0; i < 360; i++) {	//Loop for different wind angles. Index/angle 0 is wind from ahead
				polarValues[j][i] = 0.0f;
			}
		}
		this.showVMG = false;
	}
	
    /**
     * canvas: The canvas on which the polar diagram will be drawn
     */
    @Override
    protected void onDraw(Canvas canvas) {
		int fontSize, legendRow = 0, maxFontSize = 15;
		float nextVMG, VMG, VMG1 = 0.0f, VMG2 = 0.0f, VMG3 = 0.0f, VMG4 = 0.0f;
		float maximum = 0.0f;
		float Angle1 = 0, Angle2 = 0, Angle3 = 0, Angle4 = 0;
		String label;
		float screenHeight = this.getHeight();
		float screenWidth = this.getWidth()-1;
	    int centerX = (int) (screenWidth / 2);
		// centerY sits halfway down the space below a top band of maxFontSize pixels; for a height
		// of 300 that is (285 / 2) + 15, truncated to 157.
		int centerY = (int) ((screenHeight - maxFontSize) / 2 + maxFontSize);
		int radius = centerX - 3;
		float pi = (float)Math.PI;
		
		// radius becomes the smaller of the horizontal fit (centerX - 3) and the room above the
		// centre; for a 481 by 300 view, centerX 240 gives 237, but 157 - 15 - 3 = 139 is smaller,
		// so radius is 139.
		if ((centerY - maxFontSize - 3) < radius) {
			radius = centerY - maxFontSize - 3;
		}

		//Find maximum speed
		for (int j = 0; j < 40; j++) {		//Loop for different wind speeds (each wind speed from 1-40 kts)
			for (int i = 0; i < 360; i++) {	//Loop for different wind angles. Index/angle 0 is wind from ahead
				if (polarValues[j][i] > maximum) {
					maximum = polarValues[j][i];
				}
			}
		}

		// Gives an empty or all-zero table a usable scale and keeps the later divisions by maximum
		// away from zero; after rounding, 4.99 becomes a scale of 8.
		if (maximum < 5) {
			maximum = (float) 4.99;	//At least make a 5knt polar list...
		}

		this.paint.setAntiAlias(true);

		this.paint.setStrokeWidth(1);
		this.paint.setColor(Color.rgb(128, 128, 128));
		
		// Grey spokes through the centre every 45 degrees, each reaching 2 px past the outer
		// circle.
		canvas.drawLine((float) (centerX + (Math.cos(pi / 2) * (radius + 2))),
				(float) (centerY + (Math.sin(pi / 2) * (radius + 2))),
				(float) (centerX + (Math.cos(-pi / 2) * (radius + 2))),
				(float) (centerY + (Math.sin(-pi / 2) * (radius + 2))), this.paint);
		
		canvas.drawLine((float) (centerX + (Math.cos(pi / 2) * (radius + 2))),
				(float) (centerY + (Math.sin(pi / 2) * (radius + 2))),
				(float) (centerX + (Math.cos(-pi / 2) * (radius + 2))),
				(float) (centerY + (Math.sin(-pi / 2) * (radius + 2))), this.paint);
		
		canvas.drawLine((float) (centerX + (Math.cos(0) * (radius + 2))),
				(float) (centerY + (Math.sin(0) * (radius + 2))),
				(float) (centerX + (Math.cos(pi) * (radius + 2))),
				(float) (centerY + (Math.sin(pi) * (radius + 2))), this.paint);
		
		canvas.drawLine((float) (centerX + (Math.cos(3*pi / 4) * (radius + 2))),
				(float) (centerY + (Math.sin(3* pi / 4) * (radius + 2))),
				(float) (centerX + (Math.cos(-pi / 4) * (radius + 2))),
				(float) (centerY + (Math.sin(-pi / 4) * (radius + 2))), this.paint);
		
		canvas.drawLine((float) (centerX + (Math.cos(-3*pi / 4) * (radius + 2))),
				(float) (centerY + (Math.sin(-3* pi / 4) * (radius + 2))),
				(float) (centerX + (Math.cos(pi / 4) * (radius + 2))),
				(float) (centerY + (Math.sin(pi / 4) * (radius + 2))), this.paint);
		
		
		int numCirc = 4;	//Number of speed circles

		// Rounds maximum up to the next multiple of numCirc above it, so each circle is a
		// whole-number step; 9.3 gives ((int) 2.325 + 1) * 4 = 12, with circles at 3, 6, 9 and 12,
		// and an exact 8 also becomes 12.
		maximum = (float) ((int) (maximum / numCirc) + 1) * numCirc;

		this.paint.setStyle(Paint.Style.STROKE);

		for (int i=1 ; i <= numCirc ; i++) {
			// radius / numCirc is integer division, so the outer circle can fall up to three
			// pixels inside radius.
			canvas.drawCircle(centerX, centerY, ((radius / numCirc) * i), paint);
		}

		// Tick marks every 5 degrees, from five-sixths of the radius to 2 px beyond it.
		for (int i = 0; i < 360; i += 5) {
			canvas.drawLine((float) (centerX + (Math.cos(((double)i / 180 * pi)) * ((radius / 6) * 5))),
					(float) (centerY + (Math.sin(((double)i / 180 * pi)) * ((radius / 6) * 5))), 
					(float) (centerX + (Math.cos(((double)i / 180 * pi)) * (radius + 2))),
					(float) (centerY
							+ (Math.sin(((double)i / 180 * pi)) * (radius + 2))), paint);
		}

		// Green marker pointing up from the centre toward angle 0, the direction the curves plot
		// wind from ahead.
		this.paint.setColor(Color.rgb(0, 192, 0));
		this.paint.setStrokeWidth(1);
		canvas.drawLine(centerX - (radius / 30),
				centerY - (radius + 2), centerX - (radius / 30), centerY - (radius / 2), paint);
		canvas.drawLine(centerX - (radius / 30),
				centerY - (radius / 2), centerX - (radius / 10), centerY - ((radius / 10) * 6), paint);
		canvas.drawLine(centerX, centerY - ((radius / 10) * 4), centerX - (radius / 10), centerY
				- ((radius / 10) * 6), paint);
		canvas.drawLine((radius / 30) + centerX, centerY
				- (radius + 2), (radius / 30) + centerX, centerY - (radius / 2), paint);
		canvas.drawLine((radius / 30) + centerX, centerY
				- (radius / 2), (radius / 10) + centerX, centerY - ((radius / 10) * 6), paint);
		canvas.drawLine(centerX, centerY - ((radius / 10) * 4), (radius / 10) + centerX,
				centerY
				- ((radius / 10) * 6), paint);

		switch(this.displayColor) {
		case 0:
			this.paint.setColor(Color.WHITE); 
			break;
		case 1:
			this.paint.setColor(Color.BLACK);
			break;
		case 2:
			this.paint.setColor(Color.WHITE);
			break;
		default:
			// Should not happen
			this.paint.setColor(Color.WHITE);
			break;
		}

		this.paint.setStrokeWidth(1);
		for (int j = 0; j < 40; j++) {
			// Only ten rows are drawn: rows 3 to 15 in steps of two, then 19, 29 and 39, which are
			// 4 to 16, 20, 30 and 40 knots; each gets its own colour and a legend slot from 1 to
			// 10.
			if ((j == 3) || (j == 5) || (j == 7) || (j == 9)	|| (j == 11) || (j == 13) || (j == 15) || (j == 19) || (j == 29) || (j == 39) ) {
				switch(j) {
				case 3:
					this.paint.setColor(Color.rgb(255,0,0));
					legendRow = 1;
					break;
				case 5:
					this.paint.setColor(Color.rgb(255,179,128));
					legendRow = 2;
					break;
				case 7:
					this.paint.setColor(Color.rgb(255,255,0));
					legendRow = 3;
					break;
				case 9:
					this.paint.setColor(Color.rgb(0,255,0));
					legendRow = 4;
					break;
				case 11:
					this.paint.setColor(Color.rgb(0,0,255));
					legendRow = 5;
					break;
				case 13:
					this.paint.setColor(Color.rgb(255,0,255));
					legendRow = 6;
					break;
				case 15:
					this.paint.setColor(Color.rgb(153, 0, 255));
					legendRow = 7;
					break;
				case 19:
					this.paint.setColor(Color.rgb(0, 127,0));
					legendRow = 8;
					break;
				case 29:
					this.paint.setColor(Color.rgb(0,127,255));
					legendRow = 9;
					break;
				case 39:
					switch(this.displayColor) {
					case 0:
						this.paint.setColor(Color.rgb(255, 255, 255));
						break;
					case 1:
						this.paint.setColor(Color.rgb(0, 0, 0));
						break;
					case 2:
						// In theme 2 the 40-knot curve takes its colour from the app's
						// backgroundColor resource.
						this.paint.setColor(this.getResources().getColor(R.color.backgroundColor));
						break;
					default:
						// Should not happen
						this.paint.setColor(Color.rgb(255, 255, 255));
						break;			
					}
					legendRow = 10;
					break;
				}

				this.paint.setStrokeWidth(0);
				//Write the speed indicator on the right hand side of the widget.
				fontSize = (int) (screenHeight / 14);
				this.paint.setTextSize(fontSize);

				this.paint.setTypeface(Typeface.SERIF);
				this.paint.setStyle(Paint.Style.FILL_AND_STROKE);

				// The legend shows knots, which is the row index plus one.
				label = "" + (j + 1);
				// legendRow 1 to 10 places each legend entry one step further down within the
				// middle 80 percent of the height.
				canvas.drawText(label, (centerX + radius + 3),
						(float) (screenHeight * 0.1 + ((screenHeight * 0.8) / 20 * legendRow * 2)), this.paint);

				this.paint.setStrokeWidth(1);
				this.paint.setStyle(Paint.Style.STROKE);
				if (!this.showVMG) {
					// Each segment joins the points at angles i and i + 1; the screen angle is 90
					// - i, so 0 points up and angles run clockwise, and distance from the centre
					// is speed * radius / maximum, e.g. 6 knots with maximum 12 and radius 139
					// lands 69.5 px out.
					for (int i = 0; i < 359; i++) {
							canvas.drawLine(
													(float) (centerX + (Math.cos(Math.toRadians(90 - i))
															* polarValues[j][i] * radius / maximum)),
													(float) (centerY - (Math.sin(Math.toRadians(90 - i))
															* polarValues[j][i] * radius / maximum)),
													(float) (centerX + (Math.cos(Math.toRadians(90 - (i + 1)))
															* polarValues[j][(i + 1) % 360] * radius / maximum)),
													(float) (centerY - (Math.sin(Math.toRadians(90 - (i + 1)))
															* polarValues[j][(i + 1) % 360] * radius / maximum)),
													this.paint);
					} //End for i loop
				} //End if (!showVMG)
				else {
					// Reset for each curve so quadrant maxima from one wind speed do not carry
					// into the next.
					VMG1 = 0.0f; VMG2 = 0.0f; VMG3 = 0.0f; VMG4 = 0.0f;
					Angle1 = 0; Angle2 = 0; Angle3 = 0; Angle4 = 0;
					for (int i = 0; i < 359; i++) {
						// Absolute value keeps downwind VMG positive; 6 knots at 45 degrees gives
						// about 4.24.
						VMG = (float) Math.abs(polarValues[j][i]*Math.cos( -Math.toRadians(i)));
						nextVMG = (float) Math.abs(polarValues[j][(i + 1) % 360] * Math.cos( -Math.toRadians(i+1)));
							canvas.drawLine(
									(float) (centerX + (Math.cos(Math.toRadians(90 - i))
											* VMG * radius / maximum)),
									(float) (centerY - (Math.sin(Math.toRadians(90 - i))
											* VMG * radius / maximum)),
									(float) (centerX + (Math.cos(Math.toRadians(90 - (i + 1)))
											* nextVMG * radius / maximum)),
									(float) (centerY - (Math.sin(Math.toRadians(90 - (i + 1)))
											* nextVMG * radius / maximum)),
									this.paint);
							// Quadrants exclude the angles 0, 90, 180 and 270; strict > keeps the
							// first angle of a tie, and a quadrant with no positive VMG leaves its
							// angle at 0, so its line points straight up.
							if((i > 0) && (i < 90)) {
								if (VMG > VMG1) {
									VMG1 = VMG;
									Angle1 = i;
								}
							}
							if((i > 90) && (i < 180)) {
								if (VMG > VMG2) {
									VMG2 = VMG;
									Angle2 = i;
								}
							}
							if((i > 180) && (i < 270)) {
								if (VMG > VMG3) {
									VMG3 = VMG;
									Angle3 = i;
								}
							}
							if((i > 270) && (i < 360)) {
								if (VMG > VMG4) {
									VMG4 = VMG;
									Angle4 = i;
								}
							}
						}
					// One full-radius line from the centre toward each quadrant's best VMG angle,
					// drawn in the curve's colour.
					canvas.drawLine((float) (centerX + (Math.cos(Math.toRadians(90 - Angle1))
							* radius)),(float) (centerY - (Math.sin(Math.toRadians(90 - Angle1))
									* radius)),centerX,centerY,paint);
					canvas.drawLine((float) (centerX + (Math.cos(Math.toRadians(90 - Angle2))
							* radius)),(float) (centerY - (Math.sin(Math.toRadians(90 - Angle2))
									* radius)),centerX,centerY,paint);
					canvas.drawLine((float) (centerX + (Math.cos(Math.toRadians(90 - Angle3))
							* radius)),(float) (centerY - (Math.sin(Math.toRadians(90 - Angle3))
									* radius)),centerX,centerY,paint);
					canvas.drawLine((float) (centerX + (Math.cos(Math.toRadians(90 - Angle4))
							* radius)),(float) (centerY - (Math.sin(Math.toRadians(90 - Angle4))
									* radius)),centerX,centerY,paint);	
				} // End else
			} //End if ( (j == 3) || ...)
		}

		// Scale labels and the title use the colour left by the last curve (row 39), which is the
		// theme colour.
		this.paint.setStrokeWidth(0);
		fontSize = (int) (screenHeight / 14);
		this.paint.setTextSize(fontSize);

		this.paint.setTypeface(Typeface.SERIF);
		this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
		// Scale labels are only drawn when radius exceeds 100 px; label i is i steps of maximum /
		// numCirc, e.g. 3, 6, 9, 12 for a maximum of 12, placed left of the centre at circle i's
		// radius.
		if (radius > 100) {
			for (int i = 1; i <= numCirc; i++) {
				label = "" + (int)(maximum / numCirc) * i;
				canvas.drawText(label, (centerX - (radius / numCirc) * i), radius + 15, this.paint);
			}
		}
		
        // The title names the current mode, which touched toggles.
        if (!this.showVMG) {
        	label = "Polar";
        	canvas.drawText(label, 10, (screenHeight / 14 + 4), this.paint);
        }
        else {
        	label = "VMG";
        	canvas.drawText(label, 10, (screenHeight / 14 + 4), this.paint);
        }
        return;
    }
}
