/*
 * Holds one internal GPS fix as plain public fields: position, accuracy, speed and heading, two
 * timestamps, distance from the previous fix, and a computed heading. The service fills one per
 * fix and sends it to clients.
 */
package dk.quavania.aRegatta;

/**
 * Location update class for iRegatta
 *
 */
public class LocationUpdate {

    public float longitude;
    public float latitude;
    public float accuracy;
    public float deviceSpeed;
    public float deviceHeading;
    public long timestampSince1970;
    public long timestamp;
    public float distance;
    public float calcHeading;

    public LocationUpdate() {
    }

    /**
     * The parameters take longitude before latitude, the reverse of the assignments below, so
     * callers must follow the parameter order.
     */
    public LocationUpdate(float Longitude, float Latitude, float Accuracy, float DeviceSpeed, float DeviceHeading, long TimestampSince1970, long Timestamp, float Distance, float CalcHeading) {
        latitude = Latitude;
        longitude = Longitude;
        accuracy = Accuracy;
        deviceSpeed = DeviceSpeed;
        deviceHeading = DeviceHeading;
        timestampSince1970 = TimestampSince1970;
        timestamp = Timestamp;
        distance = Distance;
        calcHeading = CalcHeading;
    }
}
