// Stand-in for Google Play services' PolylineOptions: keeps the colour, width and points of a new line.
package com.google.android.gms.maps.model;

import java.util.ArrayList;

public final class PolylineOptions {
	int color = 0xff000000;
	float width = 10;
	final ArrayList<LatLng> points = new ArrayList<LatLng>();

	public PolylineOptions color(int value) {
		color = value;
		return this;
	}

	public PolylineOptions width(float value) {
		width = value;
		return this;
	}

	public PolylineOptions add(LatLng point) {
		points.add(point);
		return this;
	}
}
