// Stand-in for Google Play services' Polyline: a live line on the stand-in map; getPoints gives a copy the caller may change.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final List<Polyline> map;
	public final int color;
	public final float width;
	private ArrayList<LatLng> points;

	public Polyline(List<Polyline> map, PolylineOptions options) {
		this.map = map;
		color = options.color;
		width = options.width;
		points = new ArrayList<LatLng>(options.points);
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
	}

	public void setPoints(List<LatLng> list) {
		points = new ArrayList<LatLng>(list);
	}

	public void remove() {
		map.remove(this);
	}
}
