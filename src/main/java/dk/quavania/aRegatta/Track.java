/*
 * Plain record for a saved track, with an id, a name, a start time stored as a double and a long
 * count of points.
 */
package dk.quavania.aRegatta;

public class Track {

  public int id;
  public String name;
  public double startTime;
  public long trackPoints;

  public Track() {
  }

  public Track(int iId, String iName, double iStartTime, long iPoints) {
    this.id = iId;
    this.name = iName;
    this.startTime = iStartTime;
    this.trackPoints = iPoints;
  }

}
