/*
 * Data holder for one race leg from first to last; the three-argument constructor zeroes duration
 * and performance, and leaves both the tack and maneuver lists null.
 */
package dk.quavania.aRegatta;

import java.util.ArrayList;

public class RaceLeg {

    int id;
    int first;
    int last;
    int duration;
    float avgPerformance;
    boolean upwind;

    ArrayList<RaceTack> tackArray;
    ArrayList<RaceManeuver> maneuverArray;

    public RaceLeg() {
    }

    public RaceLeg(int sId, int sFirst, int sLast) {
        this.id = sId;
        this.first = sFirst;
        this.last = sLast;
        this.duration = 0;
        this.avgPerformance = 0;
        this.upwind = false;
        this.tackArray = null;
    }
}
