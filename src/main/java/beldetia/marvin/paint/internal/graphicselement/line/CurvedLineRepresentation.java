/*
 * Builds the outline of a polyline drawn as a chain of curved segments, one thick arc per pair of
 * consecutive points, merged into a single Area. Each arc is shaped in a local frame where its
 * chord runs from the origin to (length, 0). It is then handed to createTransformedShape together
 * with the segment's transformed end points. A polyline with a single point yields an empty Area,
 * because the loop never runs.
 */
package beldetia.marvin.paint.internal.graphicselement.line;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MPoint;
import beldetia.struc.graphics.MPolyline;

import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

class CurvedLineRepresentation extends DefaultLineRepresentation {

    CurvedLineRepresentation(MPolyline polyline) {
        super(polyline);
    }

    @Override
    public Shape getShape(CTransform3D transform) {
        Area returnable = new Area();
        MPoint prev = source.getPoint(0);
        // Each pass uses prev and point i, so n points give n-1 arcs.
        for (int i = 1; i < source.getPointCount(); i++) {
            DPoint3 p1 = prev.getLocation(transform);
            DPoint3 p2 = source.getPoint(i).getLocation(transform);
            double lineLength = p1.distance(p2);
            double arcAngle = source.getArcAngle();
            double scale = Math.abs(transform.getScale());
            // Half the thickness in screen units, e.g. thickness 0.4 at scale 2 gives 0.4 on each
            // side of the arc.
            double radius = source.getThickness() / 2 * scale;

            // The centre is found for the local chord, not for p1/p2, so the arc geometry depends
            // only on the segment length and the arc angle.
            DPoint3 centre = MPolyline.getArcCenter(new DPoint3(), new DPoint3(lineLength, 0d, 0d), arcAngle);
            // The arc's own radius is the distance from the centre to the chord start at the
            // origin.
            double r = (centre.toPoint2D().distance(new Point2D.Double()));
            // Starting angle in radians, converted to degrees below because Arc2D expects degrees.
            double startAngle = Math.atan2(centre.y - 0d, lineLength - centre.x);

            // Outer arc: the arc circle grown by the half thickness.
            Arc2D ac1 = new Arc2D.Double(centre.x - r - radius, centre.y - r - radius,
                    2 * (r + radius), 2 * (r + radius),
                    startAngle * 180 / Math.PI, arcAngle, Arc2D.CHORD);
            // Inner arc: the same circle shrunk by the half thickness; subtracting it from the
            // outer one leaves a band of full thickness.
            Arc2D ac2 = new Arc2D.Double(centre.x - r + radius, centre.y - r + radius,
                    2 * (r - radius), 2 * (r - radius),
                    startAngle * 180 / Math.PI, arcAngle, Arc2D.CHORD);
            // Strip along the chord, one half thickness above and below it; subtracting it removes
            // the band's part lying over the straight chord.
            Rectangle2D leftover = new Rectangle2D.Double(0, -radius, lineLength, radius * 2);
            Area a = new Area(ac1);
            a.subtract(new Area(ac2));
            a.subtract(new Area(leftover));
            // Adding to one Area merges overlaps where neighbouring arcs meet.
            returnable.add(new Area(createTransformedShape(p1, p2, a, transform)));
            prev = source.getPoint(i);
        }
        return returnable;
    }
}
