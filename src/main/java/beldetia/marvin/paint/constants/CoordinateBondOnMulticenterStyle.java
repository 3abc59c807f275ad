package beldetia.marvin.paint.constants;

/**
 * How coordinate bonds to a multicenter (e.g. a ring bound to a metal) are drawn; held in bit 1 of the extended
 * display options.
 */
public enum CoordinateBondOnMulticenterStyle {
    ARROW,
    HASHED;

    private static final int MASK = 0x2;
    private static final int SHIFT = 1;

    public static CoordinateBondOnMulticenterStyle get(int dispoptsExt) {
        // One bit with two constants, so every value maps to a style.
        return values()[(dispoptsExt & MASK) >> SHIFT];
    }
}
