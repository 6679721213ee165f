// Stand-in for Google Play services' SupportMapFragment: a plain FrameLayout as its view, hands out a GoogleMap that keeps what it is given and draws no map.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();
	private final ArrayList<OnMapReadyCallback> waiting = new ArrayList<OnMapReadyCallback>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		for (OnMapReadyCallback callback : waiting)
			post(callback);
		waiting.clear();
	}

	// onMapReady is posted on the main thread once the view exists
	public void getMapAsync(OnMapReadyCallback callback) {
		if (getView() == null)
			waiting.add(callback);
		else
			post(callback);
	}

	private void post(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onMapReady(map);
			}
		});
	}
}
