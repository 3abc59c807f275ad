/*
 * Builds a straight arrow whose shaft is a row of dashes and writes it back as a polyline with
 * head flag 32. The head is a closed triangle ending at (length,0). The dashes are separate
 * rectangles appended up to the head base.
 */
package beldetia.marvin.paint.internal.graphicselement.arrow;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.struc.CTransform3D;
import beldetia.struc.MObject;
import beldetia.struc.graphics.MPolyline;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

/**
 * Represents a dashed arrow. 
 */
class DashedArrowRepresentation extends AbstractArrowRepresentation {

    DashedArrowRepresentation() {
    }

    DashedArrowRepresentation(MPolyline mpl, MolPainterTransformations transformations) {
        super(mpl, transformations);
    }

    @Override
    public Shape getArrowShape(CTransform3D transform) {
        if (startPoint != null && endPoint != null) {
            double scale = Math.abs(transform.getScale());
            double length = viewDistance(transform);
            Path2D arrow = new Path2D.Double();
            arrow.moveTo(length - headLength * scale, thickness / 2 * scale);
            arrow.lineTo(length - headLength * scale, thickness / 2 * scale + headWidth / 2 * scale);
            arrow.lineTo(length, 0);
            arrow.lineTo(length - headLength * scale, -thickness / 2 * scale - headWidth / 2 * scale);
            arrow.closePath();
            // A dash starts every headLength*scale view units and is half that long; the last one
            // is cut at the head base. Example: scale 20, headLength 0.6, length 100 gives a step
            // of 12, dashes of 6 and a head base at 88, so dashes start at 0, 12, …, 84, and the
            // last one is 4 wide.
            double i = 0;
            while (i < length - headLength * scale) {
                double width = Math.min(headLength / 2 * scale, length - headLength * scale - i);
                // Appending with connect false keeps each dash a separate closed rectangle.
                arrow.append(new Rectangle2D.Double(i, -thickness / 2 * scale, width, thickness * scale), false);
                i = i + headLength * scale;
            }
            return createTransformedShape(arrow, transform);
        }
        return new Area();
    }

    @Override
    public MObject getMObject() {
        final MPolyline arrow = initArrow();
        arrow.setArrowFlags(1, 32);
        arrow.setArrowWidth(1, headWidth);
        arrow.setArrowLength(1, headLength);
        return arrow;
    }

}
