package beldetia.marvin.sketch.tool.graphicalobject;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.graphics.MPolyline;

/**
 * Draws straight lines from where the button is pressed to where it is released.
 */
public class LineSM extends GraphicalObjectSM {

    private static final long serialVersionUID = 1L;

    private final MPolyline prototype;

    /**
     * @param prototype the line copied for each new one
     * @param arrow whether the lines get a head at their end
     */
    public LineSM(MolEditor editor, SketchPanel panel, MPolyline prototype, boolean arrow,
                  PaintSettings paintSettings, MolPainterTransformations transformations) {
        super(editor, panel, paintSettings, transformations);
        this.prototype = prototype;
        if (arrow) {
            // These head sizes (length 0.6, width 0.4) are set once on the prototype itself, so
            // every clone made from it has them.
            prototype.setArrowLength(1, 0.6);
            prototype.setArrowWidth(1, 0.4);
        }
    }

    @Override
    protected MObject createObject(DPoint3 first, DPoint3 second) {
        // The points go on a clone only, so the prototype is left unchanged and serves every drag.
        MPolyline line = (MPolyline) prototype.cloneObject();
        line.addPoint(new MPoint(first));
        line.addPoint(new MPoint(second));
        return line;
    }
}
