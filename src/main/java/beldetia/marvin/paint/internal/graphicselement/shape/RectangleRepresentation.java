/*
 * Draws a rectangle, ellipse or rounded rectangle given by three points, with a border as thick as
 * the object's scaled thickness. Width is the distance from point 0 to point 1 and height the
 * distance from point 1 to point 2. Each shape is built at the local origin and positioned by
 * createTransformedShape using points 0 and 1. The fill is the area inside the border, and the
 * outline is the border ring centred on the nominal edge.
 */
package beldetia.marvin.paint.internal.graphicselement.shape;

import beldetia.struc.CTransform3D;
import beldetia.struc.MObject;
import beldetia.struc.graphics.MEllipse;
import beldetia.struc.graphics.MRoundedRectangle;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

class RectangleRepresentation extends AbstractShapeRepresentation {

    RectangleRepresentation(MObject mo) {
        super(mo);
    }

    @Override
    public Shape getFill(CTransform3D transform) {
        double scale = Math.abs(transform.getScale());
        // Full border width in screen units; half of it lies inside the nominal edge and half
        // outside.
        double radius = source.getThickness() * scale;
        double width = source.getPoint(1).getLocation(transform).distance2D(
                source.getPoint(0).getLocation(transform));
        double height = source.getPoint(1).getLocation(transform).distance2D(
                source.getPoint(2).getLocation(transform));
        // Inset by half the border on each side, so the fill stops where the border begins.
        Shape inner = shape(radius / 2, radius / 2, width - radius, height - radius, scale);
        Area a = new Area(inner);
        return createTransformedShape(source.getPoint(0).getLocation(transform),
                source.getPoint(1).getLocation(transform), a, transform);
    }

    @Override
    public Shape getOutline(CTransform3D transform) {
        double scale = Math.abs(transform.getScale());
        double radius = source.getThickness() * scale;
        double width = source.getPoint(1).getLocation(transform).distance2D(
                source.getPoint(0).getLocation(transform));
        double height = source.getPoint(1).getLocation(transform).distance2D(
                source.getPoint(2).getLocation(transform));
        // Example: thickness 0.2 at scale 10 gives radius 2. A width of 50 makes the outer shape
        // run from -1 with width 52 and the inner from 1 with width 48, a ring 2 wide.
        Shape outer = shape(-radius / 2, -radius / 2, width + radius, height + radius, scale);
        Shape inner = shape(radius / 2, radius / 2, width - radius, height - radius, scale);
        Area a = new Area(outer);
        // Outer minus inner leaves only the border ring.
        a.subtract(new Area(inner));
        return createTransformedShape(source.getPoint(0).getLocation(transform),
                source.getPoint(1).getLocation(transform), a, transform);
    }

    /** The rectangle, or the ellipse or rounded rectangle in it, for an ellipse or a rounded rectangle. */
    private Shape shape(double x, double y, double width, double height, double scale) {
        if (source instanceof MEllipse) {
            return new Ellipse2D.Double(x, y, width, height);
        }
        if (source instanceof MRoundedRectangle) {
            // RoundRectangle2D takes the corner arc's width and height, which are diameters, so
            // the scaled corner radius is doubled.
            double arc = 2 * ((MRoundedRectangle) source).getCornerRadius() * scale;
            return new RoundRectangle2D.Double(x, y, width, height, arc, arc);
        }
        return new Rectangle2D.Double(x, y, width, height);
    }
}
