/*
 * Builds a straight arrow with an X across the middle of its shaft and writes it back as a
 * polyline with head flag 64. The body is a single closed outline made of the shaft rectangle and
 * a triangular head. One bar is centered at half the length and turned by 45 degrees, then that
 * turned bar is turned again by 90 degrees to make the second one.
 */
package beldetia.marvin.paint.internal.graphicselement.arrow;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.struc.CTransform3D;
import beldetia.struc.MObject;
import beldetia.struc.graphics.MPolyline;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

/**
 * Represents a crossed arrow.
 */
class CrossedArrowRepresentation extends AbstractArrowRepresentation {

    CrossedArrowRepresentation() {
    }

    CrossedArrowRepresentation(MPolyline mpl, MolPainterTransformations transformations) {
        super(mpl, transformations);
    }

    @Override
    public Shape getArrowShape(CTransform3D transform) {
        if (startPoint != null && endPoint != null) {
            Path2D arrow = new Path2D.Double();
            double scale = Math.abs(transform.getScale());
            double length = viewDistance(transform);
            // The outline starts at the top of the shaft where the head begins, goes back to the
            // origin, across the shaft, forward to the head base, out to one wing, to the tip at
            // (length,0), to the other wing, and closes.
            arrow.moveTo(length - headLength * scale, -thickness / 2 * scale);
            arrow.lineTo(0, -thickness / 2 * scale);
            arrow.lineTo(0, thickness / 2 * scale);
            arrow.lineTo(length - headLength * scale, thickness / 2 * scale);
            arrow.lineTo(length - headLength * scale, thickness / 2 * scale + headWidth / 2 * scale);
            arrow.lineTo(length, 0);
            arrow.lineTo(length - headLength * scale, -thickness / 2 * scale - headWidth / 2 * scale);
            arrow.closePath();
            // Each bar is half as long as the shorter of one sixth of the arrow and 0.875 scaled
            // model units. Example: scale 20 and length 100 give min(16.7, 17.5) = 16.7, so each
            // bar spans 33.3 view units.
            double crossLength = Math.min(length / 6, 0.875 * scale);
            Path2D cross = new Path2D.Double(
                    new Rectangle2D.Double(length / 2 - crossLength, -thickness / 2 * scale, crossLength * 2, thickness * scale));
            cross = new Path2D.Double(cross.createTransformedShape(
                    AffineTransform.getRotateInstance(Math.PI * 2 / 8, length / 2, 0)));
            arrow.append(cross, false);
            // This rotation acts on the bar that is already turned, so it ends at 135 degrees,
            // perpendicular to the first bar.
            cross = new Path2D.Double(cross.createTransformedShape(
                    AffineTransform.getRotateInstance(Math.PI * 4 / 8, length / 2, 0)));
            arrow.append(cross, false);
            return createTransformedShape(arrow, transform);
        }
        // An undefined arrow yields an empty shape.
        return new Area();
    }
    
    @Override
    public MObject getMObject() {
        final MPolyline arrow = initArrow();
        arrow.setArrowFlags(1, 64);
        arrow.setArrowWidth(1, headWidth);
        arrow.setArrowLength(1, headLength);
        return arrow;
    }

}
