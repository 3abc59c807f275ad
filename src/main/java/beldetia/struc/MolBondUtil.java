package beldetia.struc;

/**
 * Bond helpers.
 */
public final class MolBondUtil {

    private MolBondUtil() {
    }

    /** Whether the molecule has a bond of the given type. */
    public static boolean hasBondWithType(MoleculeGraph mol, int type) {
        for (MolBond b : mol.getBondArray()) {
            // Only the type bits are compared, so stereo or topology flags on a bond do not stop a
            // match.
            if (b.getType() == type) {
                return true;
            }
        }
        return false;
    }
}
