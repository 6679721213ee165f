// Stand-in for Google Play services' TileOverlay: fetches the tile under the camera on its own thread and keeps it until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
	private final List<TileOverlay> map;
	private volatile boolean removed;
	public volatile Tile tile;
	public final Thread loader;

	public TileOverlay(List<TileOverlay> map, final TileProvider provider, LatLng target, final int zoom) {
		this.map = map;
		// web-mercator tile (origin top left) holding the target
		int n = 1 << zoom;
		double lat = Math.toRadians(target.latitude);
		final int x = Math.min(n - 1, Math.max(0, (int) Math.floor((target.longitude + 180) / 360 * n)));
		final int y = Math.min(n - 1, Math.max(0, (int) Math.floor((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * n)));
		loader = new Thread(new Runnable() {
			public void run() {
				Tile fetched = provider.getTile(x, y, zoom);
				if (!removed)
					tile = fetched;
			}
		});
		loader.start();
	}

	public void remove() {
		removed = true;
		tile = null;
		map.remove(this);
	}
}
