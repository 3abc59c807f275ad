/*
 * Holds one edge of a molecule graph: its two end atoms plus one packed int of type and flags,
 * read and written through masks so that changing one field leaves the other bits intact.
 * MoleculeGraph.add sets parent and registers the bond in both atoms' bond lists, and removeBond
 * undoes both. getStereo1 reads the wedge from either end, and cloneBond makes an unattached copy
 * between new atoms, as Molecule.copyTo and mergeAtoms use.
 */
package beldetia.struc;


/**
 * Bond (edge) of a molecule graph. The type and the stereo, topology and reaction flags share one int:
 * bits 0-3 type, 4-5 wedge (STEREO1), 6-8 cis/trans (STEREO2), 9 stereo care, 10-11 topology, 12-15
 * reacting center.
 */
public class MolBond extends PropertyHolder implements Cloneable {

    private static final long serialVersionUID = 1L;

    public static final int SINGLE = 1;
    public static final int DOUBLE = 2;
    public static final int TRIPLE = 3;
    public static final int AROMATIC = 4;
    public static final int SINGLE_OR_DOUBLE = 5;
    public static final int SINGLE_OR_AROMATIC = 6;
    public static final int DOUBLE_OR_AROMATIC = 7;
    public static final int ANY = 8;
    public static final int COORDINATE = 9;
    /**
     * Bits above this mask hold stereo, topology and reaction data, so compare getType() rather
     * than flags with the type codes above.
     */
    public static final int TYPE_MASK = 0xf;

    public static final int UP = 0x10;
    public static final int DOWN = 0x20;
    /**
     * WAVY sets both wedge bits, so it equals STEREO1_MASK and reads the same from either end.
     */
    public static final int WAVY = 0x30;
    public static final int STEREO1_MASK = 0x30;
    public static final int CIS = 0x40;
    public static final int TRANS = 0x80;
    public static final int CTUNSPEC = 0x100;
    public static final int STEREO2_MASK = 0x1c0;
    public static final int STEREO_CARE = 0x200;
    public static final int TOPOLOGY_RING = 0x400;
    public static final int TOPOLOGY_CHAIN = 0x800;
    public static final int TOPOLOGY_MASK = 0xc00;
    public static final int REACTING_CENTER_MASK = 0xf000;

    /**
     * Set by MoleculeGraph.add and cleared by removeBond of that graph; null for a fresh cloneBond
     * result.
     */
    MoleculeGraph parent;
    private MolAtom atom1;
    private MolAtom atom2;
    private int flags;
    private int setSeq;
    private boolean bold;
    private String querystr;

    public MolBond(MolAtom a1, MolAtom a2) {
        this(a1, a2, SINGLE);
    }

    public MolBond(MolAtom a1, MolAtom a2, int flags) {
        atom1 = a1;
        atom2 = a2;
        this.flags = flags;
    }

    public MoleculeGraph getParent() {
        return parent;
    }

    public MolAtom getAtom1() {
        return atom1;
    }

    public MolAtom getAtom2() {
        return atom2;
    }

    /** Replaces the end atoms (the bond must not be in a molecule). */
    public void setAtoms(MolAtom a1, MolAtom a2) {
        atom1 = a1;
        atom2 = a2;
    }

    public MolAtom getOtherAtom(MolAtom a) {
        // Gives null when a is neither end.
        return a == atom1 ? atom2 : a == atom2 ? atom1 : null;
    }

    public boolean contains(MolAtom a) {
        return a == atom1 || a == atom2;
    }

    public int getType() {
        return flags & TYPE_MASK;
    }

    public void setType(int type) {
        // Only the type bits change: with flags 0x212 (double, UP, stereo care), setType(TRIPLE)
        // gives 0x210 | 3 = 0x213; a type above 15 keeps only its low four bits.
        flags = (flags & ~TYPE_MASK) | (type & TYPE_MASK);
    }

    public BondType getBondType() {
        return BondType.getBondType(getType());
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setFlags(int value, int mask) {
        // Replaces only the masked bits, e.g. setFlags(DOWN, STEREO1_MASK) changes the wedge and
        // keeps the type and cis/trans bits.
        flags = (flags & ~mask) | (value & mask);
    }

    /** The wedge as seen from atom a: UP and DOWN swap when seen from the narrow end's partner. */
    public int getStereo1(MolAtom a) {
        int s = flags & STEREO1_MASK;
        if (a == atom1 || s == WAVY) {
            return s;
        }
        // Seen from atom2, UP 0x10 reads as DOWN and DOWN as UP; an atom that is neither end gets
        // 0.
        return a == atom2 ? (s == UP ? DOWN : s == DOWN ? UP : 0) : 0;
    }

    public double getLength() {
        return atom1.getLocation().distance(atom2.getLocation());
    }

    public int getSetSeq() {
        return setSeq;
    }

    public void setSetSeq(int seq) {
        setSeq = seq;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public String getQuerystr() {
        return querystr;
    }

    public void setQuerystr(String query) {
        querystr = query;
    }

    /** A copy of the bond between the given atoms (not added to any molecule). */
    public MolBond cloneBond(MolAtom a1, MolAtom a2) {
        // The copy has its own property map but no parent until a graph adds it.
        MolBond b = new MolBond(a1, a2, flags);
        b.setSeq = setSeq;
        b.bold = bold;
        b.querystr = querystr;
        b.copyProperties(this);
        return b;
    }

    @Override
    public String toString() {
        // Any other type, query types included, prints as '-'.
        return "Bond(" + atom1 + (getType() == DOUBLE ? "=" : getType() == TRIPLE ? "#"
                : getType() == AROMATIC ? ":" : "-") + atom2 + ")";
    }
}
