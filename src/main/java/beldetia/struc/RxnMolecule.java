/*
 * Holds a reaction as three lists of component molecules (reactants, products, agents), each
 * attached to the reaction as its parent, plus an optional arrow. atomList and bondList serve a
 * cached union of the reaction's own atoms and bonds followed by those of the reactants, agents
 * and products. The union is rebuilt whenever the mod count has moved since the last build.
 * Components are addressed by a long ID that packs type and index; the splitting methods use it to
 * break a component into connected pieces, appended as new components of the same type.
 */
package beldetia.struc;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import beldetia.struc.graphics.MRArrow;
import beldetia.struc.sgroup.SuperatomSgroup;

/**
 * Reaction: reactant, agent and product molecules (components) and the reaction arrow. As a graph it shows
 * its own (unassigned) atoms followed by those of the reactants, agents and products.
 */
public class RxnMolecule extends Molecule {

    private static final long serialVersionUID = 1L;

    /**
     * These values double as indexes into components, so only 0, 1 and 2 are valid type arguments;
     * any other value throws from List.get.
     */
    public static final int REACTANTS = 0;
    public static final int PRODUCTS = 1;
    public static final int AGENTS = 2;

    private final List<List<Molecule>> components = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
    private MRArrow reactionArrow;
    /**
     * Filled by updateUnion. Being transient, it is null after deserialization, and the null check
     * then forces a rebuild even when the restored counts match.
     */
    private transient List<MolAtom> unionAtoms;
    private transient List<MolBond> unionBonds;
    private transient int unionModCount = -1;

    public RxnMolecule() {
    }

    /** The reaction the graph is or belongs to, or null if it is not part of a reaction. */
    public static RxnMolecule getReaction(MoleculeGraph g) {
        // Starts with g itself, so a reaction passed in returns itself, and a component returns
        // the reaction that addComponent attached it to.
        for (MoleculeGraph m = g; m != null; m = m.getParent()) {
            if (m instanceof RxnMolecule) {
                return (RxnMolecule) m;
            }
        }
        return null;
    }

    @Override
    public boolean isReaction() {
        return true;
    }

    // ---- components ----

    /** Adds a molecule as reactant, product or agent (REACTANTS, PRODUCTS, AGENTS). */
    public void addComponent(Molecule m, int type) {
        // Setting parentGraph lets getReaction and the atom and bond forms of getComponentID find
        // this reaction from a component; changed() records the modification that updateUnion
        // checks for.
        components.get(type).add(m);
        m.parentGraph = this;
        changed();
    }

    public int getReactantCount() {
        return components.get(REACTANTS).size();
    }

    public int getProductCount() {
        return components.get(PRODUCTS).size();
    }

    public int getAgentCount() {
        return components.get(AGENTS).size();
    }

    public Molecule getReactant(int i) {
        return components.get(REACTANTS).get(i);
    }

    public Molecule getProduct(int i) {
        return components.get(PRODUCTS).get(i);
    }

    public Molecule getAgent(int i) {
        return components.get(AGENTS).get(i);
    }

    public Molecule[] getReactants() {
        return components.get(REACTANTS).toArray(new Molecule[0]);
    }

    public Molecule[] getProducts() {
        return components.get(PRODUCTS).toArray(new Molecule[0]);
    }

    public Molecule[] getAgents() {
        return components.get(AGENTS).toArray(new Molecule[0]);
    }

    /** Identifier of a component: its type in the high 32 bits and its index in the low; -1 if none. */
    public long getComponentID(Molecule m) {
        // Types are searched in index order using equals-based indexOf. Example: the fourth
        // product, type 1 and index 3, gives (1 << 32) | 3 = 4294967299.
        for (int type = 0; type < 3; type++) {
            int i = components.get(type).indexOf(m);
            if (i >= 0) {
                return ((long) type << 32) | i;
            }
        }
        return -1;
    }

    public long getComponentID(MolAtom a) {
        // An atom owned directly by the reaction has the reaction itself as its parent, which is
        // in no component list, so this also yields -1.
        return a.getParent() instanceof Molecule ? getComponentID((Molecule) a.getParent()) : -1;
    }

    public long getComponentID(MolBond b) {
        return b.getParent() instanceof Molecule ? getComponentID((Molecule) b.getParent()) : -1;
    }

    public Molecule getComponent(long id) {
        // -1 must be caught first: its high half is -1, and components.get would throw on it.
        if (id == -1) {
            return null;
        }
        // The right shift recovers the type and the int cast keeps the low 32 bits as the index;
        // an index past the end gives null, while a type outside 0..2 throws.
        List<Molecule> list = components.get((int) (id >> 32));
        int i = (int) id;
        return i < list.size() ? list.get(i) : null;
    }

    /** Splits the component into one component per connected fragment. */
    public void splitDisconnectedComponent(long id) {
        Molecule c = getComponent(id);
        int type = (int) (id >> 32);
        // Each round has findFrag collect one fragment of c. If that fragment spans all of c's
        // atoms, c is connected and splitting stops; otherwise everything else moves into a new
        // component, which is then split in turn.
        while (c != null && !c.isEmpty()) {
            SelectionMolecule frag = new SelectionMolecule();
            c.findFrag(0, FRAG_BASIC, frag);
            if (frag.getAtomCount() == c.getAtomCount()) {
                return;
            }
            Molecule rest = new Molecule();
            rest.setDim(c.getDim());
            Set<MolAtom> inFrag = new HashSet<>(frag.atoms);
            List<MolAtom> restAtoms = new ArrayList<>();
            List<MolBond> restBonds = new ArrayList<>();
            for (MolAtom a : c.atoms) {
                if (!inFrag.contains(a)) {
                    restAtoms.add(a);
                }
            }
            for (MolBond b : c.bonds) {
                // Testing only the first atom is enough: a bond never joins two fragments, so both
                // of its ends lie on the same side.
                if (!inFrag.contains(b.getAtom1())) {
                    restBonds.add(b);
                }
            }
            c.moveTo(rest, restAtoms, restBonds);
            addComponent(rest, type);
            c = rest;
        }
    }

    public void splitAllDisconnectedComponents() {
        for (int type = 0; type < 3; type++) {
            for (int i = components.get(type).size() - 1; i >= 0; i--) {
                // Each list is walked from its end. Pieces are appended, so the indexes still to
                // be visited stay valid, and the appended pieces, already split inside
                // splitDisconnectedComponent, are not visited again.
                splitDisconnectedComponent(((long) type << 32) | i);
            }
        }
    }

    /** Drops empty components and refreshes the atom and bond lists. */
    public void rebuildStructures() {
        for (List<Molecule> list : components) {
            list.removeIf(m -> m.isEmpty() && m.getSgroupCount() == 0);
        }
        changed();
    }

    // ---- arrow ----

    /** The reaction arrow; with create true a new one is made (from reactants to products) if missing. */
    public MRArrow getReactionArrow(boolean create) {
        if (reactionArrow == null && create) {
            // Both ends are centroids of atom locations. If they coincide, for example when
            // neither side has atoms, to is moved 2 along x so the direction below has a nonzero
            // length.
            DPoint3 from = centerOf(components.get(REACTANTS));
            DPoint3 to = centerOf(components.get(PRODUCTS));
            if (from.distance(to) < 1e-6) {
                to.x += 2;
            }
            DPoint3 mid = new DPoint3((from.x + to.x) / 2, (from.y + to.y) / 2, 0);
            // The unit direction from reactants to products places the arrow one unit on either
            // side of the midpoint. Example: centres (0,0) and (4,0) give midpoint (2,0),
            // direction (1,0) and an arrow from (1,0) to (3,0).
            double dx = (to.x - from.x) / from.distance(to);
            double dy = (to.y - from.y) / from.distance(to);
            reactionArrow = new MRArrow(new MPoint(mid.x - dx, mid.y - dy), new MPoint(mid.x + dx, mid.y + dy));
        }
        return reactionArrow;
    }

    public void setReactionArrow(MRArrow arrow) {
        reactionArrow = arrow;
    }

    public void removeReactionArrow() {
        if (reactionArrow != null && getDocument() != null) {
            getDocument().removeObject(reactionArrow);
        }
        reactionArrow = null;
    }

    private static DPoint3 centerOf(List<Molecule> list) {
        DPoint3 c = new DPoint3();
        int n = 0;
        for (Molecule m : list) {
            for (MolAtom a : m.atoms) {
                c.add(a.getLocation());
                n++;
            }
        }
        if (n > 0) {
            c.scale(1.0 / n);
        }
        return c;
    }

    // ---- whole reaction ----

    private List<Molecule> parts() {
        List<Molecule> parts = new ArrayList<>();
        // The order is reactants, agents, products, which differs from the index order of the type
        // constants; it fixes the order of atoms in the union.
        for (List<Molecule> list : List.of(components.get(REACTANTS), components.get(AGENTS),
                components.get(PRODUCTS))) {
            parts.addAll(list);
        }
        return parts;
    }

    private void updateUnion() {
        // The union is rebuilt only when the mod count differs from the one recorded at the last
        // build, or when no cache exists; otherwise the same cached lists are handed out.
        if (unionModCount != getModCount() || unionAtoms == null) {
            unionAtoms = new ArrayList<>(atoms);
            unionBonds = new ArrayList<>(bonds);
            for (Molecule m : parts()) {
                unionAtoms.addAll(m.atoms);
                unionBonds.addAll(m.bonds);
            }
            unionModCount = getModCount();
        }
    }

    @Override
    protected List<MolAtom> atomList() {
        updateUnion();
        return unionAtoms;
    }

    @Override
    protected List<MolBond> bondList() {
        updateUnion();
        return unionBonds;
    }

    @Override
    public int getDim() {
        int dim = super.getDim();
        for (Molecule m : parts()) {
            dim = Math.max(dim, m.getDim());
        }
        return dim;
    }

    /** Contracts (true) or expands the superatom S-groups of all components. */
    public void setGUIContracted(boolean contracted) {
        for (Molecule m : parts()) {
            for (Sgroup sg : m.getSgroupArray()) {
                if (sg instanceof SuperatomSgroup) {
                    if (contracted) {
                        ((SuperatomSgroup) sg).contract();
                    } else {
                        ((SuperatomSgroup) sg).expand();
                    }
                }
            }
        }
    }

    @Override
    public void ungroupSgroups() {
        super.ungroupSgroups();
        for (Molecule m : parts()) {
            m.ungroupSgroups();
        }
    }

    @Override
    protected Molecule newInstance() {
        return new RxnMolecule();
    }

    @Override
    protected void copyTo(Molecule m, Map<MolAtom, MolAtom> atomMap) {
        // Components are copied with their own clone and attached through addComponent, so each
        // copy's parent is the new reaction; atomMap is not passed to those clones.
        super.copyTo(m, atomMap);
        RxnMolecule r = (RxnMolecule) m;
        for (int type = 0; type < 3; type++) {
            for (Molecule c : components.get(type)) {
                r.addComponent(c.clone(), type);
            }
        }
        if (reactionArrow != null) {
            r.reactionArrow = (MRArrow) reactionArrow.cloneObject();
        }
    }

    @Override
    public RxnMolecule clone() {
        RxnMolecule r = new RxnMolecule();
        // IdentityHashMap keys atoms by reference, so atoms that compare equal still get separate
        // copies.
        copyTo(r, new IdentityHashMap<>());
        return r;
    }
}
