/*
 * Draws a start-line diagram as an Android View: two buoys joined by a dashed line, the boat as a
 * small wedge, a wind arrow in a compass at the top left, and optionally the area the boat can
 * reach before the countdown ends. Setters store values and most call invalidate, while onDraw
 * redoes all geometry on each pass. The diagram is rotated so the line's bearing points to the
 * right, and metres are scaled to pixels so the buoys and boat fit. setValues stores a 20x360
 * speed table and setWindDirection picks two of its rows and a blend fraction. Both call
 * calcPolarValues, so either order leaves polarValues matching the latest wind speed.
 */
package dk.quavania.aRegatta;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class startWidget extends View {
	int windDirection = 0;
	/**
	 * Starts at -1 until setLineDistanceBearing supplies a bearing; onDraw subtracts it from wind
	 * direction, boat bearing and heading to turn them into the line's frame.
	 */
	float bearing = -1;
	float distance = 0;
	int heading = 0;
	int displayColor;
	float tackAngle = 0;
	float jibeAngle = 0;
	boolean isNavigating = false;
    float leftdist = 0;
    float rightdist = 0;
    boolean isCountingDown;
    boolean showStartPolarOverlay;
	private Paint paint;
	private Paint dashedPaint;
    float boatBearing = 0;
    float boatDistance = 0;
    float boatHeading = 0;
    int windSpeedLow, windSpeedHigh; // these are the numbers in polarValuesAll[] that the current windspeed calls for
    float windSpeedReminder; // this is the amount interpolated between windSpeedLow and windSpeedHigh
    float[][] polarValuesAll; // this is the 20x360 boat speeds in knots for each wind speed for each bearing
    float[] polarValues; // this is the 360 values for the current windspeed
    /**
     * Radius in pixels of the wind compass; onDraw also reserves windSize*4 of width and
     * windSize*2 of height as margin around the diagram.
     */
    int windSize = 15;
    /**
     * onDraw turns this into hours to size the reach area, and a value of zero or below turns that
     * area off.
     */
    int secondsRemaining;

	public startWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	    paint = new Paint();
	    dashedPaint = new Paint();
	}

	public startWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	    paint = new Paint();
        dashedPaint = new Paint();
	}

	public startWidget(Context context) {
		super(context);
		init();
	    paint = new Paint();
        dashedPaint = new Paint();
	}

	/**
	 * Points the wind blend at row 0 with no fraction and allocates zeroed tables, so
	 * calcPolarValues and onDraw can run before any setValues call.
	 */
	private void init() {
		windDirection=0;
        windSpeedLow = 0;
        windSpeedHigh = 0;
        windSpeedReminder = 0;
        isCountingDown = false;
        showStartPolarOverlay = false;
        
        polarValuesAll = new float[20][360];
        polarValues = new float[360];
        for(int i=0;i<360;i++){
        	polarValues[i] = 0;
        }
    }

    /**
     * Does not call invalidate, so the change shows on the next redraw that something else
     * triggers.
     */
    public void setShowStartPolarOverlay(boolean show) {
    	this.showStartPolarOverlay = show;
    }
    
	/**
	 * onDraw tests this against 1 for the compass and overlay colours but against 0 for the boat,
	 * so a value other than 0 or 1 gives a dark compass with a black boat.
	 */
	public void setDisplayColor(int Color) { // if Color == 0 -- white lines on black background, else black lines on white background
		displayColor = Color;
	}
	
	public void setLaylineDistance(float left, float right) { // store the left and right layline distances
		leftdist = left;
		rightdist = right;
	}

	public void setLineDistanceBearing(float distanceValue, float bearingValue) { // set the length and bearing of the start line
		bearing = bearingValue; // bearing (in degree) along the start line
		distance = distanceValue;
		invalidate();
	}

	/**
	 * Speeds below 1 are raised to 1, so the lowest row is used for calm wind.
	 */
	public void setWindDirection(int windValue, float windSpeed) { // set the number of degrees relative to north that the wind is coming from
		windDirection = windValue;
        
		if(windSpeed < 1){
			windSpeed = 1;
		}
		
		// Above 20 the last row is used alone, with no blending.
		if(windSpeed > 20){
			windSpeedHigh = 19;
			windSpeedLow = 19;
			windSpeedReminder = 0;
	
		}else{
			// Row j holds speed j+1; for 7.5 this gives low 6, high 7 and reminder 0.5.
			windSpeedLow = (int) (windSpeed - 1);
			windSpeedHigh = (int) windSpeed;
			windSpeedReminder = windSpeed - (int) (windSpeed);
		}
		calcPolarValues();
		invalidate();
	}

	public void setTimeRemaining(int seconds) {
		secondsRemaining = seconds;
		invalidate();
	}

    public void setIsCountingDown(boolean countingDown) {
        isCountingDown = countingDown;
        invalidate();
    }
	
	public void setWindSize(int sizeValue) { // set the size of the wind compass
		windSize = sizeValue;
		invalidate();
	}
	
    /**
     * Value must have at least 20 rows of 360 entries; the factor converts m/s to knots.
     */
    public void setValues(float[][] Value) { // 20x360 boat speeds in m/s for each wind speed for each bearing, stored in knots
            for (int j = 0; j < 20; j++) {
                    for (int i = 0; i < 360; i++) {
                            polarValuesAll[j][i] = Value[j][i] * (float) 1.943844;
                    }
            }
            calcPolarValues();
            invalidate();
    }
    
    /**
     * Blends the two chosen rows linearly for each degree, so the overlay tracks fractional wind
     * speeds.
     */
    public void calcPolarValues() {
        for (int i = 0; i <360 ; i++) {
            // When reminder is 0 only the low row is read, so windSpeedHigh may be 20 (wind speed
            // exactly 20) without indexing past row 19.
            if(windSpeedReminder == 0){polarValues[i] = polarValuesAll[windSpeedLow][i];}
            else{polarValues[i] = (polarValuesAll[windSpeedLow][i] + windSpeedReminder * (polarValuesAll[windSpeedHigh][i] - polarValuesAll[windSpeedLow][i]));}
        }

    }

	public void setBoatDistanceBearing(float distanceValue, float bearingValue, float headingValue) { // set the boats distance and bearing (in degree) from start
		boatBearing = bearingValue;
		boatDistance = distanceValue;
		boatHeading = headingValue;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas c) {
		// Only one 360 is added, so this assumes both inputs already lie within one turn.
		float windAngle = windDirection - bearing;
		if(windAngle<0){windAngle+=360;}
		
		float h = getHeight();
		float w = (getWidth() - 1);

		int centerX = (int)(w/2);
		int halfHeight = (int)((h - 5 - windSize) / 2);
		
		// Example: a 400x300 view with windSize 15 gives centerX 199, halfHeight 140,
		// startPointSize 140 and boatPointSize 56.
		int startPointSize = centerX-5-windSize > halfHeight ? halfHeight : centerX-5-windSize;
		int boatPointSize = startPointSize * 2 / 5;
		if(boatPointSize<12){boatPointSize=12;}
		
		// The boat is later placed boatAngle degrees counterclockwise from the line direction,
		// measured from the second buoy.
		float boatAngle = bearing - boatBearing;
		if(boatAngle<0){boatAngle+=360;}
		
		int buoy1X,buoy2X,lineY;

		// spanAlongLine is the horizontal span in metres that must fit: the line length plus the boat's
		// projection along it, or the boat's distance behind the first buoy if that is larger.
		float spanAlongLine = distance + (float)Math.cos(Math.toRadians(boatAngle)) * boatDistance;
		if(distance > spanAlongLine){
			spanAlongLine = distance;
			if(-Math.cos(Math.toRadians(boatAngle)) * boatDistance > spanAlongLine){
				spanAlongLine = (float) -Math.cos(Math.toRadians(boatAngle)) * boatDistance;
			}
		}

		float distanceFromLine;
		// distanceFromLine is the boat's perpendicular distance from the line, always taken as positive.
		if(boatAngle > 180){
			distanceFromLine = (float)-Math.sin(Math.toRadians(boatAngle)) * boatDistance;
		}else{
			distanceFromLine = (float)Math.sin(Math.toRadians(boatAngle)) * boatDistance;
		}
		
		// These floors avoid division by zero; a tiny perpendicular distance makes heightRatio
		// huge, so the width ratio then sets the scale.
		if(spanAlongLine <= 0){spanAlongLine = .000001f;}
		if(distanceFromLine <= 0){distanceFromLine = .000001f;}
		
		// Both ratios are pixels per metre after the compass margins.
		float widthRatio = (w-10-windSize*4) / spanAlongLine;
		float heightRatio = (h-10-windSize*2) / distanceFromLine;
		float lengthRatio;
		if(widthRatio == 0){widthRatio = .000000000001f;}
		// Taking the smaller ratio makes both the span and the perpendicular gap fit.
		lengthRatio = (heightRatio < widthRatio) ? heightRatio : widthRatio;

		// Line and boat straddle the vertical middle: with halfHeight 100, windSize 15, gap 40 m
		// and ratio 2, lineY is 155 and boatY is 75.
		if(boatAngle < 180){
			lineY = (int) (windSize + halfHeight + (distanceFromLine / 2) * lengthRatio);

		}else{
			lineY = (int) (windSize + halfHeight - (distanceFromLine / 2) * lengthRatio);
		}
		
		// With the boat ahead along the line, buoy 1 sits at the left edge of the centred span;
		// otherwise buoy 2 sits at the right edge.
		if((boatAngle > 270) || (boatAngle < 90))
		{
			buoy1X = (int) (centerX - (spanAlongLine / 2) * lengthRatio);
			buoy2X = (int) (buoy1X + distance * lengthRatio);
		}else{
			buoy2X = (int) (centerX + (spanAlongLine / 2) * lengthRatio);
			buoy1X = (int) (buoy2X - distance * lengthRatio);
		}

		// boat position relative to the second buoy
		int boatX = (int) (buoy2X + Math.cos(Math.toRadians(boatAngle)) * boatDistance * lengthRatio);
		// Subtracting the sine because screen y grows downward.
		int boatY = (int) (lineY - Math.sin(Math.toRadians(boatAngle)) * boatDistance * lengthRatio);
		
		
		if(showStartPolarOverlay){ // if we want to show the start polar overlay

			paint.setAntiAlias(true);
			paint.setStrokeWidth(1);
			if (displayColor == 1) {
				paint.setColor(Color.parseColor("#600000ff"));
			} else {
				paint.setColor(Color.parseColor("#607f7fff"));
			}
			
	        paint.setStyle(Paint.Style.FILL_AND_STROKE);
			c.drawCircle(5+windSize, 5+windSize, windSize, paint);
			
			
			Path myBoatPolarPath = new Path();
			int firstX = 0;
			int firstY = 0;
            // The reach area is drawn only while counting down with time left.
            if(secondsRemaining>0 && isCountingDown){
            	float timeLeftFactor = secondsRemaining/3600f; // number of hours left
            	
            	for(int i=0;i<360;i+=1){
                	// Radius is knots x 1852 m x hours x pixels per metre: 6 knots with 60 s left
                	// gives 185.2 m, or 370 px at ratio 2. Index 180 lies where the wind arrow tip
                	// points, index 0 opposite, and indices run clockwise on screen.
                	int polarX = (int) (boatX + Math.cos(Math.toRadians(180-windAngle-i)) * (polarValues[i] ) * lengthRatio*1852*timeLeftFactor );
                	int polarY = (int) (boatY - Math.sin(Math.toRadians(180-windAngle-i)) * (polarValues[i] ) * lengthRatio*1852*timeLeftFactor );

            		if(i == 0 ){
            			firstX = polarX;
            			firstY = polarY;
                		myBoatPolarPath.moveTo(polarX, polarY);
            		}else{

                    	myBoatPolarPath.lineTo(polarX,polarY);
            		}
    			}
            	// Joining back to the first point closes the loop before filling and outlining.
            	myBoatPolarPath.lineTo(firstX, firstY);
            	myBoatPolarPath.close();
    			c.drawPath(myBoatPolarPath, paint);
    			
    			//outline
    			paint.setColor(Color.rgb(128, 128, 128));
    	        paint.setStyle(Paint.Style.STROKE);
    	        c.drawPath(myBoatPolarPath, paint);
            	
            }
            
            		

		}

		
		
        paint.setAntiAlias(true);
		paint.setStrokeWidth(1);
		if (displayColor == 1) {
			paint.setColor(Color.rgb(255, 255, 255));
		} else {
			paint.setColor(Color.rgb(0, 0, 0));
		}
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
		// Compass fill and outline swap between black and white with displayColor.
		c.drawCircle(5+windSize, 5+windSize, windSize, paint);

		if (displayColor == 1) {
			paint.setColor(Color.rgb(0, 0, 0));
		} else {
			paint.setColor(Color.rgb(255, 255, 255));
		}
        paint.setStyle(Paint.Style.STROKE);
		c.drawCircle(5+windSize, 5+windSize, windSize, paint);

		paint.setColor(Color.rgb(0, 196, 0));
		paint.setStrokeWidth(2);
		// Green diameter through the compass; its tip end points windAngle degrees clockwise from
		// the line direction, the side the wind comes from.
		c.drawLine(windSize+5 + (float)Math.cos(Math.toRadians(180-windAngle)) * windSize, 5+windSize - (float)Math.sin(Math.toRadians(180-windAngle)) * windSize, windSize+5 - (float)Math.cos(Math.toRadians(180-windAngle)) * windSize, 5+windSize + (float)Math.sin(Math.toRadians(180-windAngle)) * windSize, paint);
		// The two head strokes start at half-radius points 45 degrees either side and meet at the
		// tip.
		c.drawLine(windSize+5 - (float)Math.cos(Math.toRadians(225-windAngle)) * windSize/2, 5+windSize + (float)Math.sin(Math.toRadians(225-windAngle)) * windSize/2, windSize + 5 - (float)Math.cos(Math.toRadians(180-windAngle)) * windSize, 5+windSize + (float)Math.sin(Math.toRadians(180-windAngle)) * windSize, paint);
		c.drawLine(windSize+5 - (float)Math.cos(Math.toRadians(135-windAngle)) * windSize/2, 5+windSize + (float)Math.sin(Math.toRadians(135-windAngle)) * windSize/2, windSize + 5 - (float)Math.cos(Math.toRadians(180-windAngle)) * windSize, 5+windSize + (float)Math.sin(Math.toRadians(180-windAngle)) * windSize, paint);
		

			float maxTackAngle = 0;

		paint.setColor(Color.rgb(128, 128, 128));
		float bouyPointSize = 4;
		// Buoys are grey dots of radius 4 at the line's ends.
		c.drawCircle(buoy1X, lineY, bouyPointSize, paint);
		c.drawCircle(buoy2X, lineY, bouyPointSize, paint);




		switch(displayColor){
		case 0:
			paint.setColor(Color.rgb(255, 255, 255));
			break;
		case 1:
			paint.setColor(Color.rgb(0, 0, 0));
			break;
		default:
			paint.setColor(Color.rgb(255, 255, 255));
		}
		paint.setStrokeWidth(1);

		float adjustedBoatRotation = (boatHeading - bearing);
		// Repeated adding handles headings more than one turn below the line bearing.
		while(adjustedBoatRotation<0){adjustedBoatRotation += 360;}
		
		
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
		if (displayColor == 0) {
			paint.setColor(Color.WHITE);
		} else {
			paint.setColor(Color.BLACK);
		}
		Path myPath = new Path();
        // Wedge with its point on the boat position and a 30-degree base boatPointSize pixels away
        // along the heading.
        myPath.moveTo(boatX, boatY);
        myPath.lineTo((float)(boatX + Math.cos(Math.toRadians(adjustedBoatRotation+15)) * boatPointSize), (float)(boatY + Math.sin(Math.toRadians(adjustedBoatRotation+15)) * boatPointSize));
        myPath.lineTo((float)(boatX + Math.cos(Math.toRadians(adjustedBoatRotation-15)) * boatPointSize), (float)(boatY + Math.sin(Math.toRadians(adjustedBoatRotation-15)) * boatPointSize));
        myPath.close();
		c.drawPath(myPath, paint);
			

		//outline
		paint.setColor(Color.rgb(128, 128, 128));
        paint.setStyle(Paint.Style.STROKE);
        c.drawPath(myPath, paint);
        

		// Pattern of 2 px on, 2 off, 2 on, 5 off, starting 1 px into the pattern.
		float[] array = { 2,2,2,5 };
		// Dashed grey line between the two buoys marks the start line; it uses dashedPaint so
		// the dash effect does not carry over to other shapes.
		DashPathEffect d = new DashPathEffect(array, 1);
        
		
		dashedPaint.setPathEffect(d);
		dashedPaint.setStrokeWidth(2);
		dashedPaint.setAntiAlias(true);
		dashedPaint.setColor(Color.rgb(128, 128, 128));		
		c.drawLine(buoy1X, lineY, buoy2X, lineY, dashedPaint);
	}
}
