/*
 * Data holder for one tack from first to last; the three-argument constructor zeroes duration and
 * all averages, and sets starboard to false.
 */
package dk.quavania.aRegatta;

public class RaceTack {

    int id;
    int first;
    int last;
    int duration;
    float avgPerformance;
    float avgSpeed;
    float avgTws;
    boolean starboard;

    public RaceTack() {
    }

    public RaceTack(int sId, int sFirst, int sLast) {
        this.id = sId;
        this.first = sFirst;
        this.last = sLast;
        this.duration = 0;
        this.avgPerformance = 0;
        this.avgSpeed = 0;
        this.avgTws = 0;
        this.starboard = false;
    }
}
