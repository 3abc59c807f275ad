/*
 * Builds a dative-bond arrow as one area: a straight line from the first ending point to the base
 * of a triangular head whose tip sits on the second ending point. The head's size is scaled by the
 * configured graphical bond length, not by this bond's drawn length.
 */
package beldetia.marvin.paint.internal.graphicselement.bond.representation;

import beldetia.marvin.paint.internal.graphicselement.bond.BondConfigurer;
import beldetia.struc.MolBond;

import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/** Coordinate (dative) bond: an arrow from the donor atom1 to the acceptor atom2. */
public class CoordinateBondRepresentation extends AbstractBondRepresentation {

    /**
     * Both constants are fractions of the graphical bond length.
     */
    private static final double HEAD_LENGTH = 0.2;
    private static final double HEAD_HALF_WIDTH = 0.07;

    public CoordinateBondRepresentation(MolBond bond, BondConfigurer configurer) {
        super(bond, configurer);
    }

    @Override
    protected Area createShape() {
        Point2D[] points = configurer.getEndingPoints(bond);
        // With no ending points the bond draws nothing.
        if (points[0] == null) {
            return new Area();
        }
        Point2D a = points[0];
        Point2D b = points[1];
        double length = Math.max(a.distance(b), 1e-9);
        // The head is capped at half the drawn length. With a bond length of 40, a drawn length of
        // 30 gives a head of 8, but a drawn length of 10 gives 5.
        double headLength = Math.min(HEAD_LENGTH * configurer.getGraphicalBondLength(), length / 2);
        double halfWidth = HEAD_HALF_WIDTH * configurer.getGraphicalBondLength();
        double ux = (b.getX() - a.getX()) / length;
        double uy = (b.getY() - a.getY()) / length;
        // The line stops at the head's base, so the line and the head meet without overlapping
        // past the tip.
        Point2D base = new Point2D.Double(b.getX() - ux * headLength, b.getY() - uy * headLength);
        Path2D head = new Path2D.Double();
        head.moveTo(b.getX(), b.getY());
        head.lineTo(base.getX() - uy * halfWidth, base.getY() + ux * halfWidth);
        head.lineTo(base.getX() + uy * halfWidth, base.getY() - ux * halfWidth);
        head.closePath();
        Area area = new Area(head);
        area.add(new Area(createLine(a, base, configurer.getLineWidth(bond))));
        return area;
    }
}
