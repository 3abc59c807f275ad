package beldetia.sss.screen.composite;

import beldetia.common.util.TernaryBoolean;
import beldetia.sss.util.RingMembershipUtil;
import beldetia.struc.MolAtom;

import com.beldetia.search.util.AtomTypeClassifier;

/**
 * Atom counts by element class: row 0 over all atoms, row 1 over ring atoms, each
 * {heavy, C, N, O, S, halogen, metal, hetero}. A query counts the atoms surely in a class,
 * a target the atoms possibly in it, so a query's counts never exceed those of a matching target.
 */
class AtomStatCalculator {

    private AtomStatCalculator() {
    }

    static int[][] calculate(MolAtom[] atoms, RingMembershipUtil ringInfo, boolean queryMode) {
        int[][] counts = new int[2][8];
        for (int i = 0; i < atoms.length; i++) {
            MolAtom atom = atoms[i];
            TernaryBoolean hydrogen = AtomTypeClassifier.isHydrogen(atom);
            // A query skips atoms that might be hydrogen; a target keeps them as possibly heavy.
            if (hydrogen == TernaryBoolean.TRUE || (queryMode && hydrogen == TernaryBoolean.UNKNOWN)) {
                continue;
            }
            count(counts[0], atom, queryMode);
            // Ring membership is weighed by the same rule as the element classes.
            if (counts(ringInfo.isRingAtom(atom, i), queryMode)) {
                count(counts[1], atom, queryMode);
            }
        }
        return counts;
    }

    private static void count(int[] row, MolAtom atom, boolean queryMode) {
        // The column order must match the class comment; column 0 is always TRUE, so it counts
        // every atom not skipped.
        TernaryBoolean[] classes = {TernaryBoolean.TRUE, AtomTypeClassifier.isSpecifiedAtom(atom, 6),
            AtomTypeClassifier.isSpecifiedAtom(atom, 7), AtomTypeClassifier.isSpecifiedAtom(atom, 8),
            AtomTypeClassifier.isSpecifiedAtom(atom, 16), AtomTypeClassifier.isHalogen(atom),
            AtomTypeClassifier.isMetal(atom), AtomTypeClassifier.isHetero(atom)};
        for (int c = 0; c < classes.length; c++) {
            if (counts(classes[c], queryMode)) {
                row[c]++;
            }
        }
    }

    private static boolean counts(TernaryBoolean tb, boolean queryMode) {
        // A query counts TRUE only, a target TRUE and UNKNOWN; an atom whose carbon test is
        // UNKNOWN counts as C only in a target.
        return tb == TernaryBoolean.TRUE || (tb == TernaryBoolean.UNKNOWN && !queryMode);
    }
}
