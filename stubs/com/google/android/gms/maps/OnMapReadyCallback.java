// Stand-in for Google Play services' OnMapReadyCallback: the callback SupportMapFragment.getMapAsync posts.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
