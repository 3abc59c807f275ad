/*
 * Immutable value holding two atom indices and a bond index that together identify one torsion to
 * scan; it is passed to listener callbacks and kept in scan results.
 */
package beldetia.marvin.alignment.atrop;

import com.google.common.annotations.Beta;

/**
 * Holds information about a single bond to scan for dihedral angle values.
 * 
 */
@Beta
public class BondInfo {

    private final int atom1Index;
    private final int atom2Index;
    final int bondIndex;

    public BondInfo(int atom1Index, int atom2Index, int bondIndex) {
        this.atom1Index = atom1Index;
        this.atom2Index = atom2Index;
        this.bondIndex = bondIndex;
    }

    public int getAtom1Index() {
        return atom1Index;
    }

    public int getAtom2Index() {
        return atom2Index;
    }

    public int getBondIndex() {
        return bondIndex;
    }

    @Override
    public String toString() {
        // For atoms 3 and 7 and bond 5 this gives "atoms: 3 - 7 bond: 5".
        return "atoms: " + atom1Index + " - " + atom2Index + " bond: " + bondIndex;
    }

}
