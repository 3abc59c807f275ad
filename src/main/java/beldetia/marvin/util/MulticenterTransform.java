package beldetia.marvin.util;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.MulticenterSgroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Replaces each bond to the central atom of a multicenter S-group by bonds of the same type to every
 * atom of the group, and puts the original bonds back on restore. The central atom stays, unbound,
 * so atom indices do not change.
 */
public class MulticenterTransform {

    private final List<MolBond> removedBonds = new ArrayList<>();
    private final List<MolBond> addedBonds = new ArrayList<>();

    /**
     * No instance is kept, so the change cannot be restored.
     */
    public static void transformWithoutRestore(Molecule mol) {
        new MulticenterTransform().transformMulticenters(mol);
    }

    /**
     * Example: a central atom bonded to L, in a group with A, B and C. That bond is removed and
     * L-A, L-B and L-C are added. A second call finds the centres unbound and adds nothing.
     */
    public void transformMulticenters(Molecule mol) {
        for (Sgroup sgroup : mol.getSgroupArray()) {
            if (sgroup instanceof MulticenterSgroup && ((MulticenterSgroup) sgroup).getCentralAtom() != null) {
                MolAtom center = ((MulticenterSgroup) sgroup).getCentralAtom();
                // Bond 0 is taken each time; the loop ends only when removeBond takes the bond off
                // the central atom.
                while (center.getBondCount() > 0) {
                    MolBond bond = center.getBond(0);
                    MolAtom ligand = bond.getOtherAtom(center);
                    mol.removeBond(bond);
                    removedBonds.add(bond);
                    for (MolAtom member : sgroup.getAtomArray()) {
                        // The ligand is not bonded to itself, and a member already bonded to it is
                        // skipped. This includes bonds added for an earlier bond, so there are no
                        // duplicates.
                        if (member != center && member != ligand && ligand.getBondTo(member) == null) {
                            // New bonds keep the type of the removed bond.
                            MolBond added = new MolBond(ligand, member, bond.getType());
                            mol.add(added);
                            addedBonds.add(added);
                        }
                    }
                }
            }
        }
    }

    public void restoreMulticenters(Molecule mol) {
        // The added bonds go before the originals return.
        for (MolBond bond : addedBonds) {
            mol.removeBond(bond);
        }
        for (MolBond bond : removedBonds) {
            mol.add(bond);
        }
        // Clearing makes a second restore do nothing. The molecule passed must be the one
        // transformed.
        addedBonds.clear();
        removedBonds.clear();
    }
}
