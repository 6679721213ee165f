/*
 * Slide-to-lock control. Touch down records the start x and reports size 1 when unlocked or 2 when
 * locked. Moves drag the icon only in the allowed direction: right to lock, left to unlock. Once
 * the drag exceeds width minus height, the control flips locked and reports size 0 and the new
 * state. Up or cancel clears the drag and reports size 0. While touched, onDraw draws a pill track
 * and the target icon at the far end, then the current icon shifted by the drag. A listener must
 * be set before any touch or setLockState, since both call it.
 */
package dk.quavania.aRegatta;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class lockWidget extends View {

  private boolean locked;
  private Paint paint;
  private int drawX;
  private int startX;
  /**
   * Start position of the dragged icon: width minus height when locked and touched, so it starts
   * at the right end; otherwise 0.
   */
  private int offset = 0;
  private boolean touchDown;
  private lockListener Listener;
  private int displayColor = 0;
    
  /**
   * Receives each lock state change, and a size code: 0 after release or a completed slide, 1 when
   * a touch starts unlocked, and 2 when it starts locked.
   */
  public interface lockListener {
    public void lockStateSet(boolean value);
    public void setSize(int value);
  }

  public lockWidget(Context context) {
    super(context);
    init();
    paint = new Paint();
  }
  
  public lockWidget(Context context, AttributeSet attrs){
    super(context, attrs);
    init();
    paint = new Paint();
  }
  
  public lockWidget(Context context, AttributeSet attrs, int defStyle){
    super(context, attrs, defStyle);
    init();
    paint = new Paint();
  }

  public void setLockListener(lockListener lnr) {
    Listener = lnr;
  }
  
  public void setDisplayColor (int iDisplayColor) {
    displayColor = iDisplayColor;
  }
    
  /**
   * Reports the state to the listener even when it is unchanged.
   */
  public void setLockState(boolean newLockState)
  {
    locked = newLockState;
    Listener.lockStateSet(locked);
    invalidate();
  }
  
  private void init()
  {
    locked = false;
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent evt) {
    switch (evt.getAction()) {
    case MotionEvent.ACTION_DOWN:
      // Raw screen coordinates keep the drag distance independent of where the view sits.
      startX = (int) evt.getRawX();
      drawX = startX;
      touchDown = true;
      if (!locked) {
        Listener.setSize(1);
      } else {
        Listener.setSize(2);
      }
      break;
    case MotionEvent.ACTION_CANCEL:
    case MotionEvent.ACTION_UP:
      touchDown = false;
      startX = 0;
      drawX = 0;
      offset = 0;
      Listener.setSize(0);
      invalidate();
      break;
    case MotionEvent.ACTION_MOVE:
      drawX = (int) evt.getRawX();
      // Unlocked icons may only move right and locked icons only left; the drag is pinned at the
      // start point otherwise.
      if (!locked) {
        if (drawX < startX) {
          drawX = startX;
        }
      } else {
        if (drawX > startX) {
          drawX = startX;
        }
      }
      // The icon is a height-wide square, so width minus height is the full travel; e.g. width 300
      // and height 60 need more than 240 pixels to lock. Once locked, later moves are pinned to
      // drawX ≤ startX, so this check is not triggered again in the same gesture.
      if (drawX - startX > getWidth() - getHeight()) {
        locked = true;
        Listener.setSize(0);
        Listener.lockStateSet(locked);
      }
      
      if (drawX - startX < -(getWidth() - getHeight())) {
        locked = false;
        Listener.setSize(0);
        Listener.lockStateSet(locked);
      }
      invalidate();
      break;
    }
    
    // Consuming every event keeps the move and up events of the gesture coming to this view.
    return true;    
  }
  

  @Override
  protected void onDraw(Canvas canvas) {

    float height = getHeight();
    float width = getWidth() - 1;
    
    int centerX;
    int centerY;
    int maxSize;
    centerX = (int) width / 2;
    centerY = (int) height / 2;
      // Radius of the backdrop circle: the smaller half-size minus 1.
      maxSize = centerX - 1;
      if ((centerY - 1) < maxSize) {
        maxSize = centerY - 1;
      }

      paint.setAntiAlias(true);
      paint.setStrokeWidth(1);

      if (touchDown) {
        if (displayColor ==  0){
          paint.setColor(getResources().getColor(R.color.backgroundColor));
        } else {
          paint.setColor(getResources().getColor(R.color.backgroundColorBlack));
        }
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerY, maxSize, paint);

        if (displayColor ==  0){
          paint.setColor(getResources().getColor(R.color.backgroundColor));
        } else {
          paint.setColor(getResources().getColor(R.color.backgroundColorBlack));
        }

        // Pill outline from the top-left: a right semicircle of diameter height at the far end,
        // then a left semicircle, closed.
        Path BoatPath = new Path();
        BoatPath.moveTo(height / 2, 1);
        RectF oval1 = new RectF();
        oval1.set(width - height, 1, width, height - 1);
        BoatPath.arcTo(oval1, -90, 180);
        RectF oval2 = new RectF();
        oval2.set(1, 1, height - 1, height - 1);
        BoatPath.arcTo(oval2, 90, 180);
        BoatPath.close();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(BoatPath, paint);
        if (displayColor ==  0){        
          paint.setColor(getResources().getColor(R.color.outColor));
        } else {    
          paint.setColor(getResources().getColor(R.color.outColorBlack));
        }
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(BoatPath, paint);
      }      

      // While touched, the icon for the opposite state is drawn at the end the slide must reach.
      if (touchDown) {
        if (locked) {
          offset = (int) (width - height);
          RectF target = new RectF();
          target.set(1, 0, height, height);
          canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.unlock), null, target, null);
        } else {
          offset = 0;
          RectF target = new RectF();
          target.set(width - height, 0, width, height);
          canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lock), null, target, null);
        }
      } else {
        offset = 0;
      }

      // The current icon is drawn at 1 + offset + drag. E.g. locked and touched with width 299
      // (getWidth minus 1) and height 60, offset is 239. A drag of -100 then puts its left edge at
      // 140.
      if (locked) {
        RectF target = new RectF();
        target.set(1 + offset + drawX - startX, 0, 1 + offset + drawX - startX + height, height);
        canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lock), null, target, null);
      } else {
        RectF target = new RectF();
        target.set(1 + offset + drawX - startX, 0, 1 + offset + drawX - startX + height, height);
        canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.unlock), null, target, null);
      }
  }
}
