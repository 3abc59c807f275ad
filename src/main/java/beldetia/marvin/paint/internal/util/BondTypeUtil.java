/*
 * Maps a bond's type to the number of parallel lines it is drawn with. A type outside all three
 * sets makes every method return false.
 */
package beldetia.marvin.paint.internal.util;

import beldetia.struc.BondType;
import beldetia.struc.MolBond;

/** Tells how many parallel lines a bond is drawn with. */
public class BondTypeUtil {

    private BondTypeUtil() {
    }

    public static boolean isSingleLine(MolBond bond) {
        BondType type = bond.getBondType();
        return type == BondType.SINGLE || type == BondType.ANY || type == BondType.COORDINATE;
    }

    public static boolean isDoubleLine(MolBond bond) {
        BondType type = bond.getBondType();
        // Aromatic and the aromatic query types are drawn with two lines, like a double bond.
        return type == BondType.DOUBLE || type == BondType.AROMATIC || type == BondType.SINGLE_OR_AROMATIC
                || type == BondType.DOUBLE_OR_AROMATIC;
    }

    public static boolean isTripleLine(MolBond bond) {
        return bond.getBondType() == BondType.TRIPLE;
    }
}
