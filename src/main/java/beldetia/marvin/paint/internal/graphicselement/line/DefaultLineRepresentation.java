package beldetia.marvin.paint.internal.graphicselement.line;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.graphics.MPolyline;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;

/**
 * The outline of a polyline of straight segments, as thick as the line, on the screen.
 */
public class DefaultLineRepresentation {

    protected final MPolyline source;

    DefaultLineRepresentation(MPolyline source) {
        this.source = source;
    }

    /** The representation of the line: curved if it has an arc angle. */
    public static DefaultLineRepresentation createFor(MPolyline polyline) {
        // Any nonzero arc angle, positive or negative, selects the curved form.
        return polyline.getArcAngle() != 0 ? new CurvedLineRepresentation(polyline)
                : new DefaultLineRepresentation(polyline);
    }

    public Shape getShape(CTransform3D transform) {
        Path2D path = new Path2D.Double();
        // A polyline without points gives an empty path.
        for (int i = 0; i < source.getPointCount(); i++) {
            DPoint3 p = source.getPoint(i).getLocation(transform);
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        // Thickness follows the zoom. Math.abs keeps the width positive for a negative scale.
        float width = (float) (source.getThickness() * Math.abs(transform.getScale()));
        // Butt caps end the outline exactly at the first and last points; round joins smooth the
        // corners.
        return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND).createStrokedShape(path);
    }

    /**
     * Puts a shape laid along the x axis from the origin onto the segment p1 p2 (screen points).
     */
    protected Shape createTransformedShape(DPoint3 p1, DPoint3 p2, Shape s, CTransform3D transform) {
        // AffineTransform applies the rotation to the shape before the translation, so the shape's
        // origin lands on p1. The shape is not stretched to the segment's length.
        AffineTransform t = AffineTransform.getTranslateInstance(p1.x, p1.y);
        t.rotate(Math.atan2(p2.y - p1.y, p2.x - p1.x));
        return t.createTransformedShape(s);
    }
}
