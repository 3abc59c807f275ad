package beldetia.marvin.paint.constants;

/**
 * How coordinate bonds are drawn; held in bit 0 of the extended display options.
 */
public enum CoordinateBondStyle {
    ARROW,
    HASHED;

    private static final int MASK = 0x1;

    public static CoordinateBondStyle get(int dispoptsExt) {
        // Bit 0 picks the style: 0 is ARROW, 1 is HASHED.
        return values()[dispoptsExt & MASK];
    }
}
