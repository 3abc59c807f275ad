package beldetia.marvin.sketch.tool.graphicalobject;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.marvin.paint.internal.graphics.mobject.MObjectPainter;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.hit.TargetCollector;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.tool.SketchMode;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

/**
 * Base of the tools drawing a graphics object: pressing the button fixes the first point, dragging shows the
 * object up to the pointer, releasing adds it to the document and records the edit in the history.
 */
public abstract class GraphicalObjectSM extends SketchMode {

    private static final long serialVersionUID = 1L;

    private final transient SketchPanel panel;
    private final transient PaintSettings paintSettings;
    private final transient MolPainterTransformations transformations;
    private DPoint3 start;
    private DPoint3 end;

    protected GraphicalObjectSM(MolEditor editor, SketchPanel panel, PaintSettings paintSettings,
                                MolPainterTransformations transformations) {
        // The panel also serves as the tool's owner.
        super(editor, panel);
        this.panel = panel;
        this.paintSettings = paintSettings;
        this.transformations = transformations;
    }

    /**
     * @return the object from the first to the second point (model coordinates), or null if there is none
     */
    protected abstract MObject createObject(DPoint3 first, DPoint3 second);

    protected SketchPanel getPanel() {
        return panel;
    }

    protected MolPainterTransformations getTransformations() {
        return transformations;
    }

    /**
     * @return the model point under the mouse
     */
    protected DPoint3 toModel(MouseEvent ev) {
        DPoint3 p = new DPoint3(ev.getX(), ev.getY(), 0);
        // Mouse coordinates are screen pixels; invTransform maps p to model coordinates in place.
        transformations.invTransform(p);
        return p;
    }

    /** Adds the object to the document and records the edit. */
    protected void add(MObject o) {
        getEditor().getDocument().addObject(o);
        // The edit is recorded after the object is added, so the history step holds it.
        getEditor().historize(true);
    }

    @Override
    protected TargetCollector[] getHitTargetCollectors() {
        // No hit tests, so nothing under the pointer is picked, and a press on an atom starts a
        // drawing.
        return new TargetCollector[0];
    }

    @Override
    public int buttonDown(boolean clickwas2, int modifiers, MouseEvent ev) {
        start = toModel(ev);
        // The old end is cleared, so a click without a drag adds nothing.
        end = null;
        return 0;
    }

    @Override
    public boolean pointerMove(int modifiers, MouseEvent ev) {
        // Only drags change the preview, so plain moves never ask for painting.
        return false;
    }

    @Override
    public boolean pointerDrag(int modifiers, MouseEvent ev) {
        // A drag without a preceding press, or one after a reset, is ignored.
        if (start == null) {
            return false;
        }
        end = toModel(ev);
        return true;
    }

    @Override
    public int buttonUp(int modifiers, boolean clickFlag, MouseEvent ev) {
        // The object is built before reset clears the points. A click (end null) or a null from
        // createObject adds nothing and returns 0.
        MObject o = start == null || end == null ? null : createObject(start, end);
        reset();
        if (o == null) {
            return 0;
        }
        add(o);
        // 1 tells the caller the document changed.
        return 1;
    }

    /** Paints the object being dragged. */
    @Override
    public void paintTemps1(Graphics2D g) {
        // The preview is rebuilt from start and end on every paint and is never added to the
        // document.
        MObject o = start == null || end == null ? null : createObject(start, end);
        if (o != null) {
            new MObjectPainter().paint(g, getEditor().getDocument(), paintSettings, transformations, o, false);
        }
    }

    @Override
    public void prepareMolPaint() {
    }

    @Override
    public boolean isSelectUtilIsSelecting() {
        return false;
    }

    @Override
    public void reset() {
        start = null;
        end = null;
    }

    @Override
    public boolean isSelector() {
        return false;
    }

    @Override
    public boolean canPointToAtom() {
        return false;
    }

    @Override
    public boolean canPointToBond() {
        return false;
    }

    @Override
    public boolean canPointToMObject() {
        return false;
    }
}
