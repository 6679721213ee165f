/*
 * Draws a round wind dial: a compass rose and north needle turned by the boat heading, two
 * translucent sectors for the true and apparent wind angle measured from the top, and a fixed boat
 * outline. Each setter stores its value and calls invalidate, so the next onDraw picks it up; the
 * wind setters map -1 to 0 and fold other values with windTrim. onDraw paints in layers, face,
 * rose, needle, letters, sectors and boat, so later layers cover earlier ones. At each layer
 * displayColor chooses between the default and the Black color resources.
 */
package dk.quavania.aRegatta;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class windInstrumentWidget extends View {

	private float[] polarValues;
	/**
	 * 1 selects the Black color resources; 0, 2 and any other value use the default set.
	 */
	private int displayColor = 0;
	private Paint paint;
	
	/**
	 * Degrees after windTrim; onDraw sweeps the two direction arcs by these values and turns the
	 * rose by boatDirection.
	 */
	int trueWindDirection;
	int aparentWindDirection;
	int trueWindSpeed;
	int aparentWindSpeed;
	int boatDirection;

	public windInstrumentWidget(Context context) {
		super(context);
		init();
		paint = new Paint();
	}

	public windInstrumentWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		paint = new Paint();
	}

	public windInstrumentWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		paint = new Paint();
	}

	public void setDisplayColor(int DisplayColor) {
		displayColor = DisplayColor;
	}
	
	/**
	 * Folds by whole turns into -180..180; e.g. 190 gives -170, -200 gives 160, 540 gives 180.
	 * Both -180 and 180 stay as they are.
	 */
	private int windTrim(int value) {
		int retValue = value;
		while (retValue < -180) {
			retValue = retValue + 360;
		}
		while (retValue > 180) {
			retValue = retValue - 360;
		}
		return retValue;
	}

	/**
	 * A value of -1 is stored as 0, which draws an empty sector.
	 */
	public void setTrueWindDirection(int value) {
		if (value == -1.0) {
			trueWindDirection = 0;
		} else {
			trueWindDirection = windTrim(value);
		}
		invalidate();
	}
	public void setAparentWindDirection(int value) {
		if (value == -1) {
			aparentWindDirection = 0;
		} else {
			aparentWindDirection = windTrim(value);
		}
		invalidate();
	}
	public void setTrueWindSpeed(int value) {
		if (value == -1) {
			trueWindSpeed = 0;
		} else {
			trueWindSpeed = windTrim(value);
		}
		invalidate();
	}
	
	public void setAparentWindSpeed(int value) {
		if (value == -1) {
			aparentWindSpeed = 0;
		} else {
			aparentWindSpeed = windTrim(value);
		}
		invalidate();
	}
	
	/**
	 * Stored unfolded; the sine and cosine in onDraw accept any angle.
	 */
	public void setBoatDirection(int value) {
		boatDirection = value;
		invalidate();
	}

	private void init() {
		polarValues = new float[360];
		int i;

		for (i = 0; i < 360; i++) {
			polarValues[i] = 0;
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		float height = getHeight();
		float width = getWidth()-1;

		// Text is a sixteenth of the height. The radius maxSize is capped both by half the width
		// and by centerY, each less one and a half text sizes, leaving room at the rim.
		int textSize = (int) (height/16);
		int maxSize;
		int centerY;
		int centerX;
		
		
		centerX = (int) width/2;
		centerY = (int )(height - textSize)/2;
		maxSize = centerX - (textSize*3)/2;
		float pi = (float) Math.PI;
		
		if ((centerY - (textSize*3)/2) < maxSize) {
			maxSize = centerY - (textSize*3)/2;
		}
		
		int i;

		paint.setAntiAlias(true);

		paint.setStrokeWidth(1);
		// Fill color for the dial face.
		switch (displayColor) {
		case 0:
			paint.setColor(getResources().getColor(R.color.backgroundColor)); 			
			break;
		case 1:
			paint.setColor(getResources().getColor(R.color.backgroundColorBlack));
			break;
		case 2:
			paint.setColor(getResources().getColor(R.color.backgroundColor));
			break;
		default:
			paint.setColor(getResources().getColor(R.color.backgroundColor));
		}
		
		paint.setStyle(Paint.Style.FILL);
		
		canvas.drawCircle(centerX, centerY, maxSize, paint);

		switch (displayColor) {
		case 0:
			paint.setColor(getResources().getColor(R.color.nmeaColor)); 			
			break;
		case 1:
			paint.setColor(getResources().getColor(R.color.nmeaColorBlack));
			break;
		case 2:
			paint.setColor(getResources().getColor(R.color.nmeaColor));
			break;
		default:
			paint.setColor(getResources().getColor(R.color.nmeaColor));
		}
		paint.setStyle(Paint.Style.STROKE);
		
		canvas.drawCircle(centerX, centerY, maxSize, paint);
		// Dials with a radius over 100 px get two-pixel lines.
		if (maxSize > 100) {
			paint.setStrokeWidth(2);
		} else {
			paint.setStrokeWidth(1);
		}
		// Four diameters 45° apart reach 2 px past the rim; they stay fixed while the rose turns.
		canvas.drawLine((float) (centerX + Math.cos(pi / 2) * (maxSize+2)), (float) (centerY + Math.sin(pi / 2) * (maxSize+2)), (float) (centerX + Math.cos(-pi / 2)* (maxSize+2)), (float) (centerY + Math.sin(-pi / 2) * (maxSize+2)), paint);
		canvas.drawLine((float) (centerX + Math.cos(0) * (maxSize+2)), (float) (centerY + Math.sin(0) * (maxSize+2)), (float) (centerX + Math.cos(pi) * (maxSize+2)), (float) (centerY + Math.sin(pi) * (maxSize+2)), paint);
		canvas.drawLine((float) (centerX + Math.cos(3 * pi / 4) * (maxSize+2)), (float) (centerY + Math.sin(3 * pi / 4) * (maxSize+2)), (float) (centerX + Math.cos(-pi /4) * (maxSize+2)), (float) (centerY + Math.sin(-pi /4)* (maxSize+2)), paint);
		canvas.drawLine((float) (centerX + Math.cos(-3 * pi / 4) * (maxSize+2)), (float) (centerY + Math.sin(-3 * pi / 4) * (maxSize+2)), (float) (centerX + Math.cos(pi /4)* (maxSize+2)), (float) (centerY + Math.sin(pi /4) * (maxSize+2)), paint);
		
		// 72 ticks, one every 5°, from nine tenths of the radius to the rim; maxSize/10*9 is
		// integer math, so a radius of 155 starts them at 135.
		for (i = 0; i < 360; i+=5) {
			canvas.drawLine((float) (centerX + Math.cos(i/180.0f*pi) * ((maxSize/10)*9)), (float) (centerY + Math.sin(i/180.0f*pi) * ((maxSize/10)*9)), (float) (centerX + Math.cos(i/180.0f*pi)* maxSize), (float) (centerY + Math.sin(i/180.0f*pi) * maxSize), paint);
		}

		// -90 offsets the heading so that a boat direction of 0 points the north marker up.
		int north = boatDirection - 90;

		switch (displayColor) {
		case 0:
			paint.setColor(getResources().getColor(R.color.nmeaColor)); 			
			break;
		case 1:
			paint.setColor(getResources().getColor(R.color.nmeaColorBlack));
			break;
		case 2:
			paint.setColor(getResources().getColor(R.color.nmeaColor));
			break;
		default:
			paint.setColor(getResources().getColor(R.color.nmeaColor));
		}

		// Needle tip on the rim at 180-north degrees, flanked by points ±2° at 90% radius and
		// closed through the centre. In canvas angles with y down, heading 0 gives 270°, straight
		// up, and heading 90 gives 180°, to the left. It is filled in the rim color and outlined
		// in the header color.
		Path path = new Path();
		path.moveTo((float) (centerX+Math.cos((180-north-2)/180.0*pi)*(maxSize*0.9)), (float) (centerY+Math.sin((180-north -2)/180.0*pi)* (maxSize*0.9)));
		path.lineTo((float) ( centerX+Math.cos((180-north)/180.0*pi)* (maxSize)), (float) ( centerY+Math.sin((180-north)/180.0*pi)* (maxSize)));
		path.lineTo((float) (centerX+Math.cos((180-north+2)/180.0*pi)* (maxSize*0.9)), (float) (centerY+Math.sin((180-north +2)/180.0*pi)* (maxSize*0.9)));
		path.lineTo(centerX,centerY);
		path.lineTo((float) (centerX+Math.cos((180-north-2)/180.0*pi)*(maxSize*0.9)), (float) (centerY+Math.sin((180-north -2)/180.0*pi)* (maxSize*0.9)));
		path.close();

		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawPath(path, paint);

		switch (displayColor) {
		case 0:
			paint.setColor(getResources().getColor(R.color.headerColor)); 			
			break;
		case 1:
			paint.setColor(getResources().getColor(R.color.headerColorBlack));
			break;
		case 2:
			paint.setColor(getResources().getColor(R.color.headerColor));
			break;
		default:
			paint.setColor(getResources().getColor(R.color.headerColor));
		}
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, paint);


		paint.setStrokeWidth(0);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.SERIF);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		String text;
		int posX;
		int posY;

		// Each letter sits 1.5° from its cardinal angle, before it for N and W and past it for E
		// and S, with its own inset from the rim; drawText puts the text's left baseline at that
		// point.
		text = "N";
		posX = (int) (centerX + Math.cos((178.5-north)/180.0*pi)*(maxSize-40));
		posY = (int) (centerY + Math.sin((178.5-north)/180.0*pi)*(maxSize-40));
		canvas.drawText(text, posX, posY, paint);
		text = "S";
		posX = (int) (centerX + Math.cos((1.5-north)/180.0*pi)*(maxSize-20));
		posY = (int) (centerY + Math.sin((1.5-north)/180.0*pi)*(maxSize-20));
		canvas.drawText(text, posX, posY, paint);
		text = "E";
		posX = (int) (centerX + Math.cos((271.5-north)/180.0*pi)*(maxSize-45));
		posY = (int) (centerY + Math.sin((271.5-north)/180.0*pi)*(maxSize-45));
		canvas.drawText(text, posX, posY, paint);
		text = "W";
		posX = (int) (centerX + Math.cos((88.5-north)/180.0*pi)*(maxSize-20));
		posY = (int) (centerY + Math.sin((88.5-north)/180.0*pi)*(maxSize-20));
		canvas.drawText(text, posX, posY, paint);
		

		paint.setColor(Color.parseColor("#60ff0000"));
		// One color is used when the true wind angle is strictly between 0 and 180 and the other
		// otherwise, including 0; the apparent-wind sector reuses it.
		if ((trueWindDirection > 0) && (trueWindDirection < 180)) {
			paint.setColor(Color.parseColor("#6000ff00"));
		} else {
			paint.setColor(Color.parseColor("#60ff0000"));
		}

		// A wedge from the centre along an arc at 85% radius, starting at -90 (the top) and
		// sweeping trueWindDirection degrees. Positive angles sweep clockwise and negative ones
		// counterclockwise; e.g. 45 fills from the top to the upper right.
		Path myPath = new Path();
		myPath.moveTo(centerX,centerY);
    	RectF oval = new RectF();
		oval.set((float) (centerX-maxSize*0.85), (float) (centerY-maxSize*0.85), (float) (centerX+maxSize*0.85), (float) (centerY+maxSize*0.85));
        myPath.addArc(oval, -90, trueWindDirection);
        myPath.lineTo(centerX,centerY);
		myPath.close();
		
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawPath(myPath, paint);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(myPath, paint);

		// The apparent-wind wedge uses 80% radius and is drawn after the true one, so where they
		// overlap the translucent fills add up.
		Path myPath2 = new Path();
		myPath2.moveTo(centerX,centerY);
    	RectF oval2 = new RectF();
		oval2.set((float) (centerX-maxSize*0.8), (float) (centerY-maxSize*0.8), (float) (centerX+maxSize*0.8), (float) (centerY+maxSize*0.8));
        myPath2.addArc(oval2, -90, aparentWindDirection);
        myPath2.lineTo(centerX,centerY);
		myPath2.close();
		
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawPath(myPath2, paint);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(myPath2, paint);

		switch (displayColor) {
		case 0:
			paint.setColor(getResources().getColor(R.color.backgroundColor)); 			
			break;
		case 1:
			paint.setColor(getResources().getColor(R.color.backgroundColorBlack));
			break;
		case 2:
			paint.setColor(getResources().getColor(R.color.backgroundColor));
			break;
		default:
			paint.setColor(getResources().getColor(R.color.backgroundColor));
		}
		
		// The hull is two 81° arcs on circles of radius five sixths of maxSize, centred half a
		// radius left and right of the centre and a tenth below it. They meet a bow point 0.58
		// radius above the centre. It is filled in the face color, covering the sectors, then
		// outlined in the header color, and it never turns with the heading.
		Path BoatPath = new Path();
		BoatPath.moveTo(centerX, (float) (centerY-maxSize*0.58));
    	RectF oval3 = new RectF();
		oval3.set(centerX-maxSize/2 - ((maxSize/6)*5), maxSize/10 + centerY - ((maxSize/6)*5), centerX-maxSize/2+((maxSize/6)*5), maxSize/10 + centerY+((maxSize/6)*5));
        BoatPath.arcTo(oval3, -45, 81);
    	RectF oval4 = new RectF();
		oval4.set(maxSize/2+centerX - ((maxSize/6)*5), maxSize/10 + centerY - ((maxSize/6)*5), maxSize/2+centerX+((maxSize/6)*5), maxSize/10 + centerY+((maxSize/6)*5));
        BoatPath.arcTo(oval4, 144, 81);
        BoatPath.lineTo(centerX,(float) (centerY-maxSize*0.58));
        BoatPath.close();
		
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawPath(BoatPath, paint);

		switch (displayColor) {
		case 0:
			paint.setColor(getResources().getColor(R.color.headerColor)); 			
			break;
		case 1:
			paint.setColor(getResources().getColor(R.color.headerColorBlack));
			break;
		case 2:
			paint.setColor(getResources().getColor(R.color.headerColor));
			break;
		default:
			paint.setColor(getResources().getColor(R.color.headerColor));
		}

		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(BoatPath, paint);

	}

}
