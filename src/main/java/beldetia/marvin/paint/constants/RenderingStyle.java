package beldetia.marvin.paint.constants;

/**
 * How atoms and bonds are drawn; held in bits 3-5 of the display options. Ordered from the thinnest to the
 * fullest.
 */
public enum RenderingStyle {
    WIREFRAME,
    WIREKNOBS,
    STICKS,
    BALLSTICK,
    SPACEFILL;

    /** The bits of the display options holding the style. */
    public static final int MASK = 0x38;
    private static final int SHIFT = 3;

    public static RenderingStyle get(int dispopts) {
        int i = (dispopts & MASK) >> SHIFT;
        // Values 5 to 7 are read as WIREFRAME.
        return i < values().length ? values()[i] : WIREFRAME;
    }

    /**
     * @return the display options with this style set
     */
    public int setIn(int dispopts) {
        // Example: BALLSTICK, ordinal 3, in 0 gives 0x18.
        return (dispopts & ~MASK) | (ordinal() << SHIFT);
    }

    public boolean lessOrEquals(RenderingStyle other) {
        // Compares declaration order, so reordering the constants changes every comparison.
        return ordinal() <= other.ordinal();
    }

    public boolean lt(RenderingStyle other) {
        return ordinal() < other.ordinal();
    }
}
