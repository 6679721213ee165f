// Stand-in for Google Play services' CameraUpdateFactory: builds camera moves, needs no initialisation.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	public static CameraUpdate newLatLng(LatLng latLng) {
		return new CameraUpdate(latLng, Float.NaN);
	}

	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(null, zoom);
	}

	// centre of the bounds, at the largest whole zoom whose 256 px world tile spans them (padding ignored)
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude, bounds.northeast.longitude - bounds.southwest.longitude);
		float zoom = (float) Math.max(0, Math.floor(Math.log(360 / span) / Math.log(2)));
		LatLng centre = new LatLng((bounds.northeast.latitude + bounds.southwest.latitude) / 2, (bounds.northeast.longitude + bounds.southwest.longitude) / 2);
		return new CameraUpdate(centre, zoom);
	}
}
