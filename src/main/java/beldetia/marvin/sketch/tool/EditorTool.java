package beldetia.marvin.sketch.tool;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.sketch.hit.PointedObject;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

/**
 * A tool of the editor: it receives the mouse gestures of the canvas and paints its temporary marks. The modifiers
 * are the old AWT masks: 1 shift, 2 control, 4 meta, 8 alt.
 */
public interface EditorTool {

    /** Whether the other tool is the same tool (setting it again changes nothing). */
    boolean containedObjectEquals(EditorTool other);

    boolean isRubber();

    /**
     * SketchMode answers true; the graphics object tools answer false.
     */
    boolean isSelector();

    /**
     * These tell which items the tool lets the pointer point at. The graphics object tools answer
     * false for all of them, except EFlowSM, which answers true for atoms and bonds.
     */
    boolean canPointToAtom();

    boolean canPointToBond();

    boolean canPointToSgroup();

    boolean canPointToMObject();

    /**
     * A mouse button was pressed.
     *
     * @return 0 if the document did not change, else a positive number
     */
    int buttonDown(boolean clickwas2, int modifiers, MouseEvent ev);

    /**
     * A mouse button was released; clickFlag tells that the pointer was not dragged since it was pressed.
     *
     * @return 0 if the document did not change, else a positive number
     */
    int buttonUp(int modifiers, boolean clickFlag, MouseEvent ev);

    /**
     * The pointer moved (also while dragged).
     *
     * @return whether the canvas needs painting
     */
    boolean pointerMove(int modifiers, MouseEvent ev);

    /**
     * The pointer moved with a button pressed.
     *
     * @return whether the canvas needs painting
     */
    boolean pointerDrag(int modifiers, MouseEvent ev);

    /** Forgets the gesture in progress. */
    void reset();

    /** Paints the tool's temporary marks (such as the selection rectangle) over the document. */
    void paintTemps1(Graphics2D g);

    /** Called before the document is painted. */
    void prepareMolPaint();

    /**
     * This is true only while a selection drag is running. Tools that never select, such as
     * GraphicalObjectSM, always answer false.
     */
    boolean isSelectUtilIsSelecting();

    /** Called when the tool becomes the current tool. */
    void setNotifiy();

    /** Called when another tool replaces this one. */
    void release();

    /**
     * @return the item under the pointer for this tool, or null
     */
    PointedObject getPointedObject(MolPainterTransformations transformations);

    /**
     * @return the fragment being placed, or null
     */
    MDocument getCurrentFragment();

    /**
     * SketchMode stores exactly the fragment given, null included.
     */
    void setCurrentFragment(MDocument fragment);

    /**
     * @return the piece of the molecule being moved, or null
     */
    MoleculeGraph getPiece();

    int getMoveMode();

    /**
     * SketchMode answers false, and none of the tools derived from it override this.
     */
    boolean isCurrentFragmentRotationEnabled();

    /**
     * @return the atom by which the placed fragment joins the molecule, or null
     */
    MolAtom getJointAtom();

    void setRotationCenter(DPoint3 center);

    void setRotationAxisPoint(DPoint3 point);
}
