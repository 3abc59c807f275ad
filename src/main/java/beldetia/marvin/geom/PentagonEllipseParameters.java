/*
 * Pentagon estimator: a pentagon whose vertices 2 and 4 share y after rotation onto a side, and
 * whose vertex 3 lies over the middle of that side, takes its bounding box as the extents. Its
 * minor factor shrinks with the width-to-height ratio, and the general case reuses that function
 * with a 0.31 major factor.
 */
package beldetia.marvin.geom;

import java.awt.geom.Rectangle2D;

class PentagonEllipseParameters extends DefaultEllipseParameters {

    private static final double REGULAR = 0.3;

    PentagonEllipseParameters(Polygon poly) {
        super(poly);
        if (poly.getNumOfSides() != 5) {
            throw new IllegalArgumentException("Not a pentagon");
        }
    }

    @Override
    protected boolean isCompressedAcrossSides(Polygon poly, double[] params) {
        boolean symmetrical = isHorizontal(poly.get(2), poly.get(4))
                && isAxisSymmetrical(poly);
        if (!symmetrical) {
            return false;
        }
        Rectangle2D b = poly.getBounds();
        params[0] = b.getWidth();
        params[1] = b.getHeight();
        return true;
    }

    private boolean isAxisSymmetrical(Polygon poly) {
        double x0 = poly.get(0).getX();
        double x1 = poly.get(1).getX();
        double x3 = poly.get(3).getX();
        // For x0 2 and x1 12 this gives 7, and x3 must lie within 1% of that.
        double x3v = x0 + Math.abs(x1 - x0) / 2;
        return isRelativeDifferenceLessThan(x3, x3v, 0.01);
    }

    /**
     * isCompressedAcrossVertices is not overridden, so this empty hook is never reached.
     */
    @Override
    protected void setCorrectionForAxisAcrossVertices(double w, double h) {
    }

    @Override
    protected void setCorrectionForAxisAcrossSides(double w, double h) {
        setCorrections(REGULAR, correctionFunction(w, h));
    }

    private double correctionFunction(double w, double h) {
        final double x = w / h;
        // w/h 1 gives 0.33 - 0.02 = 0.31; w/h 2 gives 0.33 - 0.02 * 2^1.1 ≈ 0.287.
        return 0.32999999999999996 - 0.02 * Math.pow(x, 1.1);
    }

    @Override
    protected void setCorrectionForRegular(double w, double h) {
        setCorrections(REGULAR, REGULAR);
    }

    @Override
    protected void setCorrectionForGeneral(double w, double h) {
        // The general extents reach this function too, so the minor factor also depends on the box
        // ratio there.
        setCorrections(0.31, correctionFunction(w, h));
    }
}
