package beldetia.marvin.sketch.modules;

import beldetia.marvin.sketch.EditorContext;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.MultipleSgroup;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * S-group edits of the editor: expanding, adding a new S-group, and those that go with removing atoms and bonds. An S-group that loses part of its atoms (other than a data
 * S-group, whose data stays on the rest) no longer stands for what it named and is ungrouped, its atoms kept.
 */
public final class SgroupUtilShadow {

    private SgroupUtilShadow() {
    }

    /** Removes the S-group the atom's removal breaks: the group of a contracted abbreviation's atom. */
    public static void removeBrokenSgroup(MolAtom atom) {
        // Any other atom, or an S-group atom outside a Molecule, leaves the S-groups unchanged.
        if (atom instanceof SgroupAtom && atom.getParent() instanceof Molecule) {
            ((Molecule) atom.getParent()).removeSgroup(((SgroupAtom) atom).getSgroup());
        }
    }

    /**
     * @param withParents whether the S-groups holding those groups are ungrouped too
     * @return the S-groups to ungroup when the atom is removed
     */
    public static Set<Sgroup> getRemovableSgroupOf(MolAtom atom, boolean withParents, EditorContext context) {
        Set<Sgroup> removable = new LinkedHashSet<>();
        if (atom.getParent() instanceof Molecule) {
            for (Sgroup sg : ((Molecule) atom.getParent()).getSgroupArray()) {
                // Data S-groups are never listed: their data stays on the remaining atoms.
                if (!(sg instanceof DataSgroup) && sg.contains(atom)) {
                    // With withParents, the walk goes up the whole parent chain. The linked set
                    // keeps the order found and lists a parent shared by several groups only once.
                    for (Sgroup s = sg; s != null; s = withParents ? s.getParentSgroup() : null) {
                        removable.add(s);
                    }
                }
            }
        }
        return removable;
    }

    /** Ungroups the S-groups still in their molecule, keeping their atoms. */
    public static void ungroupSgroups(Set<Sgroup> sgroups, EditorContext context) {
        for (Sgroup sg : sgroups) {
            Molecule mol = sg.getParentMolecule();
            // Skips S-groups with no molecule or no longer in its S-group array. A set gathered
            // before other edits can therefore still be passed safely.
            if (mol != null && Arrays.asList(mol.getSgroupArray()).contains(sg)) {
                mol.ungroupSgroup(sg);
            }
        }
    }

    /** Ungroups the S-groups (other than data) holding both atoms of the bond, which is being removed. */
    public static void ungroupSgroupOf(MolBond bond, EditorContext context) {
        if (!(bond.getParent() instanceof Molecule)) {
            return;
        }
        Molecule mol = (Molecule) bond.getParent();
        for (Sgroup sg : mol.getSgroupArray()) {
            // Only groups containing both ends are ungrouped. A bond leaving a group keeps the
            // group.
            if (!(sg instanceof DataSgroup) && sg.contains(bond.getAtom1()) && sg.contains(bond.getAtom2())) {
                mol.ungroupSgroup(sg);
            }
        }
    }

    /** Expands a contracted superatom or multiple S-group of the molecule. */
    public static void expandSgroup(Sgroup sg, Molecule mol) {
        // Other S-group types are left unchanged.
        if (sg instanceof SuperatomSgroup) {
            ((SuperatomSgroup) sg).expand();
        } else if (sg instanceof MultipleSgroup) {
            ((MultipleSgroup) sg).setExpanded(true);
        }
    }

    /** Adds a new S-group to the molecule, under the parent S-group if one is given. */
    public static void addToSgroupHierarchy(Molecule mol, Sgroup sg, Sgroup parent, EditorContext context) {
        // The S-group joins the molecule before it is given its parent.
        mol.addSgroup(sg);
        if (parent != null) {
            sg.setParentSgroup(parent);
        }
    }
}
