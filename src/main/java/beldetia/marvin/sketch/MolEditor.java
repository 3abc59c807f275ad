package beldetia.marvin.sketch;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.sketch.hit.BondPO;
import beldetia.marvin.sketch.hit.PointedObject;
import beldetia.marvin.sketch.hit.SgroupPO;
import beldetia.struc.MDocument;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MRArrow;
import beldetia.struc.sgroup.DataSgroup;

import java.awt.Point;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The editor's state behind the canvas: the document and its selection, the painter, the pointer and the pointed
 * item, move modes, settings and the undo history. The history holds a snapshot of the document after each
 * recorded edit; undo goes back to the one before. Listeners hear "mol" when the structure changed and "selection"
 * when the selection did.
 */
public class MolEditor implements EditorContext, Serializable {

    private static final long serialVersionUID = 1L;

    /** Snapshots kept in the history. */
    private static final int HISTORY_SIZE = 50;

    private final MolPainter painter = new MolPainter(new MolPainterCommon());
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
    /**
     * Serialized snapshots, oldest first. The last one is always the current document, once
     * anything is recorded.
     */
    private final List<byte[]> history = new ArrayList<>();
    /**
     * The fragment is final: it is emptied and refilled rather than replaced.
     */
    private final Molecule curfrag = new Molecule();
    private final Point pointer = new Point();
    private MDocument document;
    private MSelectionDocument selectionDoc;
    /**
     * Transient fields are not kept in a serialized editor. After deserialization pointedSgroups
     * is null, because its initializer does not run again.
     */
    private transient PointedObject pointedObject;
    private transient DataSgroup pointedDataSgroup;
    private transient List<Sgroup> pointedSgroups = new ArrayList<>();
    private boolean historizeEnabled = true;
    private int moveMode;
    private boolean moveModePersistent;
    private boolean dragged;
    private boolean deleteRemovesTerminalAtoms = true;
    private boolean lassoSelection;

    public MolEditor() {
        // A new editor starts with an empty molecule and one snapshot of it.
        setMol(new Molecule());
    }

    /**
     * Shows the molecule (in its document if it has one). A reaction gets its arrow in the document. The history
     * starts again.
     */
    public void setMol(Molecule mol) {
        // A molecule that already has a document keeps it, so the document's other objects stay
        // shown.
        document = mol.getDocument() != null ? mol.getDocument() : new MDocument(mol);
        if (mol instanceof RxnMolecule) {
            MRArrow arrow = ((RxnMolecule) mol).getReactionArrow(true);
            // The arrow is added only once, even when setMol is called again with the same
            // reaction.
            if (!document.contains(arrow)) {
                document.addObject(arrow);
            }
        }
        selectionDoc = new MSelectionDocument();
        pointedObject = null;
        // The history restarts with the new document as its only snapshot, so undo cannot go back
        // past it. With recording disabled the history stays empty.
        history.clear();
        historize(true);
    }

    /**
     * @return the primary molecule of the document
     */
    public Molecule getMol() {
        return document.getPrimaryMolecule();
    }

    @Override
    public Molecule getContainedMolecule() {
        return getMol();
    }

    @Override
    public MDocument getDocument() {
        return document;
    }

    public MSelectionDocument getSelectionDoc() {
        return selectionDoc;
    }

    @Override
    public MSelectionDocument getSelection() {
        return selectionDoc;
    }

    public MolPainter getPainter() {
        return painter;
    }

    public EditorContext getContext() {
        return this;
    }

    /**
     * @return the fragment being placed; empty when none is
     */
    public Molecule getCurfrag() {
        return curfrag;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changes.addPropertyChangeListener(listener);
    }

    // ---- pointer and pointed item ----

    /**
     * @return the pointer's place on the canvas
     */
    public Point getPointer() {
        return pointer;
    }

    public void setPointer(Point p) {
        // This copies into the same Point, so holders of getPointer() see the new place.
        pointer.setLocation(p);
    }

    @Override
    public PointedObject getPointedObject() {
        return pointedObject;
    }

    /** Sets the pointed item; a data S-group pointed at its label becomes the pointed data S-group. */
    public void setPointedObject(PointedObject po) {
        pointedObject = po;
        // The cast relies on a pointed data label belonging to a DataSgroup. Any other item clears
        // the pointed data S-group.
        pointedDataSgroup = po instanceof SgroupPO && ((SgroupPO) po).isDataLabelPointed
                ? (DataSgroup) ((SgroupPO) po).getSgroup() : null;
    }

    /** Sets the pointed bond (the pointed item), or null. */
    public void setPntbond(MolBond bond) {
        setPointedObject(bond == null ? null : new BondPO(bond));
    }

    /**
     * @return the data S-group whose label is pointed, or null
     */
    public DataSgroup getPointedDataSgroup() {
        return pointedDataSgroup;
    }

    @Override
    public void setDataSgroupObject(DataSgroup sgroup) {
        pointedDataSgroup = sgroup;
    }

    /** Sets the S-groups highlighted with the pointed item. */
    public void setPointedSgroups(List<Sgroup> sgroups) {
        pointedSgroups = sgroups;
    }

    // ---- modes and settings ----

    public int getMoveMode() {
        return moveMode;
    }

    /**
     * @param persistent whether the mode stays on after the gesture (other gestures wait until it is off)
     */
    public void setMoveMode(int mode, boolean persistent) {
        moveMode = mode;
        moveModePersistent = persistent;
    }

    public boolean isMoveModePersistent() {
        return moveModePersistent;
    }

    public boolean isDragged() {
        return dragged;
    }

    public void setDragged(boolean dragged) {
        this.dragged = dragged;
    }

    /**
     * @return whether erasing removes the atoms left without bonds (the alt key inverts it)
     */
    public boolean isDeleteRemovesTerminalAtoms() {
        return deleteRemovesTerminalAtoms;
    }

    public void setDeleteRemovesTerminalAtoms(boolean remove) {
        deleteRemovesTerminalAtoms = remove;
    }

    /**
     * @return whether selections are drawn with a lasso instead of a rectangle
     */
    public boolean isLassoSelection() {
        return lassoSelection;
    }

    public void setLassoSelection(boolean lasso) {
        lassoSelection = lasso;
    }

    @Override
    public double getStickDistance() {
        // The stick distance is twice the merge distance, in model units.
        return 0.6;
    }

    @Override
    public double getMergeDistance() {
        return 0.3;
    }

    public boolean isEmpty() {
        return document.isEmpty();
    }

    /** Resets the view rotation of the painter. */
    public void setIdentityTransform() {
        painter.setIdentityTransform();
    }

    // ---- selection ----

    @Override
    public void unselect() {
        selectionDoc.clear();
    }

    public void invokeSelectionChangedEvent() {
        // The old value is null, so PropertyChangeSupport fires even when the same selection
        // object is passed again.
        changes.firePropertyChange("selection", null, selectionDoc);
    }

    /** Tells the listeners that the structure changed. */
    public void updateMolecule() {
        changes.firePropertyChange("mol", null, document);
    }

    // ---- history ----

    /**
     * @return whether the history was enabled before
     */
    public boolean setHistorizeEnabled(boolean enabled) {
        // The previous value is returned so callers can restore it after a batch of edits.
        boolean was = historizeEnabled;
        historizeEnabled = enabled;
        return was;
    }

    /**
     * Records the document in the history, unless recording is disabled.
     *
     * @param molChanged whether to tell the listeners that the structure changed
     */
    public void historize(boolean molChanged) {
        if (!historizeEnabled) {
            return;
        }
        // Java serialization gives a deep copy, so later edits do not alter the recorded snapshot.
        // The document graph must be serializable, or an UncheckedIOException is thrown.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(document);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        history.add(bytes.toByteArray());
        // Past 50 snapshots the oldest is dropped, so undo reaches back at most 49 edits.
        if (history.size() > HISTORY_SIZE) {
            history.remove(0);
        }
        if (molChanged) {
            updateMolecule();
        }
    }

    /** Records a command's edit; the pointed item, which the edit may have removed, is forgotten. */
    @Override
    public void doHistorize(boolean chemicalChange) {
        // The pointed item is cleared before recording.
        pointedObject = null;
        historize(chemicalChange);
    }

    @Override
    public void histrorizeWithNoMolPropertyChange(boolean chemicalChange) {
        // The chemicalChange argument has no effect here. Listeners are never told.
        historize(false);
    }

    /**
     * Goes back to the document before the last recorded edit.
     *
     * @return false if there is nothing to undo
     */
    public boolean undo() {
        // The last snapshot is the current state, so a second one is needed to go back to.
        if (history.size() < 2) {
            return false;
        }
        // The current snapshot is dropped. The one before is read but kept, so it becomes the
        // current one.
        history.remove(history.size() - 1);
        try (ObjectInputStream in = new ObjectInputStream(
                new ByteArrayInputStream(history.get(history.size() - 1)))) {
            // Reading gives a fresh copy, so the same snapshot can be restored again later.
            document = (MDocument) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // The old selection refers to objects of the replaced document, so it starts empty.
        selectionDoc = new MSelectionDocument();
        pointedObject = null;
        updateMolecule();
        return true;
    }
}
