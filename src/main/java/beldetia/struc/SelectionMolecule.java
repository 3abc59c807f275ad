package beldetia.struc;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * A selection of atoms and bonds of other graphs. Adding or removing does not change the atoms' parents or
 * neighbours.
 */
public class SelectionMolecule extends MoleculeGraph implements Cloneable {

    private static final long serialVersionUID = 1L;

    public SelectionMolecule() {
    }

    @Override
    public void add(MolAtom a) {
        // Duplicates are ignored. The search is linear in the selection size.
        if (!atoms.contains(a)) {
            atoms.add(a);
            changed();
        }
    }

    @Override
    public void add(MolBond b) {
        if (!bonds.contains(b)) {
            bonds.add(b);
            changed();
        }
    }

    /** Removes the atom and its bonds from the selection. */
    @Override
    public void removeAtom(MolAtom a) {
        // This uses the atom's own bond list, so its bonds leave the selection even if they were
        // selected separately.
        for (int i = 0; i < a.getBondCount(); i++) {
            bonds.remove(a.getBond(i));
        }
        atoms.remove(a);
        changed();
    }

    @Override
    public void removeBond(MolBond b) {
        bonds.remove(b);
        changed();
    }

    /** Empties the selection. */
    @Override
    public void clear() {
        atoms.clear();
        bonds.clear();
        changed();
    }

    @Override
    public int getDim() {
        // The selection takes the dimension of the first atom's graph. An empty selection or a
        // parentless atom falls back to its own.
        return !atoms.isEmpty() && atoms.get(0).getParent() != null ? atoms.get(0).getParent().getDim() : super.getDim();
    }

    /** A selection of new copies of the selected atoms and the selected bonds among them. */
    @Override
    public SelectionMolecule clone() {
        SelectionMolecule s = new SelectionMolecule();
        Map<MolAtom, MolAtom> copies = new IdentityHashMap<>();
        for (MolAtom a : atoms) {
            MolAtom c = a.cloneAtom();
            copies.put(a, c);
            s.add(c);
        }
        for (MolBond b : bonds) {
            MolAtom a1 = copies.get(b.getAtom1());
            MolAtom a2 = copies.get(b.getAtom2());
            // A bond with an unselected end is dropped, since the copy has no atom for that end.
            if (a1 != null && a2 != null) {
                MolBond c = b.cloneBond(a1, a2);
                // The copies are linked at both ends so the cloned atoms are connected. The
                // original atoms are not touched.
                a1.bonds.add(c);
                a2.bonds.add(c);
                s.add(c);
            }
        }
        s.setDim(getDim());
        return s;
    }

    /** Puts copies of the selected atoms and bonds into the molecule. */
    public void clonecopy(Molecule m) {
        // fuse receives fresh copies, so the selected originals stay in their own graphs.
        m.fuse(clone());
        m.setDim(getDim());
    }
}
