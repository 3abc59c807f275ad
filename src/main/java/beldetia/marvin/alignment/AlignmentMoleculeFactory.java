package beldetia.marvin.alignment;

import beldetia.marvin.modelling.mm.mmff94.MMFF94Exception;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * Builds {@link AlignmentMolecule}s. Rotatable bonds are the acyclic single bonds whose atoms have a further
 * neighbour each and no triple bond; ring bonds never rotate. The display settings (colour, ring centres,
 * distance ranges, node type, shape) and the flexible ring settings are kept but change nothing here.
 */
public class AlignmentMoleculeFactory {

    private boolean createRingCenters;
    private AlignmentProperties.ColoringScheme color;
    private MMFF forceFieldPotential;
    private boolean generateDistanceRanges;
    private AlignmentProperties.NodeType nodeType;
    private AlignmentProperties.OrientationAnchor shape;
    private int flexibleRingRotatableBondCount;
    private int flexibleRingSize;

    public void setCreateRingCenters(boolean createRingCenters) {
        this.createRingCenters = createRingCenters;
    }

    public void setColor(AlignmentProperties.ColoringScheme color) {
        this.color = color;
    }

    public void setForceFieldPotential(MMFF forceFieldPotential) {
        this.forceFieldPotential = forceFieldPotential;
    }

    public void setGenerateDistanceRanges(boolean generateDistanceRanges) {
        this.generateDistanceRanges = generateDistanceRanges;
    }

    public void setNodeType(AlignmentProperties.NodeType nodeType) {
        this.nodeType = nodeType;
    }

    public void setShape(AlignmentProperties.OrientationAnchor shape) {
        this.shape = shape;
    }

    public void setFlexibleRingRotatableBondCount(int flexibleRingRotatableBondCount) {
        this.flexibleRingRotatableBondCount = flexibleRingRotatableBondCount;
    }

    public void setFlexibleRingSize(int flexibleRingSize) {
        this.flexibleRingSize = flexibleRingSize;
    }

    /**
     * @param m a molecule with explicit hydrogens and 3D coordinates
     * @return a {@link FlexibleMolecule} if m has rotatable bonds, else a rigid {@link AlignmentMolecule}
     * @throws AlignmentException if the force field cannot be set up for m
     */
    public AlignmentMolecule createFixedAndFlexible(Molecule m) throws AlignmentException {
        int n = m.getAtomCount();
        // adj[i] lists the indices of the atoms bonded to i, in bond order. coords is a fresh
        // copy, so turning dihedrals never moves the atoms of m.
        int[][] adj = new int[n][];
        double[][] coords = new double[n][];
        boolean[] triple = new boolean[n];
        for (int i = 0; i < n; i++) {
            MolAtom a = m.getAtom(i);
            coords[i] = new double[] {a.getX(), a.getY(), a.getZ()};
            adj[i] = new int[a.getBondCount()];
            for (int k = 0; k < adj[i].length; k++) {
                adj[i][k] = m.indexOf(a.getLigand(k));
                // A triple bond at either end of a single bond rules that bond out as rotatable.
                triple[i] |= a.getBond(k).getType() == MolBond.TRIPLE;
            }
        }
        List<Dihedral> dihedrals = new ArrayList<>();
        for (int i = 0; i < m.getBondCount(); i++) {
            MolBond bond = m.getBond(i);
            int b = m.indexOf(bond.getAtom1());
            int c = m.indexOf(bond.getAtom2());
            // Both bond atoms need a further neighbour, else no dihedral A-B-C-D exists and
            // firstOther would read past the array.
            if (bond.getType() != MolBond.SINGLE || triple[b] || triple[c] || adj[b].length < 2
                    || adj[c].length < 2) {
                continue;
            }
            BitSet bSide = side(adj, b, c);
            // c is reached from b without the bond b-c only when the bond lies in a ring, so ring
            // bonds are skipped.
            if (bSide.get(c)) {
                continue;
            }
            // Each side set excludes its own start atom. All dihedrals share coords, so they turn
            // the same copy.
            dihedrals.add(new Dihedral(firstOther(adj[b], c), b, c, firstOther(adj[c], b), bSide,
                    side(adj, c, b), coords));
        }
        // With no rotatable bond the molecule is rigid and the force field is never set up.
        if (dihedrals.isEmpty()) {
            return new AlignmentMolecule(m);
        }
        try {
            // forceFieldPotential must be set before this call; if it is null, a
            // NullPointerException is thrown here.
            forceFieldPotential.init(m);
        } catch (MMFF94Exception e) {
            throw new AlignmentException(e);
        }
        return new FlexibleMolecule(m, coords, dihedrals, forceFieldPotential.getForceField());
    }

    /**
     * The atoms reached from start without crossing the bond start-other, start excluded.
     */
    private static BitSet side(int[][] adj, int start, int other) {
        // Breadth-first search. Only the direct step start->other is barred, so in a ring other is
        // still reached the long way round. Example: for the chain 0-1-2-3, side(adj, 1, 2) = {0}
        // and side(adj, 2, 1) = {3}.
        BitSet seen = new BitSet();
        List<Integer> queue = new ArrayList<>();
        queue.add(start);
        seen.set(start);
        for (int q = 0; q < queue.size(); q++) {
            for (int nb : adj[queue.get(q)]) {
                if (!seen.get(nb) && !(queue.get(q) == start && nb == other)) {
                    seen.set(nb);
                    queue.add(nb);
                }
            }
        }
        // start is left out, as the Dihedral side sets exclude the bond atoms.
        seen.clear(start);
        return seen;
    }

    private static int firstOther(int[] neighbours, int not) {
        // If neighbours[0] equals not, a second neighbour must exist; the caller ensures two.
        return neighbours[0] != not ? neighbours[0] : neighbours[1];
    }
}
