// Stand-in for Google Play services' Marker: a live marker on the stand-in map (position, rotation, remove).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final List<Marker> map;
	/**
	 * Fields are public in this stub; the library's Marker exposes them only through methods.
	 */
	public final String title;
	public final BitmapDescriptor icon;
	public final boolean draggable, flat;
	public final float zIndex, anchorU, anchorV;
	public LatLng position;
	public float rotation;

	public Marker(List<Marker> map, MarkerOptions options) {
		this.map = map;
		title = options.title;
		icon = options.icon;
		draggable = options.draggable;
		flat = options.flat;
		zIndex = options.zIndex;
		anchorU = options.anchorU;
		anchorV = options.anchorV;
		position = options.position;
		rotation = options.rotation;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng latLng) {
		position = latLng;
	}

	public void setRotation(float value) {
		rotation = value;
	}

	public void remove() {
		map.remove(this);
	}
}
