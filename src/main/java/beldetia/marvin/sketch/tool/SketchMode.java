/*
 * Acts as the selection tool and as the default behaviour other tools inherit. A press clears the
 * selection and, on an empty spot, starts a rectangle selection in SelectUtil. Moves and drags
 * extend it while SelectUtil has a polygon or rectangle in progress, and the release ends it and
 * fires the selection-changed event. Hit testing asks the collectors from getHitTargetCollectors
 * in order, so a subclass changes what the pointer can find by overriding that one method.
 */
package beldetia.marvin.sketch.tool;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.SelectUtil;
import beldetia.marvin.sketch.hit.PointedObject;
import beldetia.marvin.sketch.hit.TargetCollector;
import beldetia.marvin.sketch.hit.collector.Collectors;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.io.Serializable;

/**
 * Base of the editor tools, itself the selection tool: dragging from an empty place selects what the rectangle
 * (or the lasso, as the editor says) encloses.
 */
public class SketchMode implements EditorTool, Serializable {

    private static final long serialVersionUID = 1L;

    private final MolEditor editor;
    /**
     * Transient, so a deserialized tool has a null owner.
     */
    private final transient ToolOwner owner;
    /**
     * Holds the selection gesture in progress; pointerMove and pointerDrag read its selPoly and
     * selRect to decide whether to go on.
     */
    private final SelectUtil selectUtil;
    private transient MDocument currentFragment;
    private DPoint3 rotationCenter;
    private DPoint3 rotationAxisPoint;

    public SketchMode(MolEditor editor, ToolOwner owner) {
        this.editor = editor;
        this.owner = owner;
        this.selectUtil = new SelectUtil(editor);
    }

    public MolEditor getEditor() {
        return editor;
    }

    public ToolOwner getOwner() {
        return owner;
    }

    /**
     * @return the hit tests of the tool, in the order of precedence
     */
    protected TargetCollector[] getHitTargetCollectors() {
        // A new array on each call, with atoms before bonds and bonds before graphics objects, so
        // where they overlap the atom is found.
        return new TargetCollector[] {
            Collectors.atomCollector(), Collectors.bondCollector(), Collectors.mObjectCollector()
        };
    }

    /** The first item the hit tests find at the editor's pointer. */
    @Override
    public PointedObject getPointedObject(MolPainterTransformations transformations) {
        // Stops at the first non-null hit; an empty array, as GraphicalObjectSM returns, gives
        // null.
        for (TargetCollector collector : getHitTargetCollectors()) {
            PointedObject po = collector.collect(editor.getDocument(), editor.getPointer(), transformations);
            if (po != null) {
                return po;
            }
        }
        return null;
    }

    @Override
    public boolean containedObjectEquals(EditorTool other) {
        // Equal only for the exact same class, so a SketchMode never equals an EFlowSM; subclasses
        // with their own settings add a check of them, as BracketSM does with its kind.
        return other != null && other.getClass() == getClass();
    }

    @Override
    public boolean isRubber() {
        return false;
    }

    @Override
    public boolean isSelector() {
        return true;
    }

    @Override
    public boolean canPointToAtom() {
        return true;
    }

    @Override
    public boolean canPointToBond() {
        return true;
    }

    @Override
    public boolean canPointToSgroup() {
        return false;
    }

    @Override
    public boolean canPointToMObject() {
        return true;
    }

    @Override
    public int buttonDown(boolean clickwas2, int modifiers, MouseEvent ev) {
        // Every press first clears the old selection, even a press on an atom or bond.
        editor.unselect();
        if (editor.getPointedObject() == null) {
            selectUtil.beginRectangleSelectionIfNotSelected();
        }
        // Selecting leaves the document unchanged, so this returns 0.
        return 0;
    }

    @Override
    public int buttonUp(int modifiers, boolean clickFlag, MouseEvent ev) {
        // Ends the selection only if one is running, but clears the drag flag and fires the event
        // on every release.
        if (selectUtil.isSelecting()) {
            selectUtil.endS();
        }
        editor.setDragged(false);
        editor.invokeSelectionChangedEvent();
        return 0;
    }

    @Override
    public boolean pointerMove(int modifiers, MouseEvent ev) {
        // The && lets doS run only while a polygon selection exists; otherwise a move needs no
        // repaint.
        return selectUtil.selPoly != null && selectUtil.doS();
    }

    @Override
    public boolean pointerDrag(int modifiers, MouseEvent ev) {
        // Same guard for drags, on the rectangle selection begun in buttonDown.
        return selectUtil.selRect != null && selectUtil.doS();
    }

    @Override
    public void reset() {
        selectUtil.reset();
    }

    @Override
    public void paintTemps1(Graphics2D g) {
        selectUtil.paintTemps1(g);
    }

    @Override
    public void prepareMolPaint() {
        selectUtil.prepareMolPaint();
    }

    @Override
    public boolean isSelectUtilIsSelecting() {
        return selectUtil.isSelecting();
    }

    /** Forgets the item pointed with the previous tool. */
    @Override
    public void setNotifiy() {
        editor.setPointedObject(null);
    }

    @Override
    public void release() {
        reset();
    }

    @Override
    public MDocument getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public void setCurrentFragment(MDocument fragment) {
        currentFragment = fragment;
    }

    @Override
    public MoleculeGraph getPiece() {
        return null;
    }

    @Override
    public int getMoveMode() {
        return editor.getMoveMode();
    }

    @Override
    public boolean isCurrentFragmentRotationEnabled() {
        return false;
    }

    @Override
    public MolAtom getJointAtom() {
        return null;
    }

    @Override
    public void setRotationCenter(DPoint3 center) {
        rotationCenter = center;
    }

    @Override
    public void setRotationAxisPoint(DPoint3 point) {
        rotationAxisPoint = point;
    }
}
