package beldetia.marvin.paint.internal.atom.label;

/** Quadrants of the plane, counter-clockwise from the positive x axis. */
public enum Quadrants {
    /**
     * Declaration order follows the counter-clockwise order, so ordinal() is the quadrant number
     * minus one.
     */
    I, II, III, IV
}
