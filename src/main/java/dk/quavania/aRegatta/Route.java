/*
 * Plain record pairing a numeric id with a name.
 */
package dk.quavania.aRegatta;

public class Route {


    public int id;
    public String name;

    public Route () {
    }

    public Route (int iId, String iName) {
        this.id = iId;
        this.name = iName;
    }

}
