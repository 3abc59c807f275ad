/*
 * Picks the ellipse estimator by vertex count: quadrilaterals through octagons get their own
 * subclass with tuned symmetry tests and factors, larger polygons use the default strategies, and
 * fewer than four vertices are rejected with an IllegalArgumentException.
 */
package beldetia.marvin.geom;

public class EllipseParametersFactory {

    private EllipseParametersFactory() {
    }

    public static DefaultEllipseParameters
            createEllipseParameters(final Polygon polygon) {
        final int n = polygon.getNumOfSides();

        switch (n) {
            case 1:
            case 2:
            case 3:
                // Polygon rejects an empty vertex array, so 1 to 3 are the only counts below 4
                // that can reach this switch.
                throw new IllegalArgumentException(String.format("Ellipse "
                        + "creation is not supported for n-gon n=%s", n));
            case 4:
                return new QuadrilateralEllipseParameters(polygon);
            case 5:
                return new PentagonEllipseParameters(polygon);
            case 6:
                return new HexagonEllipseParameters(polygon);
            case 7:
                return new HeptagonEllipseParameters(polygon);
            case 8:
                return new OctagonEllipseParameters(polygon);
            default:
                return new DefaultEllipseParameters(polygon);
        }

    }
}
