/*
 * Builds polylines over several gestures: a drag makes a two-point polyline through
 * GraphicalObjectSM, add keeps it in open, and each later click appends the pressed point as its
 * own history step. A double click or a tool change drops open, so the next drag starts a new
 * polyline.
 */
package beldetia.marvin.sketch.tool.graphicalobject;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.graphics.MPolyline;

import java.awt.event.MouseEvent;

/**
 * Draws polylines: dragging draws the first segment, each click then adds a point to that polyline, a double click
 * ends it.
 */
public class PolylineSM extends GraphicalObjectSM {

    private static final long serialVersionUID = 1L;

    /** The polyline that clicks extend, or null. */
    private MPolyline open;
    /**
     * Model point of the last press, kept until the release decides whether it extends the open
     * polyline.
     */
    private DPoint3 click;

    public PolylineSM(MolEditor editor, SketchPanel panel, PaintSettings paintSettings,
                      MolPainterTransformations transformations) {
        super(editor, panel, paintSettings, transformations);
    }

    @Override
    protected MObject createObject(DPoint3 first, DPoint3 second) {
        return new MPolyline(new MPoint(first), new MPoint(second));
    }

    @Override
    protected void add(MObject o) {
        super.add(o);
        open = (MPolyline) o;
    }

    @Override
    public int buttonDown(boolean clickwas2, int modifiers, MouseEvent ev) {
        // The double click ends the polyline without adding a point and leaves the document
        // unchanged.
        if (clickwas2) {
            open = null;
            click = null;
            return 0;
        }
        click = toModel(ev);
        return super.buttonDown(clickwas2, modifiers, ev);
    }

    @Override
    public int buttonUp(int modifiers, boolean clickFlag, MouseEvent ev) {
        // A click without drag extends the open polyline; a drag falls through and starts a new
        // one, which add then makes the open one.
        if (clickFlag && open != null && click != null) {
            open.addPoint(new MPoint(click));
            click = null;
            reset();
            getEditor().historize(true);
            return 1;
        }
        click = null;
        return super.buttonUp(modifiers, clickFlag, ev);
    }

    @Override
    public void release() {
        open = null;
        super.release();
    }
}
