// Stand-in for Google Play services' BitmapDescriptorFactory: marker icons from drawable ids, needs no initialisation.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
