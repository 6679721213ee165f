package dk.quavania.aRegatta;

/**
 * Declared as a field type in mapActivity and never used; track segments are drawn as polylines.
 */
public class routeSegmentOverlay {
}
