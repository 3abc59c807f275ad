/*
 * Hexagon estimator: a hexagon that, after rotation onto a side, has vertex pairs 1–3 and 0–4
 * sharing x and 2–5 sharing y takes the distances 2–5 and 0–4 as its extents. Corrections are
 * constants: 0.34 for regular and general shapes, 0.34 and 0.39 for the side case.
 */
package beldetia.marvin.geom;

class HexagonEllipseParameters extends DefaultEllipseParameters {

    private static final double REGULAR = 0.34;

    HexagonEllipseParameters(Polygon poly) {
        super(poly);
        if (poly.getNumOfSides() != 6) {
            throw new IllegalArgumentException("Not a hexagon");
        }
    }

    @Override
    protected boolean isCompressedAcrossSides(Polygon poly, double[] params) {
        boolean symmetrical = isVertical(poly.get(1), poly.get(3))
                && isVertical(poly.get(0), poly.get(4))
                && isHorizontal(poly.get(2), poly.get(5));
        if (!symmetrical) {
            return false;
        }
        // Major spans vertices 2 to 5 and minor 0 to 4; the values are not reordered.
        params[0] = poly.get(2).distance(poly.get(5));
        params[1] = poly.get(0).distance(poly.get(4));
        return true;
    }

    /**
     * isCompressedAcrossVertices keeps the base false here, so the diagonal path never reaches
     * this hook.
     */
    @Override
    protected void setCorrectionForAxisAcrossVertices(double w, double h) {
        setCorrections(0.38, 0.38);
    }

    @Override
    protected void setCorrectionForAxisAcrossSides(double w, double h) {
        setCorrections(REGULAR, 0.39);
    }

    @Override
    protected void setCorrectionForRegular(double w, double h) {
        setCorrections(REGULAR, REGULAR);
    }

    @Override
    protected void setCorrectionForGeneral(double w, double h) {
        setCorrections(REGULAR, REGULAR);
    }
    
    private double correctionFunction(double w, double h) {
        final double x = w / h;
        return 0.1 * Math.pow(x, 1.4) + 0.6;
    }
    
    private double correctionFunction2(double w, double h) {
        final double x = w / h;
        return 0.01 * Math.pow(x, 1.05) + 0.6;
    }
    
    private double correctionFunction3(double w, double h) {
        final double x = w / h;
        return 0.05 * Math.pow(x, 1.1) + 0.6;
    }
}
