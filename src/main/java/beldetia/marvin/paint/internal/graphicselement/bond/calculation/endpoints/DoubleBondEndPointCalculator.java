package beldetia.marvin.paint.internal.graphicselement.bond.calculation.endpoints;

import beldetia.marvin.paint.internal.graphicselement.bond.BondConfigurer;
import beldetia.marvin.paint.internal.util.RingUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.util.List;

/**
 * Two lines: the bond line and an inner line one spacing aside, towards the centre of the smallest ring of the bond
 * or, in a chain, towards the side with more neighbour bonds. The inner line is shortened where the atom has other
 * bonds. With no side to prefer, or labels on both atoms, the two lines are centred on the bond.
 */
public class DoubleBondEndPointCalculator extends BondEndpointCalculator {

    @Override
    public Point2D[] getEndPoints(MolBond bond, BondConfigurer configurer) {
        Point2D a = configurer.getGraphicalLocation(bond.getAtom1());
        Point2D b = configurer.getGraphicalLocation(bond.getAtom2());
        Area[] patches = getLabelPatches(bond, configurer);
        // The floor keeps coincident atoms from dividing by zero. They get the direction (0, 0)
        // instead of NaN.
        double length = Math.max(a.distance(b), 1e-9);
        double ux = (b.getX() - a.getX()) / length;
        double uy = (b.getY() - a.getY()) / length;
        double spacing = configurer.getLineSpacing();
        // (-uy, ux) is the unit normal of a to b. With labels on both atoms the lines are always
        // centred.
        int side = patches[0] != null && patches[1] != null ? 0 : getInnerSide(bond, configurer, a, -uy, ux);
        Point2D[] first;
        Point2D[] second;
        if (side == 0) {
            // Centred lines lie half a spacing on each side of the bond.
            first = clip(offset(a, -uy, ux, spacing / 2), offset(b, -uy, ux, spacing / 2), patches);
            second = clip(offset(a, -uy, ux, -spacing / 2), offset(b, -uy, ux, -spacing / 2), patches);
        } else {
            first = clip(a, b, patches);
            double cutA = hasOtherLigands(bond.getAtom1(), bond.getAtom2()) ? spacing / length : 0;
            double cutB = hasOtherLigands(bond.getAtom2(), bond.getAtom1()) ? spacing / length : 0;
            // side * spacing places the inner line a full spacing away, on the side chosen.
            Point2D innerA = offset(pointAt(a, b, cutA), -uy, ux, side * spacing);
            Point2D innerB = offset(pointAt(a, b, 1 - cutB), -uy, ux, side * spacing);
            second = clip(innerA, innerB, patches);
        }
        // Bond line first, then the second line. Any point may be null after clipping.
        return new Point2D[]{first[0], first[1], second[0], second[1]};
    }

    /**
     * @return +1 or -1 for the side of the normal (nx, ny) the inner line goes to, 0 for centred lines
     */
    private static int getInnerSide(MolBond bond, BondConfigurer configurer, Point2D a, double nx, double ny) {
        List<MolAtom> ring = RingUtil.getSmallestRing(bond);
        if (ring != null) {
            double cx = 0;
            double cy = 0;
            for (MolAtom atom : ring) {
                Point2D p = configurer.getGraphicalLocation(atom);
                cx += p.getX() / ring.size();
                cy += p.getY() / ring.size();
            }
            // This is the side of the ring centre. A centre on the bond line gives 0, and the
            // lines are centred.
            return (int) Math.signum((cx - a.getX()) * nx + (cy - a.getY()) * ny);
        }
        // Each neighbour of either atom counts +1 or -1 by its side. A tie, or no neighbours,
        // gives 0 and centred lines.
        int balance = countSides(bond.getAtom1(), bond.getAtom2(), configurer, a, nx, ny)
                + countSides(bond.getAtom2(), bond.getAtom1(), configurer, a, nx, ny);
        return Integer.signum(balance);
    }

    private static int countSides(MolAtom atom, MolAtom other, BondConfigurer configurer, Point2D a, double nx,
                                  double ny) {
        int balance = 0;
        for (MolAtom ligand : atom.getLigands()) {
            // Compared by identity, so only the other atom of this bond is skipped.
            if (ligand != other) {
                Point2D p = configurer.getGraphicalLocation(ligand);
                balance += (int) Math.signum((p.getX() - a.getX()) * nx + (p.getY() - a.getY()) * ny);
            }
        }
        return balance;
    }

    private static boolean hasOtherLigands(MolAtom atom, MolAtom other) {
        for (MolAtom ligand : atom.getLigands()) {
            if (ligand != other) {
                return true;
            }
        }
        return false;
    }
}
