/*
 * Plain record for a named waypoint with a description, holding its latitude and longitude as
 * floats, the type that LogLat's string formatters take.
 */
package dk.quavania.aRegatta;

public class Waypoint {

	public int id;
	public String name;
	public String description;
	public float latitude;
	public float longitude;

	public Waypoint () {
	}

	public Waypoint (int iId, String iName, String iDescription, float iLatitude, float iLongitude) {
		this.id = iId;
		this.name = iName;
		this.description = iDescription;
		this.latitude = iLatitude;
		this.longitude = iLongitude;
	}

}
