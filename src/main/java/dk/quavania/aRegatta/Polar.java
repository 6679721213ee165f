/*
 * Named boat-speed table; getSpeed takes the angle first but reads polar[tws][twa], so a default
 * table accepts tws 0..39 and twa 0..359.
 */
package dk.quavania.aRegatta;

public class Polar {

    public String name;
    public float polar[][]; // First index = TWS, second index = TWA

    public Polar () {
        this.polar = new float[40][360];
    }

    public Polar (String iName, float iPolar[][]) {
        this.name = iName;
        this.polar = iPolar;
    }

    public float getSpeed (int twa, int tws) {
        return this.polar[tws][twa];
    }

}
