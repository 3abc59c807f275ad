package beldetia.sss.screen;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * Debug output of the fingerprint generation.
 */
public final class ScreenMolDebug {

    private ScreenMolDebug() {
    }

    /**
     * @return the molecule as SMARTS, or its string form if it cannot be exported
     */
    public static String exportMol(Molecule mol) {
        try {
            return mol.toFormat("smarts");
        } catch (RuntimeException e) {
            return String.valueOf(mol);
        }
    }

    /**
     * Prints a walked path as atom numbers joined by bond types.
     */
    public static void printDebugMol(int atomCount, MolAtom[] atoms, int bondCount, MolBond[] bonds) {
        StringBuilder sb = new StringBuilder("path:");
        for (int i = 0; i < atomCount; i++) {
            // Bond i-1 joins atoms i-1 and i; the bound check allows fewer bonds than gaps. Three
            // atoms and two bonds print as "path: 6 -1- 6 -2- 8".
            if (i > 0 && i - 1 < bondCount) {
                sb.append(" -").append(bonds[i - 1].getType()).append('-');
            }
            sb.append(' ').append(atoms[i].getAtno());
        }
        // Goes to standard error, not standard output.
        System.err.println(sb);
    }

    /**
     * Prints the logical aromaticity chosen for a bond at the given path length.
     */
    public static void printLogArom(int logicalAromaticity, int pathLength) {
        System.err.println("logical aromaticity " + logicalAromaticity + " at path length " + pathLength);
    }
}
