/*
 * Estimates an ellipse for a polygon as a major extent, a minor extent and an angle, then scales
 * the extents by per-shape correction factors. getEllipseParameters tries three strategies in a
 * fixed order: a regular polygon, then a polygon that is mirror-symmetric after being rotated onto
 * one of its sides or diagonals, then a bounding-box search over every rotation. Each strategy
 * calls a protected setCorrectionFor hook that stores two factors in instance fields, and
 * applyCorrection then halves the extents and multiplies them by those factors. Subclasses plug in
 * by overriding the symmetry tests and the correction hooks.
 */
package beldetia.marvin.geom;

import beldetia.marvin.util.GeometryUtils;

import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultEllipseParameters {

    private static Logger LOG =
            Logger.getLogger(DefaultEllipseParameters.class.getName());
    protected final Polygon polygon;
    /**
     * These two factors keep their last value, so a hook that sets nothing leaves the factors from
     * an earlier call, or 1 on a fresh instance.
     */
    private double majorCorrection = 1;
    private double minorCorrection = 1;

    /**
     * Label of the strategy that produced the last result; only read by logParams.
     */
    private transient String shapeFormType;

    DefaultEllipseParameters(Polygon poly) {
        this.polygon = poly;
    }

    /**
     * @return {major, minor, theta * -1}
     */
    public double[] getEllipseParameters() {
        // Whichever strategy succeeds fills the slots: 0 is the major extent, 1 the minor extent,
        // 2 the angle.
        final double[] params = new double[3];

        if (handleRegular(params)) {
            shapeFormType = "REGULAR";
        } else if (handleCompressed(params)) {
            shapeFormType = "COMPRESSED";
        } else {
            handleGeneral(params);
            shapeFormType = "GENERAL";
        }
        // Logged before correction, so the log shows the raw extents next to the factors.
        logParams(params);

        // Turns full extents into corrected semi-axes: a major extent of 10 with factor 0.38
        // becomes 0.38 * 10 / 2 = 1.9.
        applyCorrection(params);
        return params;
    }

    private boolean handleCompressed(double[] params) {
        // Side alignment is tried before diagonal alignment, so a polygon symmetric both ways is
        // reported through the side case.
        if (handleAxisAcrossSides(params)) {
            return true;
        }
        if (handleAxisAcrossVertices(params)) {
            return true;
        }
        return false;
    }

    private boolean handleAxisAcrossSides(double[] params) {
        for (int i = 0; i < polygon.getNumOfSides(); i++) {
            // Each attempt works on a fresh copy because rotateTo moves the points in place and
            // must not disturb the shared polygon.
            Polygon v = polygon.copy();
            v.setStart(i);
            double theta = rotateTo(v, false);
            if (isCompressedAcrossSides(v, params)) {
                // The subclass test has already filled slots 0 and 1; only the negated rotation is
                // added here.
                params[2] = theta * -1;
                setCorrectionForAxisAcrossSides(params[0],params[1]);
                return true;
            }
        }
        return false;
    }

    private boolean handleAxisAcrossVertices(double[] params) {
        for (int i = 0; i < polygon.getNumOfSides(); i++) {
            Polygon v = polygon.copy();
            v.setStart(i);
            // With vertical true the reference is vertex 2 of the copy, so the rotation aligns on
            // the diagonal from start vertex i to the vertex two steps on.
            double theta = rotateTo(v, true);
            if (isCompressedAcrossVertices(v, params)) {
                params[2] = theta * -1;
                setCorrectionForAxisAcrossVertices(params[0],params[1]);
                return true;
            }
        }
        return false;
    }

    /**
     * Rotates the vertices of polygon v around its first vertex.
     * @param v the polygon to rotate in place
     * @param vertical whether the third vertex is used as reference instead of the second
     * @return the theta neccessary for rotation
     */
    private double rotateTo(final Polygon v, boolean vertical) {
        Point2D origo = v.get(0);
        Point2D other = vertical ? v.get(2) : v.get(1);
        double theta = GeometryUtils.getTheta(new Line2D.Double(origo, other));
        // Translate, rotate, translate back: the composite turns every point by theta about origo
        // and leaves origo fixed.
        AffineTransform tr = AffineTransform.getTranslateInstance(origo.getX(),
                origo.getY());
        tr.concatenate(AffineTransform.getRotateInstance(theta));
        tr.concatenate(AffineTransform.getTranslateInstance(-origo.getX(),
                -origo.getY()));

        for (final Point2D p : v) {
            // Source and destination are the same object, so each vertex of the copy is
            // overwritten.
            tr.transform(p, p);
        }
        return theta;
    }

    /**
     * The base tests report no symmetry, so for a plain DefaultEllipseParameters the compressed
     * strategy always fails and its two correction hooks are never reached.
     */
    protected boolean isCompressedAcrossVertices(final Polygon polygon,
                                                 double[] params) {
        return false;
    }

    protected boolean isCompressedAcrossSides(final Polygon polygon,
                                              double[] params) {
        return false;
    }

    protected void setCorrectionForAxisAcrossVertices(double w, double h) {
    }

    protected void setCorrectionForAxisAcrossSides(double w, double h) {
    }

    private boolean handleRegular(final double[] params) {
        if (!polygon.isRegular()) {
            return false;
        }
        // Both extents are twice the distance from vertex 0 to the centroid, the circumscribed
        // diameter; the angle is 0 because a circle has no orientation.
        params[0] = 2 * polygon.get(0).distance(polygon.getCentreOfGravity());
        params[1] = params[0];
        params[2] = 0;
        setCorrectionForRegular(params[0],params[1]);
        return true;
    }

    protected void setCorrectionForRegular(double w, double h) {
        setCorrections(0.38, 0.38);
    }

    private void applyCorrection(double[] params) {
        params[0] = majorCorrection * params[0] / 2;
        params[1] = minorCorrection * params[1] / 2;
    }

    boolean isVertical(final Point2D p1, final Point2D p2) {
        // Two points count as vertical when their x values differ by under 1% of the second
        // point's |x|: 100 and 100.5 pass, 100 and 102 do not.
        return isRelativeDifferenceLessThan(p1.getX(),p2.getX(),0.01);
    }

    boolean isRelativeDifferenceLessThan(double v1,double v2,double threshold){
        // When v2 is 0 the quotient is infinite or NaN, so the result is false.
        return Math.abs(v1 - v2) / Math.abs(v2) < threshold;
    }

    boolean isHorizontal(Point2D p1, Point2D p2) {

        return isRelativeDifferenceLessThan(p1.getY(), p2.getY(),0.01);
    }

    private void handleGeneral(final double[] params) {
        // The first rotation with a positive extent replaces these starting values; later ones win
        // only with a strictly longer extent, so ties keep the earlier start vertex.
        double majorAxis = Double.MIN_VALUE, minorAxis = Double.MAX_VALUE;
        double theta = Double.MIN_VALUE;
        for (int i = 0; i < polygon.getNumOfSides(); i++) {
            Polygon v = polygon.copy();
            v.setStart(i);
            double tht = rotateTo(v, false);
            Rectangle2D b = v.getBounds();
            // A box taller than wide has its long side vertical in the rotated frame, so a quarter
            // turn is added before the angle is negated.
            tht = b.getWidth() > b.getHeight() ? tht : Math.PI / 2 + tht;
            double w = Math.max(b.getWidth(), b.getHeight());
            double h = Math.min(b.getWidth(), b.getHeight());
            if (w > majorAxis) {
                majorAxis = w;
                minorAxis = h;
                theta = tht * -1;
            }
        }
        params[0] = majorAxis;
        params[1] = minorAxis;
        params[2] = theta;
        setCorrectionForGeneral(params[0], params[1]);
    }

    protected void setCorrectionForGeneral(double w, double h) {
        setCorrections(0.4, 0.4);
    }

    void setCorrections(double major, double minor){
        majorCorrection = major;
        minorCorrection = minor;
    }

    private void logParams(final double[] params) {
        // Returns early so the argument array is not built when FINER is off.
        if (!LOG.isLoggable(Level.FINER)) {
            return;
        }
        final double ratio = (params[0] / params[1]);
        LOG.log(Level.FINER, "{0}\n major: {1} * {2} = {3} \n minor: {4} * {5} = {6}\n theta: {7}, ratio: {8}", new Object[]{
                    shapeFormType, params[0], majorCorrection, params[0] * majorCorrection, params[1], minorCorrection, params[1] * minorCorrection, params[2], ratio
                });
    }
}
