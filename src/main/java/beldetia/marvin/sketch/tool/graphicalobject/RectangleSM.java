/*
 * Base of the box tools: the prototype MRectangle passed in is cloned for each finished drag and
 * given four corners derived from the two dragged points, so the box comes out the same whichever
 * way the drag went.
 */
package beldetia.marvin.sketch.tool.graphicalobject;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.graphics.MRectangle;

/**
 * Draws rectangles (or objects of the rectangle's kind, like ellipses) between the corners dragged.
 */
public class RectangleSM extends GraphicalObjectSM {

    private static final long serialVersionUID = 1L;

    private final MRectangle prototype;

    /**
     * @param prototype the object copied for each new one
     */
    public RectangleSM(MolEditor editor, SketchPanel panel, MRectangle prototype, PaintSettings paintSettings,
                       MolPainterTransformations transformations) {
        super(editor, panel, paintSettings, transformations);
        this.prototype = prototype;
    }

    /** Corners from the upper left, clockwise. */
    @Override
    protected MObject createObject(DPoint3 first, DPoint3 second) {
        MRectangle rectangle = (MRectangle) prototype.cloneObject();
        double left = Math.min(first.x, second.x);
        double right = Math.max(first.x, second.x);
        // Top takes the larger y: dragging from (3, 1) to (1, 4) gives left 1, right 3, top 4,
        // bottom 1, and corners (1, 4), (3, 4), (3, 1), (1, 1).
        double top = Math.max(first.y, second.y);
        double bottom = Math.min(first.y, second.y);
        rectangle.addPoint(new MPoint(left, top));
        rectangle.addPoint(new MPoint(right, top));
        rectangle.addPoint(new MPoint(right, bottom));
        rectangle.addPoint(new MPoint(left, bottom));
        return rectangle;
    }
}
