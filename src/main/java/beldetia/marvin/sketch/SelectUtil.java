package beldetia.marvin.sketch;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.graphics.MChemicalStruct;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Rectangle and lasso selection, following the editor's pointer: the selection is what the shape encloses (atoms,
 * bonds with both atoms, objects with all their points).
 */
public class SelectUtil implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The selecting rectangle, or null. */
    public Rectangle selRect;
    /** The selecting lasso, or null. */
    public Polygon selPoly;

    private final MolEditor editor;
    /**
     * The corner where the rectangle started.
     */
    private Point anchor;

    public SelectUtil(MolEditor editor) {
        this.editor = editor;
    }

    /**
     * Starts a selection at the pointer unless one is in progress: a lasso if the editor selects with a lasso, else
     * a rectangle.
     */
    public void beginRectangleSelectionIfNotSelected() {
        if (isSelecting()) {
            return;
        }
        Point p = editor.getPointer();
        if (editor.isLassoSelection()) {
            selPoly = new Polygon();
            selPoly.addPoint(p.x, p.y);
        } else {
            // The pointer is copied, since the editor changes its Point in place.
            anchor = new Point(p);
            selRect = new Rectangle(anchor);
        }
    }

    /**
     * Extends the shape to the pointer and selects what it encloses.
     *
     * @return whether the selection changed
     */
    public boolean doS() {
        Point p = editor.getPointer();
        if (selRect != null) {
            // The rectangle is rebuilt from the anchor each time, so it shrinks when the pointer
            // moves back. For example, anchor (10,10) and pointer (4,20) give x 4, y 10, width 6,
            // height 10.
            selRect = new Rectangle(anchor);
            selRect.add(p);
        } else if (selPoly != null) {
            // The lasso collects every pointer place, and the polygon closes from the last point
            // back to the first.
            selPoly.addPoint(p.x, p.y);
        } else {
            return false;
        }
        return select(selRect != null ? selRect : selPoly);
    }

    /** Ends the selection with the pointer's place; the selection stays. */
    public void endS() {
        // The last pointer place is applied before the shape is dropped.
        doS();
        reset();
    }

    public void reset() {
        selRect = null;
        selPoly = null;
    }

    public boolean isSelecting() {
        return selRect != null || selPoly != null;
    }

    /** Paints the selecting shape. */
    public void paintTemps1(Graphics2D g) {
        Shape shape = selRect != null ? selRect : selPoly;
        if (shape != null) {
            // Color and stroke are set on a copy so they do not carry over into g, and the copy is
            // disposed.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setColor(Color.GRAY);
            // Dashed line: 4 pixels on, 4 off.
            g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[] {4f}, 0f));
            g2.draw(shape);
            g2.dispose();
        }
    }

    /** Marks the selected atoms and objects of the document for the selection layer. */
    public void prepareMolPaint() {
        MSelectionDocument selection = editor.getSelectionDoc();
        MoleculeGraph selected = selection.getMainMoleculeGraph();
        for (MolAtom atom : editor.getDocument().getMainMoleculeGraph().getAtomArray()) {
            // Every atom is set, so atoms that left the selection are cleared.
            atom.setSelected(selected.contains(atom));
        }
        for (MObject o : editor.getDocument().getAllObjects()) {
            o.setSelected(selection.contains(o));
        }
    }

    private boolean select(Shape shape) {
        MDocument doc = editor.getDocument();
        MolPainterTransformations t = editor.getPainter().getTransformations();
        Set<MolAtom> atoms = new LinkedHashSet<>();
        for (MolAtom atom : doc.getMainMoleculeGraph().getAtomArray()) {
            // Atom places are in model coordinates, so they are moved to canvas coordinates before
            // testing against the shape.
            if (shape.contains(t.transform(atom.getLocation()))) {
                atoms.add(atom);
            }
        }
        List<MObject> objects = new ArrayList<>();
        for (MObject o : doc.getAllObjects()) {
            // Structure objects are skipped because their content is selected through atoms.
            // Objects without points are never selected.
            if (!(o instanceof MChemicalStruct) && o.getPointCount() > 0 && encloses(shape, o, t)) {
                objects.add(o);
            }
        }
        MSelectionDocument selection = editor.getSelectionDoc();
        SelectionMolecule sm = (SelectionMolecule) selection.getMainMoleculeGraph();
        List<MObject> selectedObjects = selection.getAllObjects();
        selectedObjects.removeIf(o -> o instanceof MChemicalStruct);
        // Atoms are compared as sets. Objects are compared as lists, so the same objects in
        // another order count as a change.
        boolean changed = !new LinkedHashSet<>(List.of(sm.getAtomArray())).equals(atoms)
                || !selectedObjects.equals(objects);
        if (changed) {
            sm.clear();
            for (MolAtom atom : atoms) {
                sm.add(atom);
            }
            // A bond is selected only when both its atoms are.
            for (MolBond bond : doc.getMainMoleculeGraph().getBondArray()) {
                if (atoms.contains(bond.getAtom1()) && atoms.contains(bond.getAtom2())) {
                    sm.add(bond);
                }
            }
            // Previously selected non-structure objects are replaced by the enclosed ones.
            selectedObjects.forEach(selection::removeObject);
            objects.forEach(selection::addObject);
        }
        return changed;
    }

    private static boolean encloses(Shape shape, MObject o, MolPainterTransformations t) {
        for (int i = 0; i < o.getPointCount(); i++) {
            if (!shape.contains(t.transform(new DPoint3(o.getPoint(i).getLocation())))) {
                return false;
            }
        }
        return true;
    }
}
