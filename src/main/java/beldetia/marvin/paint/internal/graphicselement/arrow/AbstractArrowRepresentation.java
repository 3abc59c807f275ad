/*
 * Holds the state and geometry shared by the editable arrow kinds: start and end points in model
 * coordinates, head length and width, shaft thickness, line color and view-space control points.
 * Subclasses draw their arrow in view units along the positive x axis, starting at the origin,
 * with length viewDistance. createTransformedShape then rotates that path to the start-to-end
 * direction and moves it to the start point. The polyline constructor fills the state from an
 * existing MPolyline. The no-arg constructor leaves both points null, so isDefined stays false
 * until setStartPoint and setEndPoint are both called.
 */
package beldetia.marvin.paint.internal.graphicselement.arrow;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.canvas.layers.HighlightDisplayConstants;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MPoint;
import beldetia.struc.graphics.MPolyline;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.LinkedList;
import java.util.List;

abstract class AbstractArrowRepresentation implements ArrowRepresentation {

    /**
     * One step is PI/24 radians, that is 7.5 degrees.
     */
    static final double SNAP_TO_ANGLE = Math.PI / 24;
    protected DPoint3 startPoint;
    protected DPoint3 endPoint;
    protected MPoint originalStartPoint;
    protected MPoint originalEndPoint;
    /**
     * These defaults apply only to the no-arg constructor; the values are in model units, and
     * subclasses multiply them by the transform scale.
     */
    protected double headLength = 0.6;
    protected double headWidth = 0.4;
    protected double thickness = 0.0625;
    protected Color lineColor;
    /**
     * Entries are in view coordinates, since each one goes through transformations.transform.
     */
    protected List<Point2D> controlPoints = new LinkedList<Point2D>();

    public AbstractArrowRepresentation() {
    }

    /**
     * Head length and width are read at index 1, and the endpoints come from the first two points,
     * so the polyline must have at least two. startPoint and endPoint are new DPoint3 objects,
     * while the MPoint objects themselves are kept in originalStartPoint and originalEndPoint.
     */
    AbstractArrowRepresentation(MPolyline mpl, MolPainterTransformations transformations) {
        headLength = mpl.getArrowLength(1);
        headWidth = mpl.getArrowWidth(1);
        thickness = mpl.getThickness();

        startPoint = new DPoint3(mpl.getPoints()[0].getLocation());
        endPoint = new DPoint3(mpl.getPoints()[1].getLocation());
        originalStartPoint = mpl.getPoints()[0];
        originalEndPoint = mpl.getPoints()[1];
        
        lineColor = mpl.getLineColor();

        // Every point reference becomes a control point, not only the two endpoints.
        for (int i = 0; i < mpl.getPointRefCount(); i++) {
            MPoint mp = mpl.getPointRef(i, null);
            DPoint3 p = new DPoint3(mp.getLocation());
            controlPoints.add(transformations.transform(p));
        }
    }

    @Override
    public Shape getExtraShape(CTransform3D transformation) {
        // An empty Area fills nothing, so arrow kinds without an extra part draw nothing in that
        // layer.
        return new Area(); //shall not collide with anything
    }

    /**
     * Rounds the direction to the nearest 7.5-degree step, then moves one coordinate of the end
     * point. Example: start (0,0), end (10,1) gives theta about 0.0997 and step 1; sin is about
     * 0.1305 and the length is about 10.05, so y becomes about 1.31 and the end becomes (10,
     * 1.31). When start equals end, atan2 gives 0 and nothing moves.
     */
    @Override
    public final void normalizeAngle() {

        double deltaY = endPoint.y - startPoint.y;
        double deltaX = endPoint.x - startPoint.x;

        double theta = Math.atan2(deltaY, deltaX);
        long stepCount = Math.round(theta / SNAP_TO_ANGLE);

        double sin = Math.sin(stepCount * SNAP_TO_ANGLE);
        // If the snapped angle is within 30 degrees of horizontal, x is kept and y is recomputed;
        // otherwise y is kept and x is recomputed.
        if (Math.abs(sin) < 0.5) {
            //Within 30 degree center - use sin to calculate Y-end
            double newDeltaY = sin * Math.sqrt(deltaX * deltaX + deltaY * deltaY);
            // endPoint is changed in place, and setEndPoint stores the caller's object, so the
            // caller sees the change.
            endPoint.y = startPoint.y + newDeltaY;
        } else {
            double cos = Math.cos(stepCount * SNAP_TO_ANGLE);
            double newDeltaX = cos * Math.sqrt(deltaX * deltaX + deltaY * deltaY);
            endPoint.x = startPoint.x + newDeltaX;
        }
    }

    protected final Shape createTransformedShape(Path2D s, CTransform3D transform) {
        DPoint3 viwStart = new DPoint3(startPoint);
        transform.transform(viwStart);
        DPoint3 viwEnd = new DPoint3(endPoint);
        transform.transform(viwEnd);

        double theta = Math.atan2(viwEnd.y - viwStart.y, viwEnd.x - viwStart.x);

        AffineTransform transformation = AffineTransform.getRotateInstance(theta, 0, 0);
        // Because of preConcatenate, the rotation about the origin is applied first and the move
        // to the view start second; swapping the order would turn the path around the wrong point.
        transformation.preConcatenate(AffineTransform.getTranslateInstance(viwStart.x, viwStart.y));

        return s.createTransformedShape(transformation);
    }

    @Override
    public Paint getExtraShapePaint() {
        return HighlightDisplayConstants.HIT_HINT_COLOR;
    }

    /**
     * Needs both points to be set; the new MPoints are built from the current startPoint and
     * endPoint.
     */
    protected final MPolyline initArrow() {
        return new MPolyline(new MPoint(startPoint), new MPoint(endPoint));
    }

    /**
     * Returns the arrow length in view units, which subclasses use as the x coordinate of the tip.
     */
    protected double viewDistance(CTransform3D transform) {
        DPoint3 viwStart = new DPoint3(startPoint);
        transform.transform(viwStart);
        DPoint3 viwEnd = new DPoint3(endPoint);
        transform.transform(viwEnd);

        return viwStart.distance(viwEnd);
    }

    @Override
    public final boolean isDefined() {
        return startPoint != null && endPoint != null;
    }

    @Override
    public final void setStartPoint(DPoint3 point) {
        startPoint = point;
    }

    @Override
    public final void setEndPoint(DPoint3 point) {
        endPoint = point;
    }

    /**
     * Returns a new DPoint3, so callers cannot move the stored point through the result.
     */
    @Override
    public final DPoint3 getStartPoint() {
        if (startPoint == null) {
            return null;
        }
        return new DPoint3(startPoint);
    }

    @Override
    public final DPoint3 getEndPoint() {
        if (endPoint == null) {
            return null;
        }
        return new DPoint3(endPoint);
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    @Override
    public List<Point2D> getControlPoints() {
        return controlPoints;
    }

    @Override
    public boolean isAvailableForReaction() {
        return false;
    }

    @Override
    public Color getLineColor() {
        return lineColor;
    }

    @Override
    public String getTextToDisplay() {
        return "";
    }
    
    @Override
    public boolean isPlusSignSupported() {
        // True only while a start exists and the end has not been set yet.
        return startPoint != null && endPoint == null;
    }

}
