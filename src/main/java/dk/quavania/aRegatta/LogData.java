/*
 * Holds one logged sailing sample as plain public fields: position, timestamp, true wind angle and
 * speed, speed and course over ground, and a performance value. It also carries a cleaned flag.
 */
package dk.quavania.aRegatta;

/**
 * Class for LogData in iRegatta
 *
 */
public class LogData {
    public double longitude;
    public double latitude;

    public double timestamp;

    /**
     * True wind angle and speed.
     */
    public double twa;
    public double tws;

    public double sog;
    public double cog;
    public double performance;

    public boolean cleaned;

    public LogData() {}
    public LogData(double longi, double lati, double timest,
                   double sTwa, double sTws,
                   double sSog, double sCog, double perf){
        longitude = longi;
        latitude = lati;
        timestamp = timest;
        twa = sTwa;
        tws = sTws;
        sog = sSog;
        cog = sCog;
        performance = perf;
        // Every newly built sample starts as not cleaned; only setCleaned changes the flag.
        cleaned = false;
    }

    public void setCleaned(boolean cl) {
        cleaned = cl;
    }

    public boolean getCleaned() {
        return cleaned;
    }


}
