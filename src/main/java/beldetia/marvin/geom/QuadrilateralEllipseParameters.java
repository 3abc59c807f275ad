/*
 * Quadrilateral estimator. After rotation onto a diagonal it accepts a shape whose diagonals 0–2
 * and 1–3 are horizontal and vertical and uses them as extents. After rotation onto a side it
 * accepts a shape with sides 0–3 and 1–2 vertical and 2–3 horizontal and uses two adjacent sides.
 * The major factor of the diagonal case falls with the diagonal ratio; the other cases use
 * constants.
 */
package beldetia.marvin.geom;

class QuadrilateralEllipseParameters extends DefaultEllipseParameters {

    QuadrilateralEllipseParameters(Polygon poly) {
        super(poly);
        if (poly.getNumOfSides() != 4) {
            throw new IllegalArgumentException("Not a quadrilateral");
        }
    }

    @Override
    protected boolean isCompressedAcrossVertices(Polygon poly, double[] params) {
        // Diagonal 1–3 must share x and 0–2 must share y, which makes the two diagonals
        // perpendicular.
        boolean symmetrical = isVertical(poly.get(1), poly.get(3))
                && isHorizontal(poly.get(0), poly.get(2));
        if (!symmetrical) {
            return false;
        }
        params[0] = poly.get(0).distance(poly.get(2));
        params[1] = poly.get(1).distance(poly.get(3));
        return true;
    }

    @Override
    protected boolean isCompressedAcrossSides(Polygon poly, double[] params) {
        // Vertices 0–3 and 1–2 must share x and 2–3 must share y, each within 1%.
        final boolean symmetrical = isHorizontal(poly.get(2), poly.get(3))
                && isVertical(poly.get(0), poly.get(3))
                && isVertical(poly.get(1), poly.get(2));
        if (!symmetrical) {
            return false;
        }
        // Side 0–1 gives the major extent and side 0–3 the minor; they are not sorted.
        params[0] = poly.get(0).distance(poly.get(1));
        params[1] = poly.get(0).distance(poly.get(3));
        return true;
    }

    @Override
    protected void setCorrectionForAxisAcrossVertices(double w, double h) {
        // The major factor depends on the diagonal ratio, while the minor stays 0.3.
        setCorrections(correctionFunction(w, h), 0.3);
    }

    @Override
    protected void setCorrectionForAxisAcrossSides(double w, double h) {
        setCorrections(0.4, 0.4);
    }

    @Override
    protected void setCorrectionForGeneral(double w, double h) {
        correctionFunction(w, h);
        setCorrections(0.4, 0.4);
    }

    @Override
    protected void setCorrectionForRegular(double w, double h) {
        setCorrections(0.29, 0.29);
    }
    
    
    private double correctionFunction(double w, double h) {
        final double x = w / h;
        // w/h 1 gives 0.29; w/h 2 gives 0.3 - 0.01 * 2^1.1 ≈ 0.279.
        return 0.3 - 0.01 * Math.pow(x, 1.1);
    }

}
