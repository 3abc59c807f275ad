package beldetia.struc;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import beldetia.struc.graphics.MChemicalStruct;
import beldetia.struc.graphics.MFont;

/**
 * Document: the main molecule graph, graphical objects, document properties, atom and bond set styles,
 * checker marks and page settings.
 */
public class MDocument implements Serializable {

    /**
     * Bump this if the serialized fields change, or old saved documents will read wrongly.
     */
    private static final long serialVersionUID = 1L;

    /** Atoms and bonds a structure checker marked, with the colour to show them in. */
    public static class CheckerMark implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * The arrays are kept as passed and the getters return them as they are, so later changes
         * by the caller show in the mark.
         */
        private final MolAtom[] atoms;
        private final MolBond[] bonds;
        private final Color color;

        public CheckerMark(MolAtom[] atoms, MolBond[] bonds, Color color) {
            this.atoms = atoms;
            this.bonds = bonds;
            this.color = color;
        }

        public MolAtom[] getAtoms() {
            return atoms;
        }

        public MolBond[] getBonds() {
            return bonds;
        }

        public Color getColor() {
            return color;
        }
    }

    private MoleculeGraph mainMoleculeGraph;
    private final List<MObject> objects = new ArrayList<>();
    private final MPropertyContainer properties = new MPropertyContainer();
    private final Map<Integer, MFont> atomSetFonts = new HashMap<>();
    private final Map<Integer, Color> bondSetColors = new HashMap<>();
    private final Map<Integer, Double> bondSetThicknesses = new HashMap<>();
    private final List<CheckerMark> checkerMarks = new ArrayList<>();
    private PageSettings pageSettings;
    /**
     * Package visible so MDocumentUtil can create it on first use. It is null until then and again
     * after deserialization, since it is transient.
     */
    transient Map<String, Object> temporaryObjects;

    public MDocument(MoleculeGraph main) {
        // Field initializers have run by now, so the object list exists. The graph must not be
        // null.
        setMainMoleculeGraph(main);
    }

    public MoleculeGraph getMainMoleculeGraph() {
        return mainMoleculeGraph;
    }

    /** Sets the main graph; it is held by the first object of the document, an MChemicalStruct. */
    public void setMainMoleculeGraph(MoleculeGraph g) {
        mainMoleculeGraph = g;
        g.setDocument(this);
        // Index 0 is kept for the main graph's struct. An existing one is given the new graph, so
        // there is never a second one. Otherwise a new struct is inserted in front, shifting the
        // other objects up by one.
        if (!objects.isEmpty() && objects.get(0) instanceof MChemicalStruct) {
            ((MChemicalStruct) objects.get(0)).setMoleculeGraph(g);
        } else {
            objects.add(0, new MChemicalStruct(g));
        }
    }

    /** The main graph if it is a molecule, else null. */
    public Molecule getPrimaryMolecule() {
        return mainMoleculeGraph instanceof Molecule ? (Molecule) mainMoleculeGraph : null;
    }

    public boolean isEmpty() {
        // The MChemicalStruct objects are not counted as content. Any other object makes the
        // document non-empty even when the graph has no atoms.
        return mainMoleculeGraph.isEmpty() && objects.stream().allMatch(o -> o instanceof MChemicalStruct);
    }

    // ---- objects ----

    public void addObject(MObject o) {
        objects.add(o);
    }

    public void removeObject(MObject o) {
        objects.remove(o);
    }

    public boolean contains(MObject o) {
        return objects.contains(o);
    }

    public int getObjectCount() {
        return objects.size();
    }

    public MObject getObject(int i) {
        return objects.get(i);
    }

    public List<MObject> getAllObjects() {
        // This is a copy, so callers may remove objects while walking it (MSelectionDocument.clear
        // does).
        return new ArrayList<>(objects);
    }

    /**
     * Applies t to the atoms of the main graph and the points of the objects. The view transformation is the
     * one the document is shown with; coordinates are model coordinates, so it does not change them.
     */
    public void transform(CTransform3D t, int options, CTransform3D viewTransform) {
        mainMoleculeGraph.transform(t);
        for (MObject o : objects) {
            o.transform(t);
        }
    }

    // ---- properties and styles ----

    public MPropertyContainer properties() {
        return properties;
    }

    /** Font of the atom set with the given number, or null for the default. */
    public MFont getAtomSetFont(int set) {
        return atomSetFonts.get(set);
    }

    public void setAtomSetFont(int set, MFont font) {
        atomSetFonts.put(set, font);
    }

    /** Colour of the bond set with the given number, or null for the default. */
    public Color getBondSetColor(int set) {
        return bondSetColors.get(set);
    }

    public void setBondSetColor(int set, Color color) {
        bondSetColors.put(set, color);
    }

    /** Line thickness of the bond set (0 for the default). */
    public double getBondSetThickness(int set) {
        // An unset set and one stored as 0 both read 0.
        return bondSetThicknesses.getOrDefault(set, 0.0);
    }

    public void setBondSetThickness(int set, double thickness) {
        bondSetThicknesses.put(set, thickness);
    }

    public CheckerMark[] getCheckerMarks() {
        // This is a copy. Adding to the returned array does not add marks.
        return checkerMarks.toArray(new CheckerMark[0]);
    }

    public void addCheckerMark(CheckerMark mark) {
        checkerMarks.add(mark);
    }

    public void clearCheckerMarks() {
        checkerMarks.clear();
    }

    /** Multipage layout, or null for a single page document. */
    public PageSettings getPageSettings() {
        return pageSettings;
    }

    public void setPageSettings(PageSettings settings) {
        pageSettings = settings;
    }
}
