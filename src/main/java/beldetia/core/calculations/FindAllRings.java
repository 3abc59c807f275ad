package beldetia.core.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds all simple rings up to a size by a bounded depth-first search from the lowest atom index of
 * each ring. Each ring is found once and given as atom indices in cyclic order.
 */
public class FindAllRings {

    private MoleculeGraph graph;
    private final List<int[]> aromaticRings = new ArrayList<>();
    private final List<int[]> aliphaticRings = new ArrayList<>();
    private int[] path;
    private MolBond[] pathBonds;
    private boolean[] onPath;
    private boolean[] inCore;
    private int maxRingSize;
    private int minRingSize;
    private boolean aromaticOnly;
    private long deadline;
    private boolean limitReached;

    public void setGraph(MoleculeGraph graph) {
        this.graph = graph;
    }

    /**
     * Searches the rings without a time limit.
     *
     * @param maxRingSize  largest ring size searched
     * @param aromaticOnly keep the aromatic rings only
     * @param minRingSize  smallest ring size kept
     */
    public void startRingSearch(int maxRingSize, boolean aromaticOnly, int minRingSize) {
        startRingSearch(maxRingSize, aromaticOnly, minRingSize, 0);
    }

    /**
     * Searches the rings; the search stops after the time limit (seconds, 0 for none),
     * see {@link #calculationLimitReached()}.
     */
    public void startRingSearch(int maxRingSize, boolean aromaticOnly, int minRingSize, int timeLimit) {
        this.maxRingSize = maxRingSize;
        // Rings of fewer than 3 atoms are never kept, whatever minRingSize is.
        this.minRingSize = Math.max(3, minRingSize);
        this.aromaticOnly = aromaticOnly;
        // Seconds are turned into milliseconds in long arithmetic; 0 or a negative limit means no
        // deadline.
        this.deadline = timeLimit > 0 ? System.currentTimeMillis() + timeLimit * 1000L : Long.MAX_VALUE;
        limitReached = false;
        aromaticRings.clear();
        aliphaticRings.clear();
        int n = graph.getAtomCount();
        // A path never grows past maxRingSize atoms, so these arrays are sized to it.
        path = new int[maxRingSize];
        pathBonds = new MolBond[maxRingSize];
        onPath = new boolean[n];
        // Atoms left out of the core lie on no ring, so the search never starts from them or
        // passes through them.
        findCore(n);
        // Stops once the limit is reached, leaving the rings found so far in the lists.
        for (int start = 0; start < n && !limitReached; start++) {
            if (inCore[start]) {
                path[0] = start;
                onPath[start] = true;
                walk(start, 1);
                onPath[start] = false;
            }
        }
    }

    /**
     * @return [0] aromatic rings (all bonds aromatic), [1] the other rings
     */
    public int[][][] getAromaticAndAliphaticRings() {
        return new int[][][] {aromaticRings.toArray(new int[0][]), aliphaticRings.toArray(new int[0][])};
    }

    /**
     * @return whether the last search stopped at its time limit
     */
    public boolean calculationLimitReached() {
        return limitReached;
    }

    /** marks the atoms left after removing atoms with less than two neighbours, repeatedly */
    private void findCore(int n) {
        inCore = new boolean[n];
        int[] degree = new int[n];
        List<Integer> leaves = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            inCore[i] = true;
            degree[i] = graph.getAtom(i).getBondCount();
            if (degree[i] < 2) {
                leaves.add(i);
            }
        }
        while (!leaves.isEmpty()) {
            int leaf = leaves.remove(leaves.size() - 1);
            // An atom can be queued twice, once at start and again when its degree drops; this
            // check skips the repeat.
            if (inCore[leaf]) {
                inCore[leaf] = false;
                MolAtom atom = graph.getAtom(leaf);
                for (int b = 0; b < atom.getBondCount(); b++) {
                    int other = graph.indexOf(atom.getBond(b).getOtherAtom(atom));
                    if (inCore[other] && --degree[other] < 2) {
                        leaves.add(other);
                    }
                }
            }
        }
    }

    private void walk(int atomIndex, int length) {
        // The clock is read only at path lengths divisible by 8.
        if ((length & 7) == 0 && System.currentTimeMillis() > deadline) {
            limitReached = true;
        }
        if (limitReached) {
            return;
        }
        MolAtom atom = graph.getAtom(atomIndex);
        for (int b = 0; b < atom.getBondCount(); b++) {
            MolBond bond = atom.getBond(b);
            int next = graph.indexOf(bond.getOtherAtom(atom));
            // Recorded before the branch so that a ring-closing bond sits at index length - 1 for
            // addRing.
            pathBonds[length - 1] = bond;
            if (next == path[0]) {
                // Each ring is walked in both directions from its start; keeping only the one with
                // path[1] < path[length - 1] reports it once.
                if (length >= minRingSize && path[1] < path[length - 1]) {
                    addRing(length);
                }
            } else if (next > path[0] && inCore[next] && !onPath[next] && length < maxRingSize) {
                path[length] = next;
                onPath[next] = true;
                walk(next, length + 1);
                onPath[next] = false;
            }
        }
    }

    private void addRing(int length) {
        boolean aromatic = true;
        for (int i = 0; i < length; i++) {
            // A ring is aromatic only if every bond, the closing one included, is aromatic.
            aromatic &= pathBonds[i].getType() == MolBond.AROMATIC;
        }
        int[] ring = new int[length];
        System.arraycopy(path, 0, ring, 0, length);
        if (aromatic) {
            aromaticRings.add(ring);
        } else if (!aromaticOnly) {
            aliphaticRings.add(ring);
        }
    }
}
