package beldetia.marvin.sketch.modules;

import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MAtomSetPoint;
import beldetia.struc.graphics.MElectronContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Atom edits of the editor.
 */
public final class AtomActions {

    private AtomActions() {
    }

    /**
     * Removes the atom with its bonds from its graph, the S-groups it leaves empty, and the document's objects drawn
     * on it (its electrons and graphics attached to it).
     */
    public static void removeAtom(MDocument doc, MolAtom atom) {
        // Electron containers go only with their own atom. Any other object goes when one of its
        // points is an atom set point that includes this atom.
        for (MObject o : doc.getAllObjects()) {
            if (o instanceof MElectronContainer ? ((MElectronContainer) o).getAtom() == atom : isAttachedTo(o, atom)) {
                doc.removeObject(o);
            }
        }
        MoleculeGraph parent = atom.getParent();
        if (parent instanceof Molecule) {
            Molecule mol = (Molecule) parent;
            // The S-groups holding the atom are noted before it is removed, so those it leaves
            // without atoms can be dropped afterwards.
            List<Sgroup> holding = new ArrayList<>();
            for (Sgroup sg : mol.getSgroupArray()) {
                if (sg.contains(atom)) {
                    holding.add(sg);
                }
            }
            mol.removeAtom(atom);
            for (Sgroup sg : holding) {
                if (sg.getAtomCount() == 0) {
                    mol.removeSgroup(sg);
                }
            }
        } else if (parent != null) {
            parent.removeAtom(atom);
        }
    }

    /**
     * Numbers the other R-group attachment points of the graph 1, 2, ... in their order, when the atom is an
     * attachment point on its way out.
     */
    public static void updateAttachmentPointOrder(MolAtom atom) {
        // Only applies to an attachment point atom that still belongs to a graph.
        if (atom.getAtno() != MolAtom.RGROUP_ATTACHMENT || atom.getParent() == null) {
            return;
        }
        int order = 1;
        // Numbering follows array order and skips points with order 0. If the remaining orders are
        // 1 and 3, they become 1 and 2.
        for (MolAtom other : atom.getParent().getAtomArray()) {
            if (other != atom && other.getAtno() == MolAtom.RGROUP_ATTACHMENT
                    && other.getRgroupAttachmentPointOrder() > 0) {
                other.setRgroupAttachmentPointOrder(order++);
            }
        }
    }

    private static boolean isAttachedTo(MObject o, MolAtom atom) {
        for (MPoint p : o.getPoints()) {
            if (p instanceof MAtomSetPoint && Arrays.asList(((MAtomSetPoint) p).getAtoms()).contains(atom)) {
                return true;
            }
        }
        return false;
    }
}
