package dk.quavania.aRegatta;

/**
 * One leg of the active route: target waypoint name, bearing (degrees), length (distance units)
 * and true wind angle (degrees, 0-180).
 */
public class Leg {

	public String name;
	public float bearing;
	public float length;
	public float twa;

	/**
	 * Leaves name null and every number 0.
	 */
	public Leg () {
	}

	public Leg (String iName, float iBearing, float iLength, float iTwa) {
		this.name = iName;
		this.bearing = iBearing;
		this.length = iLength;
		this.twa = iTwa;
	}

}
