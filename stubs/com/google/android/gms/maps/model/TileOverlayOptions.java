// Stand-in for Google Play services' TileOverlayOptions: names the provider of a new overlay.
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
	public TileProvider provider;

	public TileOverlayOptions tileProvider(TileProvider tileProvider) {
		provider = tileProvider;
		return this;
	}
}
