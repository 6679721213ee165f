/*
 * Data holder for one maneuver and its loss; the two-argument constructor sets every index and
 * time field, and maneuver itself, to -1.
 */
package dk.quavania.aRegatta;

public class RaceManeuver {

    int mId;
    int first;
    int last;
    int maneuver;
    int firstTime;
    int lastTime;
    int maneuverTime;
    float loss;

    public RaceManeuver() {
    }

    public RaceManeuver(int sId, float l) {
        this.mId = sId;
        this.loss = l;
        this.first = -1;
        this.last = -1;
        this.maneuver = -1;
        this.firstTime = -1;
        this.lastTime = -1;
        this.maneuverTime = -1;
    }
}
