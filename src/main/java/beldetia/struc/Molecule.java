package beldetia.struc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import beldetia.core.calculations.valencecheck.ValenceCheckOptions;
import beldetia.formats.MolExporter;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;

/**
 * Molecule: a graph of atoms and bonds with a name, properties (SDF data fields), S-groups and the format
 * it was read from.
 */
public class Molecule extends MoleculeGraph implements Cloneable {

    private static final long serialVersionUID = 1L;

    private String name = "";
    private MPropertyContainer properties = new MPropertyContainer();
    protected List<Sgroup> sgroups = new ArrayList<>();
    private String inputFormat;
    private ValenceCheckOptions valenceCheckOptions = ValenceCheckOptions.DEFAULT;

    public Molecule() {
    }

    // ---- name, format, properties ----

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Null is stored as "", so getName returns null only if a subclass sets the field
        // directly.
        this.name = name == null ? "" : name;
    }

    /** The format the molecule was read from (e.g. "smiles", "sdf"), or null. */
    public String getInputFormat() {
        return inputFormat;
    }

    public void setInputFormat(String format) {
        inputFormat = format;
    }

    public MPropertyContainer properties() {
        return properties;
    }

    /** The property as a string, or null. */
    public String getProperty(String key) {
        return properties.getString(key);
    }

    /** Stores a string property; null removes it. */
    public void setProperty(String key, String value) {
        properties.setObject(key, value);
    }

    public Object getPropertyObject(String key) {
        return properties.getObject(key);
    }

    /** Stores a property of any type; null removes it. */
    public void setPropertyObject(String key, Object value) {
        properties.setObject(key, value);
    }

    public String[] getPropertyKeys() {
        return properties.getKeys();
    }

    /** Writes the molecule in the given format (see MolExporter). */
    public String toFormat(String fmt) {
        try {
            return MolExporter.exportToFormat(this, fmt);
        } catch (IOException e) {
            // The checked IOException is wrapped so that callers of toFormat need no try block.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    @Override
    public String toString() {
        // With no name, this gives the class name plus the atom count, for example "Molecule12".
        return name != null && !name.isEmpty() ? name : getClass().getSimpleName() + getAtomCount();
    }

    /** Sets the options of the valence check; the model's check has the default mode only. */
    public void setValenceCheckOptions(ValenceCheckOptions options) {
        valenceCheckOptions = options;
    }

    public boolean isReaction() {
        return false;
    }

    /** Sum of the atoms' charges. */
    public int getFormalCharge() {
        int charge = 0;
        for (MolAtom a : atoms()) {
            charge += a.getCharge();
        }
        return charge;
    }

    /** Aromatizes with the given method; all methods use the model's ring rule. */
    public void aromatize(int method) {
        aromatize();
    }

    // ---- graph operations ----

    /** Moves the atoms and bonds of the graph into this molecule. */
    public void fuse(MoleculeGraph graph) {
        MolAtom[] fusedAtoms = graph.getAtomArray();
        MolBond[] fusedBonds = graph.getBondArray();
        // The arrays are taken first because the source lists are cleared next. A
        // SelectionMolecule keeps its lists, so a selection still lists the atoms after they move
        // here.
        if (graph.getClass() != SelectionMolecule.class) {
            graph.atoms.clear();
            graph.bonds.clear();
            graph.changed();
        }
        // Atoms are added before bonds so that the ends of each bond are already in this molecule.
        for (MolAtom a : fusedAtoms) {
            add(a);
        }
        for (MolBond b : fusedBonds) {
            add(b);
        }
    }

    /** Moves the bonds of atom {@code remove} to atom {@code keep} and removes {@code remove}. */
    public void mergeAtoms(MolAtom keep, MolAtom remove) {
        // This iterates a copy because removeBond changes remove.bonds.
        for (MolBond b : remove.bonds.toArray(new MolBond[0])) {
            MolAtom other = b.getOtherAtom(remove);
            // The bond may belong to a component graph, such as the root of an R-group molecule,
            // so it is removed from and re-added to that graph.
            MoleculeGraph owner = b.parent != null ? b.parent : this;
            owner.removeBond(b);
            // A bond between keep and remove would become a loop, and a bond to an atom keep
            // already bonds would be a duplicate. Both are dropped. The clone keeps remove's end
            // position, so wedge direction is kept.
            if (other != keep && keep.getBondTo(other) == null) {
                MolBond moved = b.getAtom1() == remove ? b.cloneBond(keep, other) : b.cloneBond(other, keep);
                owner.add(moved);
            }
        }
        for (Sgroup sg : sgroups) {
            sg.removeAtom(remove);
        }
        MoleculeGraph owner = remove.parent != null ? remove.parent : this;
        owner.removeAtom(remove);
    }

    @Override
    public void removeAtom(MolAtom a) {
        // An atom owned by another graph and absent from this list is removed by its owner, which
        // then handles that graph's S-groups.
        if (a.parent != null && a.parent != this && !atoms.contains(a)) {
            a.parent.removeAtom(a);
            return;
        }
        super.removeAtom(a);
        for (Sgroup sg : sgroups) {
            sg.removeAtom(a);
        }
    }

    // ---- S-groups ----

    public int getSgroupCount() {
        return sgroups.size();
    }

    public Sgroup getSgroup(int i) {
        return sgroups.get(i);
    }

    public Sgroup[] getSgroupArray() {
        return sgroups.toArray(new Sgroup[0]);
    }

    public void addSgroup(Sgroup sg) {
        // Adding a second time does nothing, and the parent molecule is set only on the first add.
        if (!sgroups.contains(sg)) {
            sgroups.add(sg);
            sg.setParentMolecule(this);
        }
    }

    /** Removes the S-group (its atoms stay). */
    public void removeSgroup(Sgroup sg) {
        sgroups.remove(sg);
        // Children of the removed S-group move up to its parent; for example, A > B > C with B
        // removed gives A > C. The loop runs over a copy of the list.
        for (Sgroup s : new ArrayList<>(sgroups)) {
            if (s.getParentSgroup() == sg) {
                s.setParentSgroup(sg.getParentSgroup());
            }
        }
        if (sg.getParentSgroup() != null) {
            sg.getParentSgroup().removeChildSgroup(sg);
        }
    }

    /** Adds the atom to (add true) or removes it from the S-group; the S-group joins the molecule. */
    public void setSgroupParent(MolAtom a, Sgroup sg, boolean add) {
        if (add) {
            addSgroup(sg);
            sg.add(a);
        } else {
            sg.removeAtom(a);
        }
    }

    /** The S-group with the fewest atoms containing the atom (or having it as superatom), or null. */
    public Sgroup findSmallestSgroupContaining(MolAtom a) {
        Sgroup best = null;
        for (Sgroup sg : sgroups) {
            // A contracted superatom belongs to its own S-group even though it is not listed in
            // it.
            boolean holds = sg.contains(a) || (a instanceof SgroupAtom && ((SgroupAtom) a).getSgroup() == sg);
            // Strict < keeps the earlier S-group when sizes tie.
            if (holds && (best == null || sg.getAtomCount() < best.getAtomCount())) {
                best = sg;
            }
        }
        return best;
    }

    /** Expands all contracted superatom S-groups. */
    public void expandSgroups() {
        // This loops over an array copy, so changes to the list during expansion do not disturb
        // the loop.
        for (Sgroup sg : getSgroupArray()) {
            if (sg instanceof SuperatomSgroup) {
                ((SuperatomSgroup) sg).expand();
            }
        }
    }

    /** Removes all S-groups, expanding contracted ones first so that all atoms stay. */
    public void ungroupSgroups() {
        // The copy is needed because ungroupSgroup removes entries from sgroups.
        for (Sgroup sg : getSgroupArray()) {
            ungroupSgroup(sg);
        }
    }

    /** Removes the S-group, keeping its atoms (expanded). */
    public void ungroupSgroup(Sgroup sg) {
        // Expanding before removal keeps the superatom's atoms in the molecule.
        if (sg instanceof SuperatomSgroup) {
            ((SuperatomSgroup) sg).expand();
        }
        removeSgroup(sg);
    }

    public void ungroupSgroup(DataSgroup sg) {
        // The cast selects the Sgroup overload; without it, this method would call itself forever.
        ungroupSgroup((Sgroup) sg);
    }

    // ---- copying ----

    /** Deep copy with properties and S-groups. */
    @Override
    public Molecule clone() {
        // newInstance lets a subclass clone into its own type.
        Molecule m = newInstance();
        copyTo(m, new IdentityHashMap<>());
        return m;
    }

    public Molecule cloneMolecule() {
        return clone();
    }

    /** An empty molecule of this class. */
    protected Molecule newInstance() {
        return new Molecule();
    }

    /** Copies atoms, bonds, S-groups and settings into m; atomMap receives original to copy. */
    protected void copyTo(Molecule m, Map<MolAtom, MolAtom> atomMap) {
        // All atoms are copied first, so that atomMap is complete when bond ends are looked up.
        for (MolAtom a : atoms) {
            MolAtom c = a.cloneAtom();
            atomMap.put(a, c);
            m.add(c);
        }
        for (MolBond b : bonds) {
            m.add(b.cloneBond(atomMap.get(b.getAtom1()), atomMap.get(b.getAtom2())));
        }
        m.setDim(getDim());
        m.setAbsStereo(isAbsStereo());
        m.name = name;
        m.inputFormat = inputFormat;
        // The properties are cloned so that the copy and the original do not share one container.
        m.properties = properties.clone();
        Map<Sgroup, Sgroup> sgroupMap = new IdentityHashMap<>();
        // These are two passes: every S-group copy must exist before parent links can be mapped to
        // copies.
        for (Sgroup sg : sgroups) {
            Sgroup c = sg.cloneSgroup(m, atomMap);
            sgroupMap.put(sg, c);
            m.sgroups.add(c);
        }
        for (Sgroup sg : sgroups) {
            if (sg.getParentSgroup() != null) {
                sgroupMap.get(sg).setParentSgroup(sgroupMap.get(sg.getParentSgroup()));
            }
        }
    }
}
