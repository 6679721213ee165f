// Stand-in for Google Play services' TileProvider: the map asks it for tiles, off the main thread.
package com.google.android.gms.maps.model;

public interface TileProvider {
	Tile getTile(int x, int y, int zoom);
}
