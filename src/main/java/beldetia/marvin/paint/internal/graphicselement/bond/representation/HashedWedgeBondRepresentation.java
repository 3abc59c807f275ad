/*
 * Builds a hashed wedge as a union of short stroked hatches across the bond. The hatches are
 * evenly spaced from atom1 to atom2, and each one's length grows linearly with its distance from
 * atom1. When there are no ending points or the spacing is not positive, it falls back to the
 * filled wedge of the superclass.
 */
package beldetia.marvin.paint.internal.graphicselement.bond.representation;

import beldetia.marvin.paint.internal.graphicselement.bond.BondConfigurer;
import beldetia.struc.MolBond;

import java.awt.geom.Area;
import java.awt.geom.Point2D;

/**
 * Stereo bond pointing down: hatches across the bond, the hash spacing apart, widening from atom1 to the stereo line
 * width at atom2. With no hash spacing it is a filled wedge.
 */
public class HashedWedgeBondRepresentation extends WedgeBondRepresentation {

    public HashedWedgeBondRepresentation(MolBond bond, BondConfigurer configurer) {
        super(bond, configurer);
    }

    @Override
    protected Area createShape() {
        Point2D[] points = configurer.getEndingPoints(bond);
        double spacing = configurer.getHashSpacing();
        if (points[0] == null || spacing <= 0) {
            return super.createShape();
        }
        Point2D a = points[0];
        Point2D b = points[1];
        double length = Math.max(a.distance(b), 1e-9);
        double halfWidth = configurer.getStereoLineWidth() / 2;
        // (nx, ny) is perpendicular to the bond, with half the stereo line width as its length.
        double nx = (a.getY() - b.getY()) / length * halfWidth;
        double ny = (b.getX() - a.getX()) / length * halfWidth;
        // There are count+1 hatches, at t = 0, 1/count, ..., 1. A length of 30 with spacing 4
        // gives round(7.5)=8, so 9 hatches; a length of 5 gives round(1.25)=1, raised to 2, so 3
        // hatches.
        int count = Math.max(2, (int) Math.round(length / spacing));
        float width = (float) configurer.getHashWidth(bond);
        Area area = new Area();
        for (int i = 0; i <= count; i++) {
            double t = i / (double) count;
            double x = a.getX() + t * (b.getX() - a.getX());
            double y = a.getY() + t * (b.getY() - a.getY());
            // A hatch at fraction t spans ±t times the half width, so it is zero at atom1 and the
            // full stereo width at atom2.
            area.add(new Area(createLine(new Point2D.Double(x + t * nx, y + t * ny),
                    new Point2D.Double(x - t * nx, y - t * ny), width)));
        }
        return area;
    }
}
