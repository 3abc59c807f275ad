package beldetia.sss.util;

import beldetia.common.util.TernaryBoolean;
import beldetia.sss.screen.fpgenerators.GeneratorUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.HashMap;
import java.util.Map;

/**
 * Ring membership of the atoms of a molecule: a bond is a ring bond if it is not a bridge of the graph
 * (found by the lowest reachable depth-first order).
 */
public class RingMembershipUtil {

    private final MolAtom[] atoms;
    /**
     * Maps atoms to array positions; a bond to an atom outside the array gets null and is skipped
     * in search.
     */
    private final Map<MolAtom, Integer> indexes = new HashMap<>();
    private final int[] ringBondCounts;
    private final int[] order;
    private final int[] low;
    private final boolean genericAtomsUnknown;
    /**
     * Order 0 marks an unvisited atom, so the counter numbers atoms from 1.
     */
    private int counter;

    /**
     * @param mol                 the molecule
     * @param genericAtomsUnknown whether atoms standing for a group of atoms (R-groups, homology groups,
     *                            link nodes) out of rings have unknown ring membership
     * @param queryMode           whether the molecule is a query
     */
    public RingMembershipUtil(Molecule mol, boolean genericAtomsUnknown, boolean queryMode) {
        this.genericAtomsUnknown = genericAtomsUnknown;
        atoms = mol.getAtomArray();
        for (int i = 0; i < atoms.length; i++) {
            indexes.put(atoms[i], i);
        }
        ringBondCounts = new int[atoms.length];
        order = new int[atoms.length];
        low = new int[atoms.length];
        // One depth-first tree per unvisited atom, so every fragment of a disconnected molecule is
        // covered.
        for (int i = 0; i < atoms.length; i++) {
            if (order[i] == 0) {
                search(i, null);
            }
        }
    }

    /**
     * @return TRUE if the atom has a ring bond, UNKNOWN for generic atoms out of rings (if so asked), else FALSE
     */
    public TernaryBoolean isRingAtom(MolAtom atom, int index) {
        // The index must be the atom's position in the molecule's atom array at construction.
        if (ringBondCounts[index] > 0) {
            return TernaryBoolean.TRUE;
        }
        return genericAtomsUnknown && GeneratorUtil.isTopologyExclusion(atom) ? TernaryBoolean.UNKNOWN : TernaryBoolean.FALSE;
    }

    public int getNumberOfRingBonds(MolAtom atom, int index) {
        return ringBondCounts[index];
    }

    private void search(int index, MolBond parentBond) {
        order[index] = ++counter;
        low[index] = order[index];
        MolAtom atom = atoms[index];
        for (int b = 0; b < atom.getBondCount(); b++) {
            MolBond bond = atom.getBond(b);
            Integer other = indexes.get(bond.getOtherAtom(atom));
            if (bond == parentBond || other == null) {
                continue;
            }
            if (order[other] == 0) {
                search(other, bond);
                low[index] = Math.min(low[index], low[other]);
                // The tree bond lies on a ring if the child's subtree reaches this atom or above.
                // For a triangle A-B-C visited in that order, C's back edge to A gives low 1
                // throughout, so each atom ends with 2 ring bonds.
                if (low[other] <= order[index]) {
                    ringBondCounts[index]++;
                    ringBondCounts[other]++;
                }
            } else if (order[other] < order[index]) {
                low[index] = Math.min(low[index], order[other]);
                ringBondCounts[index]++;
                ringBondCounts[other]++;
            }
        }
    }
}
