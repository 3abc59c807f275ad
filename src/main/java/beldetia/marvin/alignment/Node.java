package beldetia.marvin.alignment;

/**
 * A node of an alignment molecule: here one atom, a sphere around it.
 */
public class Node {

    private final int atomSeq;

    Node(int atomSeq) {
        // One atom per node, so the first atom is the only one.
        this.atomSeq = atomSeq;
    }

    /**
     * @return the index of the (first) atom of the node in the molecule
     */
    public int getFirstAtomSeq() {
        return atomSeq;
    }
}
