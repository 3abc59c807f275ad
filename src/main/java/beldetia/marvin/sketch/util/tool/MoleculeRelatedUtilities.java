package beldetia.marvin.sketch.util.tool;

import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.SelectionMolecule;

/**
 * Selection helpers of the editor's tools and commands.
 */
public final class MoleculeRelatedUtilities {

    private MoleculeRelatedUtilities() {
    }

    /** Whether an atom or a graphics object of the document is selected. */
    public static boolean hasSelection(MDocument doc) {
        // Atoms are checked before graphics objects, and the method returns at the first selected
        // one. Bond selection is not looked at.
        for (MolAtom a : doc.getMainMoleculeGraph().getAtomArray()) {
            if (a.isSelected()) {
                return true;
            }
        }
        for (MObject o : doc.getAllObjects()) {
            if (o.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /** Selects the atom and its bonds to the atoms already selected. */
    public static void selectAtom(MolAtom atom, SelectionMolecule selection) {
        atom.setSelected(true);
        selection.add(atom);
        // A bond is added only when its other end is already selected. Selecting atoms one at a
        // time, in any order, adds each bond between them once its second end comes in.
        for (int i = 0; i < atom.getBondCount(); i++) {
            MolBond b = atom.getBond(i);
            if (selection.contains(b.getOtherAtom(atom))) {
                selection.add(b);
            }
        }
    }
}
