package beldetia.marvin.sketch.modules;

import beldetia.struc.MSelectionDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.SelectionMolecule;

/**
 * Extends the selection an S-group is about to be made of.
 */
public final class SgroupUpdate {

    private SgroupUpdate() {
    }

    /** Adds the rest of each fragment of the molecule that has a selected atom. */
    public static void extendSgroupSelectionToWholeFragments(MoleculeGraph selGraph, MSelectionDocument selection,
                                                             Molecule mol) {
        // Fragments collect in one selection. Atoms already collected or not in the molecule start
        // no new search, so each fragment is searched only once.
        SelectionMolecule frags = new SelectionMolecule();
        for (MolAtom a : selGraph.getAtomArray()) {
            if (!frags.contains(a) && mol.contains(a)) {
                mol.findFrag(mol.indexOf(a), MoleculeGraph.FRAG_BASIC, frags);
            }
        }
        // Atoms are added before bonds, so both ends of every added bond are already in the
        // selection graph.
        for (MolAtom a : frags.getAtomArray()) {
            selGraph.add(a);
        }
        for (MolBond b : frags.getBondArray()) {
            selGraph.add(b);
        }
    }

    /** Adds the bonds of the molecule between selected atoms. */
    public static void extendSgroupSelectionToSubgraph(MoleculeGraph selGraph, MSelectionDocument selection,
                                                       Molecule mol) {
        for (MolBond b : mol.getBondArray()) {
            // Bonds with only one end selected are left out.
            if (selGraph.contains(b.getAtom1()) && selGraph.contains(b.getAtom2())) {
                selGraph.add(b);
            }
        }
    }
}
