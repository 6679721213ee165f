/*
 * Plain record for one recorded sample along a track, covering position, time, motion, wind, boat
 * attitude, depths and heading. It has no behavior, all fields are public, and every value except
 * id is a double, timestamp included.
 */
package dk.quavania.aRegatta;

public class TrackPoint {

    public int id;
    public double latitude;
    public double longitude;
    public double timestamp;
    public double speed;
    public double cog;
    public double twa;
    public double tws;
    public double awa;
    public double aws;
    public double pitch;
    public double roll;
    public double internalCompass;
    public double performance;
    public double depth_k;
    public double depth_s;
    public double depth_t;
    public double stw;
    public double heading;


    /**
     * Leaves every field at 0.
     */
    public TrackPoint() {
    }

    /**
     * Copies the arguments in their declaration order with no checks. Eighteen of them are
     * doubles, so swapping a pair such as twa and tws, or depth_s and depth_t, still compiles.
     * Call sites must therefore follow this parameter order exactly.
     */
    public TrackPoint(int iId,
                      double iLatitude,
                      double iLongitude,
                      double iTimeStamp,
                      double iSpeed,
                      double iCog,
                      double iTwa,
                      double iTws,
                      double iAwa,
                      double iAws,
                      double iPitch,
                      double iRoll,
                      double iInternalCompass,
                      double iPerformance,
                      double iDepth_k,
                      double iDepth_s,
                      double iDepth_t,
                      double iSTW,
                      double iHeading) {

        this.id = iId;
        this.latitude = iLatitude;
        this.longitude = iLongitude;
        this.timestamp = iTimeStamp;
        this.speed = iSpeed;
        this.cog = iCog;
        this.twa = iTwa;
        this.tws = iTws;
        this.awa = iAwa;
        this.aws = iAws;
        this.pitch = iPitch;
        this.roll = iRoll;
        this.internalCompass = iInternalCompass;
        this.performance = iPerformance;
        this.depth_k = iDepth_k;
        this.depth_s = iDepth_s;
        this.depth_t = iDepth_t;
        this.stw = iSTW;
        this.heading = iHeading;
    }
}
