/*
 * Draws a small course map: a wind arrow in the top-left corner, a track of latitude/longitude
 * points, a red dashed line from the track's first point to a target, a cyan dashed target line
 * and a dot on one chosen track point. Callers load data through setValues, setTarget,
 * setTargetLine and setManeuver, but only setWindDirection and setDisplayColor call invalidate, so
 * new data shows on the next redraw. onDraw scales all positions around the bounding box of the
 * track plus the single target. It then rotates them about the view centre by minus the wind
 * direction.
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

public class maneuverWidget extends View {
	
	/**
	 * paint is reused for the wind symbol, the track and the maneuver dot, with colour and style
	 * reset before each use; dashedPaint draws both dashed lines.
	 */
	private Paint paint, dashedPaint;
       
    /**
     * Degrees; onDraw rotates the whole course by the negated value.
     */
    int windDirection=0;
    /**
     * Index into latitudes/longitudes of the point marked with a dot; it has to be below count
     * whenever onDraw draws the course.
     */
    int maneuver;
    /**
     * Single target point; it seeds the bounding box and ends the red dashed line.
     */
    float targetLongitude=0;
    float targetLatitude=0;
    /**
     * Endpoints of the cyan target line; they are not in the bounding box, so they can land
     * outside the view.
     */
    float targetLongitude1=0;
    float targetLatitude1=0;
    float targetLongitude2=0;
    float targetLatitude2=0;
    /**
     * Copies made by setValues; onDraw skips the whole course while longitudes is still null.
     */
    float[] longitudes;
    float[] latitudes;
    int count;
  
    /**
     * 1 gives a white wind disc with a black outline and a black track; any other value gives the
     * inverse disc and a white track.
     */
    int colorScheme;
    
    public void setDisplayColor(int Color) {
    	colorScheme = Color;
    	invalidate();
    }
  
    /**
     * Resets only wind and target; the other fields keep their Java defaults.
     */
    private void init() {
    	windDirection = 0;
    	targetLongitude = 0;
    	targetLatitude = 0;
    }
    
    public maneuverWidget(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init();
            paint = new Paint();
            dashedPaint = new Paint();
    }
    
    public maneuverWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        paint = new Paint();
        dashedPaint = new Paint();
    }
    
    public maneuverWidget(Context context) {
        super(context);
        init();
        paint = new Paint();
        dashedPaint = new Paint();
    }
    
    /**
     * Copies the first n entries of each array, so later changes to the caller's arrays do not
     * reach the drawing; both inputs need at least n elements.
     */
    public void setValues(float[] sLatitudes, float[] sLongitudes, int n) {
    	int j;
    	latitudes = new float[n]; 
		longitudes = new float[n]; 	
    	for (j=0;j<n;j++) {
    		latitudes[j] = sLatitudes[j];
    		longitudes[j] = sLongitudes[j];
    	}
    	count = n;
    }
    
    /**
     * Like setValues and setManeuver, this does not call invalidate.
     */
    public void setTarget(float sLatitude, float sLongitude) {
    	targetLatitude = sLatitude;
    	targetLongitude = sLongitude;    	
    }
    
    public void setTargetLine(float sLatitude1, float sLongitude1, float sLatitude2, float sLongitude2) {
    	targetLatitude1 = sLatitude1;
    	targetLongitude1 = sLongitude1;    	
    	targetLatitude2 = sLatitude2;
    	targetLongitude2 = sLongitude2;    	
    }
    
    public void setManeuver(int man) {
    	maneuver = man;    	
    }

    public void setWindDirection(int windValue) {
    	windDirection = windValue;
      	invalidate();
    }
    
    /**
     * Standard 2D rotation of (x, y) about the centre by angle degrees; with screen y pointing
     * down a positive angle turns clockwise, e.g. centre (50,50), point (50,0) at 90 degrees gives
     * x = 50 - (-50)*1 = 100, y = 50, straight to the right.
     */
    private float rotateX(float centerX, float centerY, float x, float y, float angle)
    {
    	return (float) (centerX + (x-centerX)*Math.cos(Math.toRadians(angle)) - (y-centerY)*Math.sin(Math.toRadians(angle)));
    }

    private float rotateY(float centerX, float centerY, float x, float y, float angle)
    {
    	return (float) (centerY + (x-centerX)*Math.sin(Math.toRadians(angle)) + (y-centerY)*Math.cos(Math.toRadians(angle)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
  	
		// Fixed at 90 for the wind arrow, which therefore always points the same way; it is reused
		// further down as the course rotation.
		float deltaBearing = 90;
		int windSize = 15;
		
		if (deltaBearing < 0)
			deltaBearing += 360;
    	
        float height = getHeight();
        float width = getWidth() - 1;
    
		
		// The view centre sits in the top height-20 pixels; maxSize is the half-size of the square
		// drawing area, e.g. a 200x220 view gives centerX 99, centerY 100, maxSize 96.
		int centerX = ((int) width) / 2;
		int centerY = ((int) height - 20) / 2;
		int maxSize = centerX-3;
        
        if (centerY<maxSize) maxSize = centerY;
        
        int spacing = maxSize/5;
        
        if (spacing>25) spacing = 25;
        
        
        float minLatitude, maxLatitude, minLongitude, maxLongitude;

        float scaleX, scaleY;
        
        // Determine boundaries of course
        float scale;
        
        // Seeding the box with the target keeps the target inside the drawn area even when it lies
        // off the track.
        if (longitudes!=null) {
        
        	minLongitude = targetLongitude;
        	maxLongitude = minLongitude;
        	minLatitude = targetLatitude;
        	maxLatitude = minLatitude;
        	
            for (int i=0;i<count;i++)
            {
            	if (longitudes[i] > maxLongitude) maxLongitude = longitudes[i];
        		if (longitudes[i] < minLongitude) minLongitude = longitudes[i];
        		
        		if (latitudes[i] > maxLatitude) maxLatitude = latitudes[i];
        		if (latitudes[i] < minLatitude) minLatitude = latitudes[i];
            }
        
        }
        else {
        	
        	minLongitude = (float) 0.0;
        	maxLongitude = (float) 0.0;
        	minLatitude = (float) 0.0;
        	maxLatitude = (float) 0.0;
        	
        }
    	
        // Find center of course
        
        float centerLongitude, centerLatitude;
        // This geographic centre is mapped to the view centre (centerX, centerY).
        centerLongitude = minLongitude + (maxLongitude - minLongitude)/2;
        centerLatitude = minLatitude + (maxLatitude - minLatitude)/2;
        
        // Pixels per degree so that the span fills 2*maxSize pixels, e.g. a span of 0.01 degrees
        // with maxSize 96 gives 19200; a zero span falls back to maxSize to avoid dividing by
        // zero.
        if (maxLongitude != minLongitude)
        	scaleX = (maxSize*2)/(maxLongitude - minLongitude);
        else
        	scaleX = maxSize;
        scale = scaleX;
        
        if (maxLatitude != minLatitude)
        	scaleY = (maxSize*2)/(maxLatitude - minLatitude);
        else
        	scaleY = maxSize;
       
        // Small corrections to avoid a zero scale and then
        // distort x axis to get a square grid - but it is still 
        // only a approximation for moderate size grids ...
        
		if (scale > scaleY)
			scale = scaleY;
		
		// Takes the smaller axis scale so that both spans fit, and keeps it nonzero.
		if (scale == 0)
			scale = (float)0.000000000001;
			
		// A degree of longitude shrinks by cos(latitude), so x is scaled down to keep the grid
		// square, e.g. at latitude 56 the factor is about 0.559, turning 19200 into about 10735.
		scaleX = (float) (scale*Math.cos(Math.toRadians(centerLatitude)));
		scaleY = scale;
		
        // Draw wind circle
        
        paint.setAntiAlias(true);
        // Wind disc at (20,20): filled in one colour, then outlined in the opposite one.
        paint.setStrokeWidth((float)1.0);
        
        if (colorScheme ==1) paint.setColor(Color.rgb(255, 255, 255));
        else paint.setColor(Color.rgb(0, 0, 0));
       
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawCircle(20, 20, windSize, paint);
        
        if (colorScheme ==1) paint.setColor(Color.rgb(0, 0, 0));
        else paint.setColor(Color.rgb(255, 255, 255));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(20, 20, windSize, paint);
        
        paint.setColor(Color.rgb(0, 196, 0));
        paint.setStrokeWidth((float)2.0);
        
        // With deltaBearing 90 the shaft runs from (20,5) to (20,35) and both barbs below end at
        // (20,35), so the arrow points straight down.
        canvas.drawLine(20+((float)(Math.cos(Math.toRadians(180-deltaBearing))))*windSize,
        				20-((float)(Math.sin(Math.toRadians(180-deltaBearing))))*windSize,
        				20-((float)(Math.cos(Math.toRadians(180-deltaBearing))))*windSize,
        				20+((float)(Math.sin(Math.toRadians(180-deltaBearing))))*windSize, paint);

        canvas.drawLine(20-((float)(Math.cos(Math.toRadians(225-deltaBearing))))*windSize/2,
        		        20+((float)(Math.sin(Math.toRadians(225-deltaBearing))))*windSize/2,
        				20-((float)(Math.cos(Math.toRadians(180-deltaBearing))))*windSize,
        				20+((float)(Math.sin(Math.toRadians(180-deltaBearing))))*windSize, paint);

        canvas.drawLine(20-((float)(Math.cos(Math.toRadians(135-deltaBearing))))*windSize/2,
        		        20+((float)(Math.sin(Math.toRadians(135-deltaBearing))))*windSize/2,
        				20-((float)(Math.cos(Math.toRadians(180-deltaBearing))))*windSize,
        				20+((float)(Math.sin(Math.toRadians(180-deltaBearing))))*windSize, paint);

		// The course parts need setValues to have been called with at least one point.
		if (longitudes!=null && count > 0) {
        
			float boatX, boatY;
			float boatX1, boatY1;
			float new2X, new2Y;
			float newX, newY;
	        float newX1, newY1;
	
	        // Track colour; every scheme except 1 uses white.
	        switch(colorScheme)
	        {
	        case 0:
	        	paint.setColor(Color.rgb(255, 255, 255));
	        	break;
	        case 1:
	        	paint.setColor(Color.rgb(0, 0, 0));
	        	break;
	        default:
	        	paint.setColor(Color.rgb(255, 255, 255));	        	
	        }
			
	        paint.setStrokeWidth((float)2.0);
	
	        // Rotate course to make up be at the top
	        
	        deltaBearing = (float) -windDirection;
	                
	        // Create course path
	        
	        Path coursePath = new Path();
	        
	        // Longitude offset goes right; latitude is subtracted because screen y grows downward;
	        // then the point is rotated about the centre.
	        boatX = centerX+(longitudes[0]-centerLongitude)*scaleX;
	        boatY = centerY-(latitudes[0]-centerLatitude)*scaleY;
	        
	            newX = rotateX(centerX, centerY, boatX, boatY, deltaBearing);
	            newY = rotateY(centerX, centerY, boatX, boatY, deltaBearing);
	            coursePath.moveTo(newX, newY);

	        
	        for (int i = 1;i < count;i++)
	        {
	            
	            boatX = centerX+(longitudes[i]-centerLongitude)*scaleX;
	            boatY = centerY-(latitudes[i]-centerLatitude)*scaleY;
	            newX = rotateX(centerX, centerY, boatX, boatY, deltaBearing);
	            newY = rotateY(centerX, centerY, boatX, boatY, deltaBearing);
	            
	            coursePath.lineTo(newX, newY);
	        
	        }

	        canvas.drawPath(coursePath, paint);
	        
	        // Draw line from start of course to target
	        
	        DashPathEffect dashPath = new DashPathEffect(new float[] {2,2,2,5}, 1);
	        // Dash intervals 2 on, 2 off, 2 on, 5 off, starting 1 pixel into the pattern.
	        dashedPaint.setPathEffect(dashPath);
	        dashedPaint.setStrokeWidth((float)2.0);
	        dashedPaint.setAntiAlias(true);
	        dashedPaint.setColor(Color.rgb(200, 0, 0));
	
	        // Recomputes the track's first point as the start of the red line to the target.
	        boatX1 = centerX+(longitudes[0]-centerLongitude)*scaleX;
	        boatY1 = centerY-(latitudes[0]-centerLatitude)*scaleY;
	        newX1 = rotateX(centerX, centerY, boatX1, boatY1, deltaBearing);
	        newY1 = rotateY(centerX, centerY, boatX1, boatY1, deltaBearing);
	        
	        boatX1 = centerX+(targetLongitude-centerLongitude)*scaleX;
	        boatY1 = centerY-(targetLatitude-centerLatitude)*scaleY;        
	        
	        new2X = rotateX(centerX, centerY, boatX1, boatY1, deltaBearing);
	        new2Y = rotateY(centerX, centerY, boatX1, boatY1, deltaBearing);
	        canvas.drawLine(newX1, newY1, new2X, new2Y, dashedPaint);
	        
	        // Draw target line
	        
	        dashedPaint.setColor(Color.rgb(0, 255, 255));
	        
	        // Both target-line endpoints go through the same scaling and rotation as the track.
	        boatX1 = centerX+(targetLongitude1-centerLongitude)*scaleX;
	        boatY1 = centerY-(targetLatitude1-centerLatitude)*scaleY;
	        newX1 = rotateX(centerX, centerY, boatX1, boatY1, deltaBearing);
	        newY1 = rotateY(centerX, centerY, boatX1, boatY1, deltaBearing);
	        
	        boatX1 = centerX+(targetLongitude2-centerLongitude)*scaleX;
	        boatY1 = centerY-(targetLatitude2-centerLatitude)*scaleY;
	        new2X = rotateX(centerX, centerY, boatX1, boatY1, deltaBearing);
	        new2Y = rotateY(centerX, centerY, boatX1, boatY1, deltaBearing);
	        canvas.drawLine(newX1, newY1, new2X, new2Y, dashedPaint);
	
	        // Mark maneuver position
	
	        paint.setColor(Color.rgb(0, 255, 255));
	        
	        // Dot of radius 3 at the maneuver point.
	        boatX1 = centerX+(longitudes[maneuver]-centerLongitude)*scaleX;
	        boatY1 = centerY-(latitudes[maneuver]-centerLatitude)*scaleY;
	        newX1 = rotateX(centerX, centerY, boatX1, boatY1, deltaBearing);
	        newY1 = rotateY(centerX, centerY, boatX1, boatY1, deltaBearing);
	       
        	canvas.drawCircle(newX1, newY1, (float)3.0, paint);

     	}
    }
			
}
