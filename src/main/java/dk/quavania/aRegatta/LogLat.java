/*
 * Static helpers for sailing geometry on a sphere of radius 6360751 meters, and for printing
 * positions as text. The distance, bearing and destination methods apply Java trigonometry
 * directly to their latitude, longitude and bearing arguments, so those must be in radians. The
 * string formatters instead take degrees and split them into degrees, minutes and seconds or
 * decimal minutes. calcDistanceToLine builds on calcDistance and calcBearing, and
 * calcLongitudeFromPoint calls calcLatitudeFromPoint. Each computation declares its own copy of
 * the radius, and no state is kept between calls.
 */
package dk.quavania.aRegatta;

class LogLat {

  public static float calcDistance (double lat1, double lon1, double lat2, double lon2) {
    
    double earthRadius = 6360751; // meters

    double dlon = lon2 - lon1;

    // Haversine term: for two points on one meridian 0.01 rad apart, a is sin²(0.005), about
    // 2.5e-5, c comes out at 0.01, and the distance is about 63608 m.
    double a = Math.pow(Math.sin((lat2 - lat1) / 2),2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dlon/2),2);
    double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    double distance = earthRadius * c;

    return (float) distance;
  }
  
  public static float calcBearing (double lat1, double lon1, double lat2, double lon2) {

    // Initial great-circle bearing from point 1 to point 2 through atan2, in degrees from -180 to
    // 180.
    double bearing = Math.toDegrees(Math.atan2(Math.sin(lon2 - lon1) * Math.cos(lat2), Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1)));

    // Shifts the bearing into 0..360, so a raw -90 becomes 270 and a raw 45 stays 45.
    bearing = (360 + bearing) % 360;
    // Values above 359.5 fold to 0, so callers see 0 rather than values just under 360.
    if (bearing > 359.5 ) bearing = 0;

    return (float) bearing;
  }
  
  /**
   * Signed distance in meters from point 3 to the line through points 1 and 2, taken as the height
   * of the flat triangle formed by the three pairwise distances.
   */
  public static float calcDistanceToLine (double lat1, double lon1, double lat2, double lon2, double lat3, double lon3) {

    float dist = 0;
    float bearing1 = calcBearing(lat1, lon1, lat2, lon2);
    float bearing2 = calcBearing(lat3, lon3, lat2, lon2);

    float a = calcDistance(lat1, lon1, lat3, lon3);
    float b = calcDistance(lat1, lon1, lat2, lon2);
    float c = calcDistance(lat3, lon3, lat2, lon2);

    // Heron's formula: with a=3, b=4 and c=5 m, s is 6, the area is sqrt(6*3*2*1)=6, and the
    // height over side b is 6*2/4=3 m.
    float s = (a + b + c) / 2;

    // When points 1 and 2 coincide there is no line, and this branch avoids dividing by zero.
    if (b == 0)
      dist = 0;
    else
      dist = (float) (Math.sqrt(s * (s - a) * (s - b) * (s - c)) * 2 / b);

    // Side of the line, from the difference between the two bearings
    float sign = bearing2 - bearing1;
    // Wraps the bearing difference into 0..360; with bearing1 10 and bearing2 350 the difference
    // is 340, which is above 180, so the distance turns negative to mark the other side of the
    // line.
    if (sign < 0)
      sign = sign + 360;

    if (sign > 180)
      dist = 0 - dist;

    return dist;
  }
  
  /**
   * Latitude in radians reached after travelling distance meters on bearing from lat1; lat1 and
   * bearing are radians, and distance/earthRadius is the angular distance.
   */
  public static float calcLatitudeFromPoint (float lat1, float lon1, float bearing, float distance) {

    double earthRadius = 6360751;
    return (float) Math.asin( Math.sin(lat1)*Math.cos(distance/earthRadius) + Math.cos(lat1)*Math.sin(distance/earthRadius)*Math.cos(bearing));
  }

  
  public static float calcLongitudeFromPoint(float lat1, float lon1, float bearing, float distance) {

    float earthRadius = 6360751;
    // Uses the destination latitude from calcLatitudeFromPoint; the longitude is not wrapped, so
    // it can fall outside -π..π.
    return (float) (lon1 + Math.atan2(Math.sin(bearing)*Math.sin(distance/earthRadius)*Math.cos(lat1), Math.cos(distance/earthRadius)-Math.sin(lat1)*Math.sin(calcLatitudeFromPoint(lat1, lon1, bearing, distance))));
  }
  
  /**
   * Formats degrees as "DDD MM SS" (format 0) or "DDD MM.mmm" (format 1) plus a hemisphere letter;
   * any other format returns an empty string.
   */
  public static String latitudeToString (float lat, int format) {

    String return_string = "";
    float position; int degrease, minutes, seconds, decimals;

    if (lat < 0)
      position = Math.abs(lat);
    else 
      position = lat;

    // Truncates to whole degrees and minutes, then rounds the remainder: 12.345 gives 12 degrees,
    // 20 minutes, 42 seconds and 700 thousandths of a minute.
    degrease = (int) position;
    minutes = (int) ((position - degrease) * 60);
    seconds = Math.round(((position - degrease) * 3600) - (minutes*60));
    decimals = Math.round(((position - degrease) * 60 - minutes) * 1000);


    if (format == 0) {

      // Rounding can produce 60 seconds, so that is carried into minutes, and 60 minutes is then
      // carried into degrees.
      if(seconds == 60){
       minutes += 1;
       seconds = 0;
      }

      if(minutes == 60){   
      degrease += 1;
      minutes = 0;
      }

      if (lat > 0)
        return_string = String.format("%3d %02d %02dN", degrease, minutes, seconds);
      else 
        return_string = String.format("%3d %02d %02dS", degrease, minutes, seconds);


    } else if (format == 1) {

      // Rounded thousandths can reach 1000 and are carried into minutes the same way.
      if(decimals == 1000){
       minutes += 1;
       decimals = 0;
      }

      if(minutes == 60){
      degrease += 1;
      minutes = 0;
      }

      if (lat > 0)      
        return_string = String.format("%3d %02d.%03dN", degrease, minutes, decimals);
      else 
        return_string = String.format("%3d %02d.%03dS", degrease, minutes, decimals);

    }

    return return_string;
  }

  
  /**
   * Same steps as latitudeToString, with W for negative values and E otherwise.
   */
  public static String longitudeToString (float lon, int format) {

    String return_string = "";
    float position; int degrease, minutes, seconds, decimals;

    if (lon < 0)
      position = Math.abs(lon);
    else 
      position = lon;

    degrease = (int) position;
    minutes = (int) ((position - degrease) * 60);
    seconds = Math.round(((position - degrease) * 3600) - (minutes*60));
    decimals = Math.round(((position - degrease) * 60 - minutes) * 1000);


    if (format == 0) {

      if(seconds == 60){
       minutes += 1;
       seconds = 0;
      }

      if(minutes == 60){   
      degrease += 1;
      minutes = 0;
      }

      if (lon < 0)
        return_string = String.format("%3d %02d %02dW", degrease, minutes, seconds);
      else 
        return_string = String.format("%3d %02d %02dE", degrease, minutes, seconds);


    } else if (format == 1) {

      if(decimals == 1000){
       minutes += 1;
       decimals = 0;
      }

      if(minutes == 60){
      degrease += 1;
      minutes = 0;
      }

      if (lon < 0)      
        return_string = String.format("%3d %02d.%03dW", degrease, minutes, decimals);
      else 
        return_string = String.format("%3d %02d.%03dE", degrease, minutes, decimals);

    }

    return return_string;
  }

  
  /**
   * Brings degrees into the range from 0 inclusive to 360 exclusive by repeatedly adding or
   * subtracting 360: -30 gives 330 and 725 gives 5.
   */
  public static float roundDeg (float deg) {

    float newdeg = deg;

    while (newdeg >= 360 || newdeg < 0) {
      if (newdeg >= 360) {
        newdeg = newdeg - 360;
      }

      if (newdeg < 0) {
        newdeg = newdeg + 360;
      }
    }

    return newdeg;
  }  
}
