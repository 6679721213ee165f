// Stand-in for Google Play services' GoogleMap: keeps map type, listeners, markers, polylines, tile overlays and camera; draws no map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);
		void onMarkerDrag(Marker marker);
		void onMarkerDragEnd(Marker marker);
	}

	public int mapType = MAP_TYPE_NORMAL;
	public boolean myLocationEnabled;
	public OnMapLongClickListener longClickListener;
	public OnMarkerDragListener markerDragListener;
	public final ArrayList<Marker> markers = new ArrayList<Marker>();
	public final ArrayList<Polyline> polylines = new ArrayList<Polyline>();
	public final ArrayList<TileOverlay> tileOverlays = new ArrayList<TileOverlay>();
	public LatLng target = new LatLng(0, 0);
	public float zoom = 2;
	private final UiSettings uiSettings = new UiSettings();

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		longClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		markerDragListener = listener;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(markers, options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(polylines, options);
		polylines.add(polyline);
		return polyline;
	}

	// the overlay fetches the tile under the camera's target at the camera's zoom
	public TileOverlay addTileOverlay(TileOverlayOptions options) {
		TileOverlay overlay = new TileOverlay(tileOverlays, options.provider, target, (int) zoom);
		tileOverlays.add(overlay);
		return overlay;
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null)
			target = update.target;
		if (!Float.isNaN(update.zoom))
			zoom = update.zoom;
	}

	/**
	 * The Maps SDK moves the camera over an animation here; this stub applies the update at once,
	 * just as moveCamera does.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}
}
