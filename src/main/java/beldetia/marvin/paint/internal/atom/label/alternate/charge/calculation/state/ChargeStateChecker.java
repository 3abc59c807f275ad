package beldetia.marvin.paint.internal.atom.label.alternate.charge.calculation.state;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

/** Tells whether an atom's charge is drawn at the atom. */
public class ChargeStateChecker {

    /** {@link Sgroup#getChargeLocation()} value of a charge shown on the S-group bracket. */
    private static final int CHARGE_ON_BRACKET = 2;

    private ChargeStateChecker() {
    }

    /**
     * @return false for an uncharged atom and for an atom of an S-group whose total charge is drawn on its bracket
     */
    public static boolean isChargeVisible(MolAtom atom) {
        if (atom.getCharge() == 0) {
            return false;
        }
        // Only atoms of a Molecule are looked up in S-groups; all other charged atoms show their
        // charge.
        if (atom.getParent() instanceof Molecule) {
            Sgroup sg = ((Molecule) atom.getParent()).findSmallestSgroupContaining(atom);
            // Only the smallest containing S-group decides. An atom outside every S-group shows
            // its charge.
            return sg == null || sg.getChargeLocation() != CHARGE_ON_BRACKET;
        }
        return true;
    }
}
