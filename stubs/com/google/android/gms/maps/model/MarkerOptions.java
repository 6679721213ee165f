// Stand-in for Google Play services' MarkerOptions: keeps what a new marker is given.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	LatLng position;
	String title;
	BitmapDescriptor icon;
	boolean draggable, flat;
	float zIndex, rotation, anchorU = 0.5f, anchorV = 1f;

	/**
	 * A null position is kept here; the library throws IllegalArgumentException for it.
	 */
	public MarkerOptions position(LatLng latLng) {
		position = latLng;
		return this;
	}

	public MarkerOptions title(String text) {
		title = text;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor descriptor) {
		icon = descriptor;
		return this;
	}

	public MarkerOptions draggable(boolean value) {
		draggable = value;
		return this;
	}

	public MarkerOptions flat(boolean value) {
		flat = value;
		return this;
	}

	public MarkerOptions zIndex(float value) {
		zIndex = value;
		return this;
	}

	public MarkerOptions rotation(float value) {
		rotation = value;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}
}
