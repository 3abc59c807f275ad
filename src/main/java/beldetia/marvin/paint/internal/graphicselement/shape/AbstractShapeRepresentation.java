package beldetia.marvin.paint.internal.graphicselement.shape;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.graphics.MPolyline;
import beldetia.struc.graphics.MRectangle;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;

/**
 * The inner area and the frame of a closed shape object on the screen.
 */
public abstract class AbstractShapeRepresentation {

    protected final MPolyline source;

    AbstractShapeRepresentation(MObject source) {
        // The cast throws ClassCastException for an object that is not an MPolyline.
        this.source = (MPolyline) source;
    }

    /** The representation of the shape object, or null if it is not a shape. */
    public static AbstractShapeRepresentation createFor(MObject o) {
        // Only rectangles get a representation; callers must handle null for anything else.
        return o instanceof MRectangle ? new RectangleRepresentation(o) : null;
    }

    public abstract Shape getFill(CTransform3D transform);

    public abstract Shape getOutline(CTransform3D transform);

    /**
     * Puts an area laid along the x axis from the origin onto the side p0 p1 (screen points).
     */
    protected Shape createTransformedShape(DPoint3 p0, DPoint3 p1, Area a, CTransform3D transform) {
        // The rotation about the origin is applied first, then the area is moved to p0. Its length
        // is not scaled.
        AffineTransform t = AffineTransform.getTranslateInstance(p0.x, p0.y);
        t.rotate(Math.atan2(p1.y - p0.y, p1.x - p0.x));
        return a.createTransformedArea(t);
    }
}
