package beldetia.marvin.sketch.util.join;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.MulticenterSgroup;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the central atoms of the molecule's own multicenter S-groups out of joins: they stand for a group of atoms,
 * not for an atom to merge with.
 */
public class OwnMultiCenterFilter {

    private final Set<MolAtom> centers = new HashSet<>();

    /**
     * A null molecule, or one without multicenter groups, leaves the set empty, so every atom is
     * accepted.
     */
    public OwnMultiCenterFilter(Molecule mol) {
        if (mol != null) {
            for (Sgroup sg : mol.getSgroupArray()) {
                // A multicenter group without a central atom adds nothing.
                if (sg instanceof MulticenterSgroup && ((MulticenterSgroup) sg).getCentralAtom() != null) {
                    centers.add(((MulticenterSgroup) sg).getCentralAtom());
                }
            }
        }
    }

    public boolean accept(MolAtom atom) {
        return !centers.contains(atom);
    }
}
