/*
 * Draws a layline diagram: a green wind-arrow glyph at the top, and while navigating a target
 * mark, a boat triangle and red dashed laylines. The boat sits on a circle around the target,
 * placed by its bearing relative to the wind. The laylines spread half the tack angle (upwind) or
 * half the jibe angle (downwind) to each side. The wind, tack, and bearing setters call
 * invalidate. setDisplayColor and setDeviation do not, so their effect appears on the next redraw.
 * A bearing of -1 means not navigating, and then only the glyph and a status text are drawn.
 */
package dk.quavania.aRegatta;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class laylineWidget extends View {

  int windDirection = 0;
  /**
   * -1 is the "no target" value; setBearingAndDistance derives isNavigating from it.
   */
  float bearing = -1;
  float distance = 0;
  int heading = 0;
  float tackAngle = 0;
  float jibeAngle = 0;
  boolean isNavigating = false;
  int displayColor;
  float deviation;
  
  private Paint paint;
  private Paint dashedPaint;

  public laylineWidget(Context context) {
    super(context);

    paint = new Paint();
    dashedPaint = new Paint();
  }
  
  public laylineWidget(Context context, AttributeSet attrs){
    super(context, attrs);
    
    paint = new Paint();
    dashedPaint = new Paint();
  }
  
  public laylineWidget(Context context, AttributeSet attrs, int defStyle){
    super(context, attrs, defStyle);
    
    paint = new Paint();
    dashedPaint = new Paint();
  }

  public void setDisplayColor (int iDisplayColor) {
    displayColor = iDisplayColor;
  }
  
  public void setTackAndJibe(float iTackAngle, float iJibeAngle) {
    tackAngle = iTackAngle;
    jibeAngle = iJibeAngle;
    
    invalidate();
  }

  public void setBearingAndDistance(float iBearing, float iDistance) {
    bearing = iBearing;
    distance = iDistance;
    if (bearing == -1) {
      isNavigating = false;
    } else {
      isNavigating = true;
    }
    
    invalidate();
  }

  public void setWindAndHeading(int iWindDirection, int iHeading) {
    windDirection = iWindDirection;
    heading = iHeading;
    invalidate();
  } 

  public void setDeviation(float sDeviation){
    deviation = sDeviation;
  }
  
  /**
   * Subtracts the deviation and wraps into 0..360, e.g. 10 with deviation 20 gives -10, then 350;
   * with deviation 0 the input is returned as is, unwrapped.
   */
  public float addDeviation(float sheading){
    if(deviation == 0){
      return sheading;
    } else {
      sheading = sheading - deviation;
      return ((sheading+360)%360);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
   
    // Bearing relative to the wind, made non-negative; e.g. bearing 30 and wind 350 give -320,
    // then 40. The reverse value is that angle minus 180, here 220, which is the direction from
    // the target back to the boat.
    float bearingWindDiff = bearing - windDirection;
    if (bearingWindDiff < 0) {
      bearingWindDiff = bearingWindDiff + 360;
    }
    float bearingWindRevDiff = bearingWindDiff - 180;
    if (bearingWindRevDiff < 0) {
      bearingWindRevDiff = bearingWindRevDiff + 360;
    }
    
    boolean upwind = true;
    // Upwind means the relative bearing is within 90 degrees of the wind on either side; exactly
    // 90 or 270 count as upwind.
    if (!(bearingWindDiff > 90 && bearingWindDiff < 270)) {
      upwind = true;
    } else {
      upwind = false;
    }

    // The top 15 pixels are kept for the status text, so the centre is shifted down. maxSize is
    // the smaller of the horizontal and vertical room; e.g. a 200x215 view gives centerX 99,
    // centerY 115 and maxSize min(96, 97) = 96.
    float height = this.getHeight();
    float width = this.getWidth() - 1;
    int centerX = (int) (width / 2);
    int centerY = (int) ((height -15) / 2 + 15);
    int maxSize;
    maxSize = centerX - 3;
    if ((centerY - 18) < maxSize) {
      maxSize = centerY - 18;
    }

    int targetX;
    int targetY;

    // The target sits half a radius above centre when upwind and below when downwind, leaving room
    // for the boat on the other side.
    if (upwind) {
      targetX = centerX;
      targetY = centerY - maxSize / 2;
    } else {
      targetX = centerX;
      targetY = centerY + maxSize / 2;
    }

    
    // Places the boat maxSize from the target along the reverse bearing, measured clockwise from
    // screen-up: 90 minus the angle converts compass to math angles, and y is subtracted because
    // screen y grows downward. E.g. reverse bearing 180 gives cos 0 and sin -1, so the boat lands
    // straight below the target.
    int boatX = (int) (targetX + maxSize * 1 * Math.cos(Math.toRadians(90.0 - bearingWindRevDiff)));
    int boatY = (int) (targetY - maxSize * 1 * Math.sin(Math.toRadians(90.0 - bearingWindRevDiff)));
    
    paint.setAntiAlias(true);

    paint.setColor(Color.rgb(0, 192, 0));
    paint.setStrokeWidth(1);

    // Green wind arrow pointing down at the top: two stem lines at plus and minus maxSize/30 and
    // two head strokes; maxSize/10*8 divides first, so integer truncation applies.
    canvas.drawLine(centerX - maxSize / 30, centerY - (maxSize + 2),
        centerX - maxSize / 30, centerY - maxSize * 3 / 4, paint);
    canvas.drawLine(centerX - maxSize / 30, centerY - maxSize * 3 / 4, centerX
        - maxSize / 10, centerY - maxSize / 10 * 8, paint);
    canvas.drawLine(centerX, centerY - maxSize / 10 * 6, centerX
        - maxSize / 10, centerY - maxSize / 10 * 8, paint);

    canvas.drawLine(maxSize / 30 + centerX, centerY - (maxSize + 2),
        maxSize / 30 + centerX, centerY - maxSize * 3 / 4, paint);
    canvas.drawLine(maxSize / 30 + centerX, centerY - maxSize * 3 / 4,
        maxSize / 10 + centerX, centerY - maxSize / 10 * 8, paint);
    canvas.drawLine(centerX, centerY - maxSize / 10 * 6, maxSize / 10
        + centerX, centerY - maxSize / 10 * 8, paint);

    if (isNavigating) {
      float maxLift = 0;
      
      paint.setStrokeWidth(2);
      paint.setColor(Color.rgb(128, 128, 128));
      paint.setStyle(Paint.Style.STROKE);
      canvas.drawCircle(targetX, targetY, 4, paint);

      paint.setColor(Color.rgb(255, 255, 255));

      // Heading relative to the wind, lifted into the positive range to orient the boat triangle.
      float turnAngle = (heading - windDirection);
      
      while (turnAngle < 0) {
        turnAngle = turnAngle + 360;
      }
      
      int boatLength = maxSize / 5;
      
      paint.setStyle(Paint.Style.FILL_AND_STROKE);
      if (displayColor == 0) {
        paint.setColor(Color.BLACK);
      } else {
        paint.setColor(Color.WHITE);
      }
      // The triangle's apex is the boat point, and its base corners lie boatLength away at
      // 90+turnAngle plus and minus 15 degrees in screen angles. At turnAngle 0 the base lies
      // below the apex, so the bow points up, into the wind. It is filled first, then outlined in
      // grey.
      Path BoatPath = new Path();
      BoatPath.moveTo(boatX, boatY);
      BoatPath.lineTo((float) (boatX + (Math.cos(Math.toRadians(90
          + turnAngle + 15)) * boatLength)),
          (float) (boatY + (Math.sin(Math.toRadians(90 + turnAngle
              + 15)) * boatLength)));
      BoatPath.lineTo((float) (boatX + (Math.cos(Math.toRadians(90
          + turnAngle - 15)) * boatLength)),
          (float) (boatY + (Math.sin(Math.toRadians(90 + turnAngle
              - 15)) * boatLength)));
      BoatPath.close();
      canvas.drawPath(BoatPath, paint);
      paint.setColor(Color.rgb(128, 128, 128));
      paint.setStyle(Paint.Style.STROKE);
      canvas.drawPath(BoatPath, paint);

      DashPathEffect dashPath = new DashPathEffect(new float[] { 2, 2, 2,
          5 }, 1);
      dashedPaint.setPathEffect(dashPath);
      dashedPaint.setStrokeWidth(2);
      dashedPaint.setAntiAlias(true);
      dashedPaint.setColor(Color.rgb(128, 128, 128));

      // Grey dashed line joining target and boat.
      canvas.drawLine(targetX, targetY, boatX, boatY, dashedPaint);

      dashedPaint.setColor(Color.rgb(255, 0, 0));
      // Laylines run 1.5 maxSize from the target, plus and minus half the angle around straight
      // down (270 with subtracted y) when upwind, or around straight up (90) when downwind. E.g.
      // tackAngle 90 draws lines at 225 and 315 degrees.
      if (upwind) {
        canvas.drawLine(targetX, targetY,
            (float) (targetX + maxSize * 1.5
                * Math.cos(Math.toRadians(270.0 + tackAngle / 2))), (float) (targetY - maxSize * 1.5
                * Math.sin(Math.toRadians(270.0 + tackAngle / 2))),
                dashedPaint);
        canvas.drawLine(targetX, targetY,
              (float) (targetX + maxSize * 1.5
                  * Math.cos(Math.toRadians(270.0 - tackAngle / 2))), (float) (targetY - maxSize * 1.5
                  * Math.sin(Math.toRadians(270.0 - tackAngle / 2))),
                  dashedPaint);
      } else {
        canvas.drawLine(targetX, targetY,
              (float) (targetX + maxSize * 1.5
                  * Math.cos(Math.toRadians(90.0 + jibeAngle / 2))), (float) (targetY - maxSize * 1.5
                  * Math.sin(Math.toRadians(90.0 + jibeAngle / 2))),
                  dashedPaint);
        canvas.drawLine(targetX, targetY,
              (float) (targetX + maxSize * 1.5
                  * Math.cos(Math.toRadians(90.0 - jibeAngle / 2))), (float) (targetY - maxSize * 1.5
                  * Math.sin(Math.toRadians(90.0 - jibeAngle / 2))),
                  dashedPaint);
      }


      paint.setStrokeWidth(0);
      // Text size scales with view height; the label's baseline sits one text height from the top,
      // inside the reserved band.
      paint.setTextSize((int) (height / 17));
      paint.setTypeface(Typeface.SERIF);
      paint.setStyle(Paint.Style.FILL_AND_STROKE);
      if (displayColor == 0) {
        paint.setColor(Color.WHITE);
      } else {
        paint.setColor(Color.BLACK);
      }
      float rightLayline;
      float leftLayline;
      String upDownStatus;
      if (upwind) {
        upDownStatus = "Upwind ";
        // Compass headings of the two laylines, wrapped into 0..360 by the loops below; e.g. wind
        // 10 with tackAngle 90 gives left -35, then 325.
        rightLayline = windDirection + tackAngle / 2;
        leftLayline = windDirection - tackAngle / 2;
        
      } else {
        upDownStatus = "DownWind ";
        rightLayline = windDirection + 180 + jibeAngle / 2;
        leftLayline = windDirection + 180 - jibeAngle / 2;
      }
      canvas.drawText(upDownStatus, 0, (int) (height / 17), paint);

      while (rightLayline < 0)
      {
          rightLayline += 360;
      }
      while (leftLayline < 0)
      {
          leftLayline += 360;
      }

      while (rightLayline >= 360)
      {
          rightLayline -= 360;
      }
      while (leftLayline >= 360)
      {
          leftLayline -= 360;
      }

    } else {
      // Smaller text is used here, but the baseline still sits at height/17.
      paint.setTextSize((int) (height / 23));
      paint.setTypeface(Typeface.SERIF);
      paint.setStyle(Paint.Style.FILL_AND_STROKE);
      if (displayColor == 0) {
        paint.setColor(Color.WHITE);
      } else {
        paint.setColor(Color.BLACK);
      }
      canvas.drawText("Currently not navigating", 0, (int) (height / 17), paint);
    }
  }

}
