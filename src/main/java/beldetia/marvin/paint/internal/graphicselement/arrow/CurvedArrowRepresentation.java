/*
 * Builds an arc-shaped arrow from start to end that bends through angle degrees, with a full head
 * or a one-sided head. The constructor reads the arc angle from the polyline, and uses the half
 * head when the flag at index 1 is 2. The body is the band between two concentric circle pieces
 * with its chord side cut away; a triangular head is then turned to follow the arc at the tip.
 * getMObject writes back flag 128 together with the arc angle.
 */
package beldetia.marvin.paint.internal.graphicselement.arrow;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.graphics.MPolyline;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

class CurvedArrowRepresentation extends AbstractArrowRepresentation {

    /**
     * The angle is in degrees, because it is passed as the Arc2D extent; its sign sets which side
     * the arc bends to.
     */
    private double angle = 90.0;
    private boolean isHalf;

    CurvedArrowRepresentation() {
    }

    CurvedArrowRepresentation(MPolyline mpl, MolPainterTransformations transformations) {
        super(mpl, transformations);
        angle = mpl.getArcAngle();
        isHalf = mpl.getArrowFlags(1) == 2;
    }

    @Override
    public Shape getArrowShape(CTransform3D transform) {
        if (startPoint != null && endPoint != null) {
            double scale = Math.abs(transform.getScale());
            double length = viewDistance(transform);
            DPoint3 center = MPolyline.getArcCenter(new DPoint3(), new DPoint3(length, 0, 0), angle);
            // r is the center's distance from the origin, so the circle passes through the start
            // point.
            double r = center.toPoint2D().distance(new Point2D.Double());
            // Arc2D measures angles counterclockwise with y flipped, so this is the angle of the
            // point (length,0) seen from the center; the arc starts at the tip and sweeps angle
            // degrees back toward the start.
            double startAngle = Math.atan2(center.y - 0, length - center.x);
            Arc2D arc = new Arc2D.Double(
                    center.x - r,
                    center.y - r,
                    2 * r, 2 * r,
                    startAngle * 180 / Math.PI,
                    angle, Arc2D.CHORD);
            // The inner arc shares the center and has a radius smaller by the scaled thickness, so
            // subtracting it leaves a band of that thickness.
            Arc2D arc2 = new Arc2D.Double(
                    center.x - r + thickness * scale,
                    center.y - r + thickness * scale,
                    2 * (r - thickness * scale), 2 * (r - thickness * scale),
                    startAngle * 180 / Math.PI,
                    angle, Arc2D.CHORD);
            // This strip along the chord is removed, taking away what the two CHORD closures leave
            // near the straight line from start to tip.
            Rectangle2D clip = new Rectangle2D.Double(0, -thickness * scale,
                    length, thickness * 2 * scale);
            Area area = new Area(arc);
            area.subtract(new Area(arc2));
            area.subtract(new Area(clip));
            Path2D head = new Path2D.Double();
            head.moveTo(length - thickness * scale - headLength * scale,
                    -headWidth * scale / 2 - thickness * scale);
            head.lineTo(length, 0);
            // The full head has two wings; the half head puts its third corner on the axis, so
            // only one wing remains.
            if (!isHalf) {
                head.lineTo(length - headLength * scale - thickness * scale,
                        headWidth * scale / 2 + thickness * scale);
            } else {
                head.lineTo(length - headLength * scale - thickness * scale,
                        0);
            }
            head.closePath();
            // Equal to PI/2 - startAngle, which turns the head about the tip toward the arc's
            // direction there. Arcs with a negative angle bend the other way, so they turn a
            // further PI.
            double headRotateAngle = Math.PI - startAngle - Math.PI / 2;
            if (angle < 0) {
                headRotateAngle -= Math.PI;
            }
            AffineTransform headRotate = AffineTransform.getRotateInstance(headRotateAngle * 0.95,
                    length, 0);
            area.add(new Area(head.createTransformedShape(headRotate)));
            Path2D arrow = new Path2D.Double(area);
            return createTransformedShape(arrow, transform);
        }
        return new Area();
    }

    @Override
    public MObject getMObject() {
        MPolyline arrow = initArrow();
        arrow.setArrowWidth(1, headWidth);
        arrow.setArrowLength(1, headLength);
        arrow.setArrowFlags(1, 128);
        arrow.setArcAngle(angle);
        return arrow;
    }

}
