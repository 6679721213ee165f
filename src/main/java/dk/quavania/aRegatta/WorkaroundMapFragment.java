package dk.quavania.aRegatta;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment whose view wraps the map's, so every touch first tells the listener. raceView
 * then keeps its scrolling parents from taking map pans.
 */
public class WorkaroundMapFragment extends SupportMapFragment {

	public interface OnTouchListener {
		void onTouch();
	}

	private OnTouchListener mListener;

	public void setListener(OnTouchListener listener) {
		mListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View map = super.onCreateView(inflater, container, savedInstanceState);
		TouchableWrapper wrapper = new TouchableWrapper(inflater.getContext());
		// The map's own view becomes the wrapper's only child; the wrapper is what the fragment
		// hands out.
		wrapper.addView(map);
		return wrapper;
	}

	private class TouchableWrapper extends FrameLayout {

		public TouchableWrapper(Context context) {
			super(context);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			// Runs on every event of a gesture, before the map sees it; nothing happens until a
			// listener is set.
			if (mListener != null) mListener.onTouch();
			// The event still goes on to the map, so panning and zooming are unchanged.
			return super.dispatchTouchEvent(event);
		}
	}
}
