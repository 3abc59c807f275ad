/*
 * Models a group of atoms inside a parent molecule, kept as an ordered list, together with display
 * data (subscript, superscript, connectivity, charge location, visibility, brackets) and a parent
 * and child S-group tree. Crossing bonds, the internal subgraph and the total charge are derived
 * from that list and each atom's bonds. Copying goes through cloneSgroup: the overridable
 * newInstance supplies an object of the right class, then copyTo fills in the atoms and display
 * data. The tree links are not copied.
 */
package beldetia.struc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import beldetia.struc.graphics.MBracket;

/**
 * Group of atoms of a molecule with a meaning (superatom abbreviation, repeating unit, data, component...).
 * The atoms belong to the parent molecule; the S-group lists them.
 */
public class Sgroup implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Connectivity of repeating units: either/unknown, head-to-tail, head-to-head. */
    public static final int CONN_EU = 0;
    public static final int CONN_HT = 1;
    public static final int CONN_HH = 2;

    /** Expansion states of {@link #getXState()}. */
    public static final int XSTATE_NONE = 0;
    public static final int XSTATE_C = 1;
    public static final int XSTATE_X = 2;

    private Molecule parentMolecule;
    private final SgroupType type;
    protected List<MolAtom> atoms = new ArrayList<>();
    /**
     * The setters turn null into an empty string, so this is never null; toString relies on that.
     */
    private String subscript = "";
    private String superscript = "";
    private int connectivity = CONN_EU;
    private int chargeLocation;
    private boolean visible = true;
    private Sgroup parentSgroup;
    private final List<Sgroup> children = new ArrayList<>();
    protected ArrayList<MBracket> brackets = new ArrayList<>();

    public Sgroup(Molecule parent, SgroupType type) {
        this.parentMolecule = parent;
        this.type = type;
    }

    public SgroupType getSgroupType() {
        return type;
    }

    public Molecule getParentMolecule() {
        return parentMolecule;
    }

    void setParentMolecule(Molecule m) {
        parentMolecule = m;
    }

    // ---- atoms ----

    public void add(MolAtom a) {
        // The linear search keeps the list free of duplicates, so adding the same atom twice does
        // nothing.
        if (!atoms.contains(a)) {
            atoms.add(a);
        }
    }

    public void removeAtom(MolAtom a) {
        atoms.remove(a);
    }

    public boolean contains(MolAtom a) {
        return atoms.contains(a);
    }

    public int getAtomCount() {
        return atoms.size();
    }

    public MolAtom getAtom(int i) {
        return atoms.get(i);
    }

    public int indexOf(MolAtom a) {
        return atoms.indexOf(a);
    }

    public MolAtom[] getAtomArray() {
        return atoms.toArray(new MolAtom[0]);
    }

    /** Bonds with exactly one end in the S-group. */
    public MolBond[] findCrossingBonds() {
        List<MolBond> crossing = new ArrayList<>();
        // A crossing bond has only one end in the group, so it is found once, from that end; bonds
        // with both ends inside are skipped. contains is a list scan, so the cost grows with group
        // size squared times bonds per atom.
        for (MolAtom a : atoms) {
            for (MolBond b : a.bonds) {
                if (!atoms.contains(b.getOtherAtom(a))) {
                    crossing.add(b);
                }
            }
        }
        return crossing.toArray(new MolBond[0]);
    }

    /** The atoms of the S-group with the bonds among them. */
    public SelectionMolecule getSgroupGraph() {
        SelectionMolecule g = new SelectionMolecule();
        for (MolAtom a : atoms) {
            g.add(a);
        }
        for (MolAtom a : atoms) {
            for (MolBond b : a.bonds) {
                // Requiring a to be atom1 means each internal bond is reached from only one of its
                // ends, so it is offered to the selection once.
                if (b.getAtom1() == a && atoms.contains(b.getAtom2())) {
                    g.add(b);
                }
            }
        }
        return g;
    }

    public int getTotalCharge() {
        int charge = 0;
        for (MolAtom a : atoms) {
            charge += a.getCharge();
        }
        return charge;
    }

    // ---- labels ----

    public String getSubscript() {
        return subscript;
    }

    public void setSubscript(String s) {
        subscript = s == null ? "" : s;
    }

    public String getSuperscript() {
        return superscript;
    }

    public void setSuperscript(String s) {
        superscript = s == null ? "" : s;
    }

    public int getConnectivity() {
        return connectivity;
    }

    public void setConnectivity(int connectivity) {
        this.connectivity = connectivity;
    }

    /** Where the charge is shown: 0 on the atoms, 1 ... 2 on the bracket. */
    public int getChargeLocation() {
        return chargeLocation;
    }

    public void setChargeLocation(int location) {
        chargeLocation = location;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getXState() {
        return XSTATE_NONE;
    }

    // ---- hierarchy ----

    public Sgroup getParentSgroup() {
        return parentSgroup;
    }

    public void setParentSgroup(Sgroup parent) {
        // The group is first detached from its old parent, so it sits in at most one children
        // list; passing null only detaches it.
        if (parentSgroup != null) {
            parentSgroup.children.remove(this);
        }
        parentSgroup = parent;
        if (parent != null && !parent.children.contains(this)) {
            parent.children.add(this);
        }
    }

    /**
     * This drops the child from the list only; the child's own parentSgroup link stays as it was.
     */
    void removeChildSgroup(Sgroup child) {
        children.remove(child);
    }

    public int getChildSgroupCount() {
        return children.size();
    }

    public Sgroup getChildSgroup(int i) {
        return children.get(i);
    }

    // ---- brackets ----

    /** Whether this kind of S-group is drawn with brackets. */
    public boolean hasBrackets() {
        return true;
    }

    public boolean isBracketVisible() {
        return hasBrackets() && isVisible();
    }

    public ArrayList<MBracket> getBrackets() {
        // This is the live list, so a caller's changes alter this group's brackets.
        return brackets;
    }

    public int getBracketCount() {
        return brackets.size();
    }

    public void addBracket(MBracket bracket) {
        brackets.add(bracket);
    }

    // ---- copying ----

    /** A copy in molecule m, its atoms mapped through atomMap (parent S-group not set). */
    public Sgroup cloneSgroup(Molecule m, Map<MolAtom, MolAtom> atomMap) {
        // The copy gets an empty parent S-group and no children; only atoms, labels and brackets
        // are carried over.
        Sgroup sg = newInstance(m);
        copyTo(sg, atomMap);
        return sg;
    }

    protected Sgroup newInstance(Molecule m) {
        return new Sgroup(m, type);
    }

    protected void copyTo(Sgroup sg, Map<MolAtom, MolAtom> atomMap) {
        for (MolAtom a : atoms) {
            // An atom missing from atomMap is kept as the original object, so a copy made with a
            // partial map can refer to atoms of the source molecule.
            MolAtom c = atomMap.get(a);
            sg.atoms.add(c != null ? c : a);
        }
        sg.subscript = subscript;
        sg.superscript = superscript;
        sg.connectivity = connectivity;
        sg.chargeLocation = chargeLocation;
        sg.visible = visible;
        for (MBracket b : brackets) {
            sg.brackets.add(b.cloneBracket());
        }
    }

    @Override
    public String toString() {
        // Example: type SRU with subscript n and five atoms gives "SRU n 5 atoms"; with an empty
        // subscript the space and text are dropped.
        return type.getMolfileName() + (subscript.isEmpty() ? "" : " " + subscript) + " " + atoms.size() + " atoms";
    }
}
