/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package dk.quavania.aRegattaFree;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String MAPS_RECEIVE="dk.quavania.aRegattaFree.permission.MAPS_RECEIVE";
    }
}
