package beldetia.struc.sgroup;

import java.util.Map;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;

/**
 * Multicenter attachment (e.g. a haptic ligand): a central pseudo atom stands for the group of atoms it is
 * bound to as a whole.
 */
public class MulticenterSgroup extends Sgroup {

    private static final long serialVersionUID = 1L;

    private MolAtom centralAtom;

    public MulticenterSgroup(Molecule parent) {
        super(parent, SgroupType.MULTICENTER);
    }

    public MolAtom getCentralAtom() {
        return centralAtom;
    }

    public void setCentralAtom(MolAtom a) {
        centralAtom = a;
    }

    /** Whether the central atom has a bond other than a coordinate bond. */
    public boolean hasNonCoordinateBond() {
        // No central atom, or one with no bonds, counts as having no such bond.
        if (centralAtom == null) {
            return false;
        }
        for (int i = 0; i < centralAtom.getBondCount(); i++) {
            if (centralAtom.getBond(i).getType() != MolBond.COORDINATE) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasBrackets() {
        return false;
    }

    @Override
    protected Sgroup newInstance(Molecule m) {
        return new MulticenterSgroup(m);
    }

    @Override
    protected void copyTo(Sgroup sg, Map<MolAtom, MolAtom> atomMap) {
        // The copy maps the central atom through atomMap; an atom missing from the map is kept as
        // the original object.
        super.copyTo(sg, atomMap);
        ((MulticenterSgroup) sg).centralAtom = centralAtom == null ? null : atomMap.getOrDefault(centralAtom, centralAtom);
    }
}
