/*
 * Builds three parallel lines by shifting the atom-to-atom segment along its unit normal. Each
 * line is clipped against the label patches, and the result is six points, two per line, in order
 * of offset.
 */
package beldetia.marvin.paint.internal.graphicselement.bond.calculation.endpoints;

import beldetia.marvin.paint.internal.graphicselement.bond.BondConfigurer;
import beldetia.struc.MolBond;

import java.awt.geom.Area;
import java.awt.geom.Point2D;

/** Three lines centred on the bond, one line spacing apart, each cut at the atom labels. */
public class TripleBondEndpointCalculator extends BondEndpointCalculator {

    @Override
    public Point2D[] getEndPoints(MolBond bond, BondConfigurer configurer) {
        Point2D a = configurer.getGraphicalLocation(bond.getAtom1());
        Point2D b = configurer.getGraphicalLocation(bond.getAtom2());
        Area[] patches = getLabelPatches(bond, configurer);
        // The floor of 1e-9 avoids dividing by zero when both atoms coincide; the normal is then
        // zero, and all three lines collapse onto the bond.
        double length = Math.max(a.distance(b), 1e-9);
        double nx = (a.getY() - b.getY()) / length;
        double ny = (b.getX() - a.getX()) / length;
        double spacing = configurer.getLineSpacing();
        Point2D[] points = new Point2D[6];
        for (int i = 0; i < 3; i++) {
            // Offsets are -spacing, 0 and +spacing for i = 0, 1 and 2, so the middle line is the
            // bond itself.
            double d = (i - 1) * spacing;
            Point2D[] line = clip(offset(a, nx, ny, d), offset(b, nx, ny, d), patches);
            points[2 * i] = line[0];
            points[2 * i + 1] = line[1];
        }
        return points;
    }
}
