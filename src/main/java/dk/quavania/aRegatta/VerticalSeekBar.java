package dk.quavania.aRegatta;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and touched upright, 0 at the bottom and max at the top.
 */
public class VerticalSeekBar extends SeekBar {

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// The bar is laid out as a horizontal one with width and height swapped
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The specs go in swapped and the result is swapped back, so the parent gets an upright
		// size while the SeekBar measures itself as a horizontal bar.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas c) {
		// Turned a quarter turn counter-clockwise and shifted by the height, the bar's x runs from
		// the bottom (0) up to the top (height).
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	/**
	 * Also re-lays the thumb, so a programmatic change moves it; the change listener is told by
	 * the SeekBar itself.
	 */
	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// Reruns the size code with the current size so the thumb is placed again for the new
		// value.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				// The top of the bar is max, the bottom 0
				setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
				break;
		}
		// Every action is taken while enabled, so the view keeps getting the rest of the gesture
		// after the down.
		return true;
	}
}
