package dk.quavania.aRegatta;

import android.app.Application;

/**
 * The application object. It holds the live position, which the main activity sets on every fix,
 * so that other screens (addWaypointActivity) can read it.
 */
public class ARegattaApp extends Application {

	/**
	 * Stays 0 until the main activity sets the first fix, so readers get 0,0 before then.
	 */
	private float latitude = 0;
	private float longitude = 0;

	public float getLatitude() {
		return latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	/**
	 * Both values are replaced together. Readers on the main thread never see a new latitude
	 * paired with an old longitude.
	 */
	public void setPosition(float Latitude, float Longitude) {
		latitude = Latitude;
		longitude = Longitude;
	}
}
