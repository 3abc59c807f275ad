/*
 * Wraps a graphical document object as the pointed target. Highlighting is delegated to
 * MObjectHighlighter, which paints feedback only for objects it accepts. The object doubles as its
 * own position only when it is an MPoint.
 */
package beldetia.marvin.sketch.hit;

import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.graphics.mobject.highlight.MObjectHighlighter;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;

import java.awt.Graphics2D;

/**
 * The PointedObject implementation for an {@link MObject}.
 */
public class MObjectPO implements PointedObject {

    private transient MObject object;

    public MObjectPO(final MObject mobject) {
        super();
        // Rejecting null here lets the other methods use the object without checks.
        if (mobject == null) {
            throw new NullPointerException("MObjectPO cannot be constructed with a null MObject");
        }
        this.object = mobject;
    }

    @Override
    public MObject getContainedObject() {
        return object;
    }

    @Override
    public MPoint getContainedObjectMPointerPos() {
        // Objects that are not MPoints yield no position.
        return object instanceof MPoint ? (MPoint) object : null;
    }

    public MObject getMObject() {
        return object;
    }

    @Override
    public void paintMarker(final Graphics2D g2, MolPainterCommon common, MolPainterTransformations transformations, MDocument doc) {
        // A new highlighter is made on each paint. Objects it does not accept get no marker.
        MObjectHighlighter highlighter = new MObjectHighlighter();
        if (highlighter.accept(object)) {
            highlighter.paintHighlightFeedback(g2, transformations, object, doc);
        }
    }

}
