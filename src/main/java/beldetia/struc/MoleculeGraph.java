package beldetia.struc;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import beldetia.core.util.BondTable;

/**
 * Graph of atoms and bonds: the base of molecules, selections, reactions and R-group molecules. Adding a
 * bond registers it with both end atoms, removing an atom removes its bonds.
 */
public class MoleculeGraph implements Serializable {

    private static final long serialVersionUID = 1L;

    /** findFrag: fragment connected through any bond. */
    public static final int FRAG_BASIC = 1;

    /** Chirality flags of {@link #getChirality(int)}. */
    public static final int PARITY_UNSPEC = 4;
    public static final int CHIRALITY_R = 8;
    public static final int CHIRALITY_S = 16;

    /** Double bond configuration values of {@link #getEZStereo(MolBond)}. */
    public enum EZStereo {
        NONE(0), E(64), Z(128);

        private final int intValue;

        EZStereo(int intValue) {
            this.intValue = intValue;
        }

        public int getIntValue() {
            return intValue;
        }
    }

    protected List<MolAtom> atoms = new ArrayList<>();
    protected List<MolBond> bonds = new ArrayList<>();
    MoleculeGraph parentGraph;
    MDocument document;
    private int dim;
    private boolean absStereo;
    private boolean valenceCheckEnabled = true;
    /** Incremented on every change of the atom or bond lists. */
    int modCount;
    private transient BondTable bondTable;
    private transient int bondTableModCount = -1;

    public MoleculeGraph() {
    }

    // ---- atom and bond lists (composite graphs override these two) ----

    protected List<MolAtom> atomList() {
        return atoms;
    }

    protected List<MolBond> bondList() {
        return bonds;
    }

    /** Change counter of the atom and bond lists (of this graph and its components). */
    protected int getModCount() {
        return modCount;
    }

    /** Counts a change here and in the containing graphs. */
    protected void changed() {
        // The change is passed up so that containing graphs, for example an R-group union, also
        // see it and rebuild their caches.
        modCount++;
        if (parentGraph != null) {
            parentGraph.changed();
        }
    }

    /** Moves the given atoms and bonds of this graph to the target graph. */
    void moveTo(MoleculeGraph target, Iterable<MolAtom> movedAtoms, Iterable<MolBond> movedBonds) {
        // target.add sets the new parent and re-registers each bond. The contains checks in add
        // keep atoms from listing a bond twice.
        for (MolAtom a : movedAtoms) {
            atoms.remove(a);
            target.add(a);
        }
        for (MolBond b : movedBonds) {
            bonds.remove(b);
            target.add(b);
        }
        changed();
    }

    public int getAtomCount() {
        return atomList().size();
    }

    public int getBondCount() {
        return bondList().size();
    }

    public MolAtom getAtom(int i) {
        return atomList().get(i);
    }

    public MolBond getBond(int i) {
        return bondList().get(i);
    }

    public MolAtom[] getAtomArray() {
        return atomList().toArray(new MolAtom[0]);
    }

    public MolBond[] getBondArray() {
        return bondList().toArray(new MolBond[0]);
    }

    public Iterable<MolAtom> atoms() {
        // atoms() returns a copy, so the graph may be changed while the result is iterated.
        return new ArrayList<>(atomList());
    }

    public Iterable<MolBond> bonds() {
        return new ArrayList<>(bondList());
    }

    public int indexOf(MolAtom a) {
        return atomList().indexOf(a);
    }

    public int indexOf(MolBond b) {
        return bondList().indexOf(b);
    }

    public boolean contains(MolAtom a) {
        return indexOf(a) >= 0;
    }

    public boolean contains(MolBond b) {
        return indexOf(b) >= 0;
    }

    public boolean isEmpty() {
        return getAtomCount() == 0;
    }

    /** Adds an atom and makes this graph its parent. */
    public void add(MolAtom a) {
        atoms.add(a);
        // The parent is overwritten; the atom is not taken out of any graph it was in before.
        a.parent = this;
        changed();
    }

    /** Adds a bond and registers it with its end atoms. */
    public void add(MolBond b) {
        bonds.add(b);
        b.parent = this;
        // This guard keeps an atom's bond list free of duplicates when a bond is added again.
        if (!b.getAtom1().bonds.contains(b)) {
            b.getAtom1().bonds.add(b);
        }
        if (!b.getAtom2().bonds.contains(b)) {
            b.getAtom2().bonds.add(b);
        }
        changed();
    }

    /** Removes an atom with all its bonds. */
    public void removeAtom(MolAtom a) {
        // Bonds go first, over a copy, because removeBond shrinks a.bonds.
        for (MolBond b : new ArrayList<>(a.bonds)) {
            removeBond(b);
        }
        if (atoms.remove(a)) {
            // The parent is cleared only if it is this graph, and a change is counted only if the
            // atom was in this list.
            if (a.parent == this) {
                a.parent = null;
            }
            changed();
        }
    }

    public void removeAtom(int i) {
        removeAtom(getAtom(i));
    }

    /** Removes a bond and unregisters it from its end atoms. */
    public void removeBond(MolBond b) {
        // A bond owned by another graph and absent from this list is removed by its owner.
        if (b.parent != null && b.parent != this && !bonds.contains(b)) {
            b.parent.removeBond(b);
            return;
        }
        bonds.remove(b);
        b.getAtom1().bonds.remove(b);
        b.getAtom2().bonds.remove(b);
        if (b.parent == this) {
            b.parent = null;
        }
        changed();
    }

    public void removeBond(int i) {
        removeBond(getBond(i));
    }

    /** Removes all atoms and bonds. */
    public void clear() {
        // Removing an atom also removes its bonds. The second loop takes the bonds left over whose
        // atoms were not in this list.
        for (MolAtom a : new ArrayList<>(atoms)) {
            removeAtom(a);
        }
        for (MolBond b : new ArrayList<>(bonds)) {
            removeBond(b);
        }
    }

    // ---- structure ----

    /** The graph that contains this one (reaction or R-group molecule of a component), or null. */
    public MoleculeGraph getParent() {
        return parentGraph;
    }

    /** The graph of all atoms this graph shows (itself for simple graphs). */
    public MoleculeGraph getGraphUnion() {
        return this;
    }

    /** Object to synchronize on while changing the graph. */
    public Object getLock() {
        // All components lock on the outermost graph, so a reaction and its parts share one
        // monitor.
        return parentGraph != null ? parentGraph.getLock() : this;
    }

    public MDocument getDocument() {
        // The graph's own document comes first; otherwise the containing graph's document is used.
        return document != null || parentGraph == null ? document : parentGraph.getDocument();
    }

    public void setDocument(MDocument document) {
        this.document = document;
    }

    /** Spatial dimension of the coordinates: 0 (none), 2 or 3. */
    public int getDim() {
        return dim;
    }

    public void setDim(int dim) {
        this.dim = dim;
    }

    public boolean isAbsStereo() {
        return absStereo;
    }

    public void setAbsStereo(boolean absStereo) {
        this.absStereo = absStereo;
    }

    public int getSgroupCount() {
        return 0;
    }

    /** The atom itself if it is in this graph, else null. */
    public MolAtom findAtomClone(MolAtom a) {
        return contains(a) ? a : null;
    }

    /** Adds the atoms and bonds connected to atom i to frag (type FRAG_BASIC: through any bond). */
    public void findFrag(int i, int type, SelectionMolecule frag) {
        Set<MolAtom> seen = new HashSet<>();
        Deque<MolAtom> todo = new ArrayDeque<>();
        MolAtom start = getAtom(i);
        // Atoms are marked when queued, not when visited, so each atom enters frag once.
        // Neighbours outside this graph are not followed.
        seen.add(start);
        todo.add(start);
        while (!todo.isEmpty()) {
            MolAtom a = todo.poll();
            frag.add(a);
            for (MolBond b : a.bonds) {
                MolAtom o = b.getOtherAtom(a);
                if (contains(o) && seen.add(o)) {
                    todo.add(o);
                }
            }
        }
        // Bonds are added only after all atoms, and only those with both ends in the fragment.
        for (MolBond b : bondList()) {
            if (seen.contains(b.getAtom1()) && seen.contains(b.getAtom2())) {
                frag.add(b);
            }
        }
    }

    /** Geometric center of the atoms. */
    public DPoint3 calcCenter() {
        DPoint3 c = new DPoint3();
        int n = getAtomCount();
        for (MolAtom a : atomList()) {
            // Each coordinate is divided by n before summing; for example, x = 0 and x = 2 give 1.
            // An empty graph returns the origin.
            c.x += a.getX() / n;
            c.y += a.getY() / n;
            c.z += a.getZ() / n;
        }
        return c;
    }

    /** Applies the transformation to the atom coordinates. */
    public void transform(CTransform3D t) {
        for (MolAtom a : atomList()) {
            a.transform(t);
        }
    }

    /** Bond lookup by atom indices. */
    public BondTable getBondTable() {
        // The table is rebuilt when the change counter moves. Because it is transient, it is
        // rebuilt after deserialization too.
        if (bondTable == null || bondTableModCount != getModCount()) {
            List<MolAtom> al = atomList();
            List<MolBond> bl = bondList();
            BondTable t = BondTable.createBondTable(al.size(), bl.size());
            for (int i = 0; i < bl.size(); i++) {
                MolBond b = bl.get(i);
                int i1 = al.indexOf(b.getAtom1());
                int i2 = al.indexOf(b.getAtom2());
                // Both directions are set so that a lookup works with the atom indices in either
                // order.
                t.setBondIndex(i1, i2, i);
                t.setBondIndex(i2, i1, i);
            }
            bondTable = t;
            bondTableModCount = getModCount();
        }
        return bondTable;
    }

    // ---- valence ----

    public boolean isValenceCheckEnabled() {
        // Components follow the setting of the outermost graph.
        return parentGraph != null ? parentGraph.isValenceCheckEnabled() : valenceCheckEnabled;
    }

    public void setValenceCheckEnabled(boolean enabled) {
        valenceCheckEnabled = enabled;
        valenceCheck();
    }

    /** Checks the valence of every atom. */
    public void valenceCheck() {
        for (MolAtom a : atomList()) {
            a.valenceCheck();
        }
    }

    /** Whether an atom has a valence error (as found by the last valence check). */
    public boolean hasValenceError() {
        for (MolAtom a : atomList()) {
            if (a.hasValenceError()) {
                return true;
            }
        }
        return false;
    }

    /** Lone pairs of atom i from its valence electrons, charge, bonds, hydrogens and radical. */
    public int getLonePairCount(int i) {
        MolAtom a = getAtom(i);
        int e = MolAtom.valenceElectrons(a.getAtno());
        // A negative count means no value is known for the element, so 0 lone pairs are reported.
        if (e < 0) {
            return 0;
        }
        // Example: O with two single bonds and no charge, H or radical gives 6 - 0 - 2 - 0 - 0 =
        // 4, so 2 pairs. An odd remainder rounds down, and a negative one gives 0.
        int free = e - a.getCharge() - a.getBondOrderSum() - a.getImplicitHcount()
                - a.getRadicalValue().getValenceReduction();
        return Math.max(0, free / 2);
    }

    // ---- aromaticity ----

    /** Marks six-membered rings of alternating single and double bonds and pyrrole-like five rings aromatic. */
    public void aromatize() {
        Aromaticity.aromatize(this);
    }

    /** Gives aromatic bonds alternating single and double orders. */
    public void dearomatize() {
        Aromaticity.dearomatize(this);
    }

    // ---- stereo ----

    /**
     * R/S of atom i from its wedges (2D) or coordinates (3D) and neighbour ranks; 0 if not a stereo
     * center, CHIRALITY_R or CHIRALITY_S, PARITY_UNSPEC for a wavy bond.
     */
    public int getChirality(int i) {
        return Stereo.chirality(this, getAtom(i));
    }

    /** E/Z configuration of a double bond from 2D or 3D coordinates and neighbour ranks. */
    public EZStereo getEZStereo(MolBond b) {
        return Stereo.ezStereo(this, b);
    }
}
