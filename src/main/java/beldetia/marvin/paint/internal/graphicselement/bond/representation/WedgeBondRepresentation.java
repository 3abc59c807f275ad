/*
 * Builds a filled wedge: a triangle with its point at atom1's ending point and a base as wide as
 * the stereo line width at atom2's ending point. A stroked line of the bond's line width is added
 * along the axis so that the narrow end still shows.
 */
package beldetia.marvin.paint.internal.graphicselement.bond.representation;

import beldetia.marvin.paint.internal.graphicselement.bond.BondConfigurer;
import beldetia.struc.MolBond;

import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/** Stereo bond pointing up: a filled triangle from atom1 (narrow end) to atom2 (stereo line width). */
public class WedgeBondRepresentation extends AbstractBondRepresentation {

    public WedgeBondRepresentation(MolBond bond, BondConfigurer configurer) {
        super(bond, configurer);
    }

    @Override
    protected Area createShape() {
        Point2D[] points = configurer.getEndingPoints(bond);
        if (points[0] == null) {
            return new Area();
        }
        Point2D a = points[0];
        Point2D b = points[1];
        double length = Math.max(a.distance(b), 1e-9);
        double halfWidth = configurer.getStereoLineWidth() / 2;
        // Perpendicular of half the stereo width. For a=(0,0), b=(10,0) and width 4, n=(0,2), so
        // the base corners are (10,2) and (10,-2).
        double nx = (a.getY() - b.getY()) / length * halfWidth;
        double ny = (b.getX() - a.getX()) / length * halfWidth;
        Path2D triangle = new Path2D.Double();
        triangle.moveTo(a.getX(), a.getY());
        triangle.lineTo(b.getX() + nx, b.getY() + ny);
        triangle.lineTo(b.getX() - nx, b.getY() - ny);
        triangle.closePath();
        Area area = new Area(triangle);
        // Without this line, the triangle would thin to nothing near atom1.
        area.add(new Area(createLine(a, b, configurer.getLineWidth(bond))));
        return area;
    }
}
