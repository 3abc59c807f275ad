/*
 * Multiple S-group that keeps an expanded flag, reported as the X state, and a list of repeating
 * unit atoms; newInstance and copyTo carry both into a copy, mapping the atoms through the copy's
 * atom map.
 */
package beldetia.struc.sgroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;

/**
 * A unit repeated n times (the subscript); the repeating unit atoms are the ones shown when contracted.
 */
public class MultipleSgroup extends Sgroup {

    private static final long serialVersionUID = 1L;

    private boolean expanded;
    private final List<MolAtom> repeatingUnitAtoms = new ArrayList<>();

    public MultipleSgroup(Molecule parent, boolean expanded) {
        super(parent, SgroupType.MULTIPLE);
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public int getXState() {
        return expanded ? XSTATE_X : XSTATE_C;
    }

    /** Marks (true) or unmarks an atom of the repeating unit. */
    public void setRepeatingUnitAtom(MolAtom a, boolean unit) {
        // Removing first keeps each atom in the list at most once: marking an atom twice leaves
        // one entry, and unmarking an atom not in the list does nothing.
        repeatingUnitAtoms.remove(a);
        if (unit) {
            repeatingUnitAtoms.add(a);
        }
    }

    @Override
    protected Sgroup newInstance(Molecule m) {
        // The expanded flag goes through the constructor here, so copyTo does not set it.
        return new MultipleSgroup(m, expanded);
    }

    @Override
    protected void copyTo(Sgroup sg, Map<MolAtom, MolAtom> atomMap) {
        super.copyTo(sg, atomMap);
        // An atom missing from atomMap is added to the copy as the original atom.
        for (MolAtom a : repeatingUnitAtoms) {
            ((MultipleSgroup) sg).repeatingUnitAtoms.add(atomMap.getOrDefault(a, a));
        }
    }
}
