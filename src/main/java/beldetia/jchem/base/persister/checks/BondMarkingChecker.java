/*
 * Compares two molecules by how many of their bonds carry a given flag mask and treats them as
 * matching only when both counts are equal; subclasses fix the mask.
 */
package beldetia.jchem.base.persister.checks;

import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

public class BondMarkingChecker implements PersistencyChecker {

    final int checkedFlag;
    public BondMarkingChecker(int checkedFlag) {
        this.checkedFlag = checkedFlag;
    }

    public boolean check(Molecule incoming, Molecule persistedCandidate) {
        return getNumOfMarkedBonds(incoming) ==  getNumOfMarkedBonds(persistedCandidate);
    }

    int getNumOfMarkedBonds(Molecule molecule) {
        int markedBonds = 0;
        for (MolBond bond : molecule.getBondArray()) {
            // A bond counts when any bit of the mask is set in its flags, not only when all are.
            if ((bond.getFlags() & checkedFlag) != 0) {
                markedBonds++;
            }
        }
        return markedBonds;
    }
}
