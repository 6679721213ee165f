package dk.quavania.aRegatta;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * The main screen's horizontal page container: children side by side, one page wide each. Drags
 * move the pages; on release a fling moves one page, otherwise it snaps to the nearest page, as the
 * vertical paging in waypointView does. A child can keep it from stealing a touch with
 * requestDisallowInterceptTouchEvent.
 */
public class Pager extends ViewGroup {

	private ArrayList<OnPageChangeListener> listeners = new ArrayList<OnPageChangeListener>();
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private float downX, downY, lastX;
	private boolean isDragging;
	private boolean isPagingEnabled = true;
	private int currentPage = 0;
	// A page set before layout, applied once the width is known; -1 when none
	private int pendingPage = -1;

	public Pager(Context context) {
		super(context);
		init(context);
	}

	public Pager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Pager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) {
				pageCountChanged();
			}
			public void onChildViewRemoved(View parent, View child) {
				pageCountChanged();
			}
		});
	}

	public void addOnPageChangeListener(OnPageChangeListener l) {
		listeners.add(l);
	}

	public void removeOnPageChangeListener(OnPageChangeListener l) {
		listeners.remove(l);
	}

	/**
	 * The lock: while false, drags no longer move the pages.
	 */
	public void setPagingEnabled(boolean enabled) {
		isPagingEnabled = enabled;
	}

	public int getPageCount() {
		return getChildCount();
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * Clamped to the pages there are. Before layout the page is kept and applied in onLayout.
	 */
	public void setCurrentPage(int page) {
		if (getWidth() == 0) {
			// Only the lower bound is applied here. The upper bound is applied in onLayout, once
			// the children are known.
			pendingPage = Math.max(0, page);
			return;
		}
		page = Math.max(0, Math.min(page, getPageCount() - 1));
		scroller.forceFinished(true);
		scroller.startScroll(getScrollX(), 0, page * getWidth() - getScrollX(), 0);
		invalidate();
		if (page != currentPage) {
			currentPage = page;
			// A copy is iterated, so a listener may add or remove listeners during the call.
			for (OnPageChangeListener l : new ArrayList<OnPageChangeListener>(listeners)) l.onPageChange(this);
		}
	}

	private void pageCountChanged() {
		for (OnPageChangeListener l : new ArrayList<OnPageChangeListener>(listeners)) l.onPageCountChange(this);
		// When the current page was removed, this moves to the new last page.
		if (currentPage > getPageCount() - 1) setCurrentPage(currentPage);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		// Every child gets exactly the pager's size, so each one is a full page.
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		if (pendingPage >= 0 && width > 0) {
			int page = pendingPage;
			pendingPage = -1;
			setCurrentPage(page);
			// The animation just started is dropped, and the view jumps straight to the page.
			scroller.abortAnimation();
			scrollTo(currentPage * width, 0);
		} else if (changed && width > 0) {
			// After a size change the same page stays in view at the new width.
			scrollTo(currentPage * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			// Redraws until the scroller finishes.
			postInvalidate();
		}
	}

	/**
	 * Takes the touch over from the page once it is clearly a horizontal drag.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!isPagingEnabled) return false;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = event.getX();
				downY = event.getY();
				isDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(event.getX() - downX);
				if (dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
					isDragging = true;
					// Restarting from here keeps the page from jumping by the slop distance when
					// the drag begins.
					lastX = event.getX();
				}
				break;
		}
		return isDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isPagingEnabled) return false;
		if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(event);
		int width = getWidth();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				scroller.forceFinished(true);
				downX = lastX = event.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				// Drag, kept within the first and the last page
				int x = getScrollX() + (int) (lastX - event.getX());
				scrollTo(Math.max(0, Math.min(x, (getPageCount() - 1) * width)), 0);
				lastX = event.getX();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Units of 1000 give the velocity in px/s.
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getXVelocity();
				float moved = event.getX() - downX;
				// A fling must cover a fifth of the page at more than 500 px/s, as in waypointView
				int page;
				if (Math.abs(moved) > width / 5 && Math.abs(velocity) > 500)
					page = currentPage + (moved < 0 ? 1 : -1);
				else
					page = (getScrollX() + width / 2) / width;
				setCurrentPage(page);
				velocityTracker.recycle();
				velocityTracker = null;
				isDragging = false;
				break;
		}
		// Returning true keeps the rest of the gesture coming here.
		return true;
	}
}
