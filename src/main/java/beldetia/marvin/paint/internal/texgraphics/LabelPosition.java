package beldetia.marvin.paint.internal.texgraphics;

/**
 * Which way an atom label grows from the atom symbol: to the right (NH2), to the left (H2N) or around it.
 */
public enum LabelPosition {
    /**
     * The last element symbol sits on the atom; the rest extends left.
     */
    LEFT,
    RIGHT,
    CENTER
}
