package beldetia.marvin.paint.internal.graphicselement.shape;

import beldetia.struc.CTransform3D;
import beldetia.struc.MObject;
import beldetia.struc.graphics.MRectangle;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

class RectangleRepresentation extends AbstractShapeRepresentation {

    RectangleRepresentation(MObject mo) {
        super(mo);
    }

    @Override
    public Shape getFill(CTransform3D transform) {
        double scale = Math.abs(transform.getScale());
        double radius = ((MRectangle) source).getThickness() * scale;
        double width = source.getPoint(1).getLocation(transform).distance2D(
                source.getPoint(0).getLocation(transform));
        double height = source.getPoint(1).getLocation(transform).distance2D(
                source.getPoint(2).getLocation(transform));
        Rectangle2D inner = new Rectangle2D.Double(radius / 2, radius / 2,
                width - radius, height - radius);
        Area a = new Area(inner);
        return createTransformedShape(source.getPoint(0).getLocation(transform),
                source.getPoint(1).getLocation(transform), a, transform);
    }

    @Override
    public Shape getOutline(CTransform3D transform) {
        double scale = Math.abs(transform.getScale());
        double radius = ((MRectangle) source).getThickness() * scale;
        double width = source.getPoint(1).getLocation(transform).distance2D(
                source.getPoint(0).getLocation(transform));
        double height = source.getPoint(1).getLocation(transform).distance2D(
                source.getPoint(2).getLocation(transform));
        Rectangle2D outer = new Rectangle2D.Double(-radius / 2, -radius / 2,
                width + radius, height + radius);
        Rectangle2D inner = new Rectangle2D.Double(radius / 2, radius / 2,
                width - radius, height - radius);
        Area a = new Area(outer);
        a.subtract(new Area(inner));
        return createTransformedShape(source.getPoint(0).getLocation(transform),
                source.getPoint(1).getLocation(transform), a, transform);
    }

}
