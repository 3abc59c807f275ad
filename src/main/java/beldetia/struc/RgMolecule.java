/*
 * Combines a root molecule and R-group member molecules into one graph whose atom and bond lists
 * are rebuilt on demand from those parts. Each part's parentGraph points here, so any change
 * inside a part runs changed() on this object too, and that bumped modCount tells updateUnion to
 * rebuild its cache. Atoms and bonds added through this object go to the root, and valence checks
 * and ungrouping run on each part in turn. Cloning copies the inherited molecule data, then clones
 * the root and every member and links them to the copy.
 */
package beldetia.struc;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * R-group query: a root molecule with R atoms and, for each R-group, its member molecules. As a graph it
 * shows the atoms of the root followed by those of the members; atoms added to it go to the root.
 */
public class RgMolecule extends Molecule implements RgMoleculeGraphIface {

    private static final long serialVersionUID = 1L;

    private Molecule root = new Molecule();
    private final List<Integer> rgroupIds = new ArrayList<>();
    /**
     * Parallel to rgroupIds: entry i holds the members of R-group rgroupIds.get(i), and addRgroup
     * keeps both lists the same length.
     */
    private final List<List<Molecule>> members = new ArrayList<>();
    /**
     * Cached concatenation of the parts' lists; unionModCount -1 forces the first build.
     */
    private transient List<MolAtom> unionAtoms;
    private transient List<MolBond> unionBonds;
    private transient int unionModCount = -1;

    public RgMolecule() {
        // Linking the root lets its adds and removes reach this graph's changed(), which
        // invalidates the union cache.
        root.parentGraph = this;
    }

    public Molecule getRoot() {
        return root;
    }

    public void setRoot(Molecule root) {
        // The old root is detached so its later changes no longer count here; changed() then
        // forces a rebuild of the union.
        this.root.parentGraph = null;
        this.root = root;
        root.parentGraph = this;
        changed();
    }

    @Override
    public MoleculeGraph getRootG() {
        return root;
    }

    /** Adds a member to the R-group with the given number (R1, R2...), creating the R-group if needed. */
    public void addRgroup(int rgroupId, Molecule member) {
        // Ids keep first-use order: addRgroup(2, m1), addRgroup(1, m2), addRgroup(2, m3) give ids
        // [2, 1] and members [[m1, m3], [m2]], so getRgroupDisplayLabel(0) is "R2".
        int i = rgroupIds.indexOf(rgroupId);
        if (i < 0) {
            rgroupIds.add(rgroupId);
            members.add(new ArrayList<>());
            i = rgroupIds.size() - 1;
        }
        members.get(i).add(member);
        member.parentGraph = this;
        changed();
    }

    @Override
    public int getRgroupCount() {
        return rgroupIds.size();
    }

    public int getRgroupId(int i) {
        return rgroupIds.get(i);
    }

    @Override
    public int getRgroupMemberCount(int i) {
        return members.get(i).size();
    }

    public Molecule getRgroupMember(int i, int j) {
        return members.get(i).get(j);
    }

    @Override
    public MoleculeGraph getRgroupMemberG(int i, int j) {
        return getRgroupMember(i, j);
    }

    @Override
    public String getRgroupDisplayLabel(int i) {
        return "R" + rgroupIds.get(i);
    }

    /**
     * This order fixes atom indices: with a 5-atom root and one 3-atom R1 member, indices 0 to 4
     * are root atoms and 5 to 7 the member's.
     */
    private List<Molecule> parts() {
        List<Molecule> parts = new ArrayList<>();
        parts.add(root);
        for (List<Molecule> m : members) {
            parts.addAll(m);
        }
        return parts;
    }

    private void updateUnion() {
        // getModCount also counts changes inside the root and members, because their changed()
        // climbs parentGraph to this object.
        if (unionModCount != getModCount() || unionAtoms == null) {
            unionAtoms = new ArrayList<>();
            unionBonds = new ArrayList<>();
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
    public void add(MolAtom a) {
        root.add(a);
    }

    @Override
    public void add(MolBond b) {
        root.add(b);
    }

    @Override
    public int getDim() {
        // The root's dimension counts as well, since atoms added here land in the root.
        return Math.max(super.getDim(), root.getDim());
    }

    @Override
    public void valenceCheck() {
        for (Molecule m : parts()) {
            m.valenceCheck();
        }
    }

    @Override
    public void ungroupSgroups() {
        for (Molecule m : parts()) {
            m.ungroupSgroups();
        }
    }

    @Override
    protected Molecule newInstance() {
        return new RgMolecule();
    }

    @Override
    protected void copyTo(Molecule m, java.util.Map<MolAtom, MolAtom> atomMap) {
        // super.copyTo copies only this object's own lists, S-groups and settings; the root and
        // members are cloned separately below.
        super.copyTo(m, atomMap);
        RgMolecule rg = (RgMolecule) m;
        // setRoot links the cloned root to the copy, and addRgroup rebuilds ids and members in the
        // same order.
        rg.setRoot(root.clone());
        for (int i = 0; i < rgroupIds.size(); i++) {
            for (Molecule member : members.get(i)) {
                rg.addRgroup(rgroupIds.get(i), member.clone());
            }
        }
    }

    @Override
    public RgMolecule clone() {
        RgMolecule m = new RgMolecule();
        copyTo(m, new IdentityHashMap<>());
        return m;
    }
}
