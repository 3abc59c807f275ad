/*
 * Octagon estimator with both compressed cases. After rotation onto a side it checks seven vertex
 * pairs for shared x or y and measures 2–7 and 0–5. After rotation onto a diagonal it checks five
 * pairs and measures 3–7 and 1–5. The factors are constants: 0.4 for the side case, 0.37 for the
 * diagonal case, 0.38 otherwise.
 */
package beldetia.marvin.geom;

class OctagonEllipseParameters extends DefaultEllipseParameters {

    private static final double REGULAR = 0.38;

    OctagonEllipseParameters(Polygon poly) {
        super(poly);
        if (poly.getNumOfSides() != 8) {
            throw new IllegalArgumentException("Not an octagon");
        }
    }

    @Override
    protected boolean isCompressedAcrossSides(Polygon poly, double[] params) {
        boolean symmetrical = isSideSymmetrical(poly);
        if (!symmetrical) {
            return false;
        }

        // The extents are the pairs the side test found sharing y (2–7) and sharing x (0–5).
        params[0] = poly.get(2).distance(poly.get(7));
        params[1] = poly.get(0).distance(poly.get(5));
        return true;
    }

    private boolean isSideSymmetrical(Polygon poly) {
        // Pairs 1–4, 2–3, 0–5 and 6–7 must share x, and 2–7, 3–6 and 4–5 must share y, each within
        // 1%.
        return isVertical(poly.get(1), poly.get(4))
                && isVertical(poly.get(2), poly.get(3))
                && isVertical(poly.get(0), poly.get(5))
                && isVertical(poly.get(6), poly.get(7))
                && isHorizontal(poly.get(2), poly.get(7))
                && isHorizontal(poly.get(3), poly.get(6))
                && isHorizontal(poly.get(4), poly.get(5));
    }

    @Override
    protected boolean isCompressedAcrossVertices(Polygon poly, double[] params) {
        boolean symmetrical = isAxisSymmetrical(poly);
        if (!symmetrical) {
            return false;
        }

        // Vertices 3 and 7, required to share y, give the major extent; 1 and 5, required to share
        // x, give the minor.
        params[0] = poly.get(3).distance(poly.get(7));
        params[1] = poly.get(1).distance(poly.get(5));
        return true;
    }

    private boolean isAxisSymmetrical(Polygon poly) {
        // Pairs 1–5, 2–4 and 0–6 must share x, and 3–7 and 4–6 must share y, each within 1%.
        return isVertical(poly.get(1), poly.get(5))
                && isVertical(poly.get(2), poly.get(4))
                && isVertical(poly.get(0), poly.get(6))
                && isHorizontal(poly.get(3), poly.get(7))
                && isHorizontal(poly.get(4), poly.get(6));
    }

    @Override
    protected void setCorrectionForAxisAcrossVertices(double w, double h) {
        setCorrections(0.37, 0.37);
    }

    @Override
    protected void setCorrectionForAxisAcrossSides(double w, double h) {
        setCorrections(0.4, 0.4);
    }

    @Override
    protected void setCorrectionForRegular(double w, double h) {
        setCorrections(REGULAR, REGULAR);
    }

    @Override
    protected void setCorrectionForGeneral(double w, double h) {
        setCorrections(REGULAR, REGULAR);
    }
}
