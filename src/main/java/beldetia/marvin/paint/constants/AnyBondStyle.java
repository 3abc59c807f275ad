package beldetia.marvin.paint.constants;

/**
 * How "any" query bonds are drawn; held in bits 20-21 of the display options.
 */
public enum AnyBondStyle {
    AUTO,
    DASHED,
    SOLID;

    /**
     * Bits 20 and 21.
     */
    private static final int MASK = 0x300000;
    private static final int SHIFT = 20;

    public static AnyBondStyle get(int dispopts) {
        int i = (dispopts & MASK) >> SHIFT;
        // Value 3 has no style and is read as AUTO.
        return i < values().length ? values()[i] : AUTO;
    }

    /**
     * @return the display options with this style set
     */
    public int setIn(int dispopts) {
        // Both bits are cleared before setting. DASHED in 0 gives 0x100000.
        return (dispopts & ~MASK) | (ordinal() << SHIFT);
    }
}
