// Stand-in for Google Play services' UiSettings: keeps the switches it is given.
package com.google.android.gms.maps;

public final class UiSettings {
	public boolean zoomControls = true, rotateGestures = true, tiltGestures = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGestures = enabled;
	}

	public void setTiltGesturesEnabled(boolean enabled) {
		tiltGestures = enabled;
	}
}
