package beldetia.marvin.paint.internal.graphicselement.bond.calculation.endpoints;

import beldetia.marvin.paint.internal.graphicselement.bond.BondConfigurer;
import beldetia.marvin.util.GeometryUtils;
import beldetia.struc.MolBond;

import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Screen end points of the lines a bond is drawn with, two points a line. A line that would lie wholly under an atom
 * label has null end points.
 */
public abstract class BondEndpointCalculator {

    /**
     * The returned points come in pairs, one pair per line. Either point of a pair may be null.
     */
    public abstract Point2D[] getEndPoints(MolBond bond, BondConfigurer configurer);

    /**
     * @return the label patches of atom1 and atom2, null where the label is not visible or the bond is not cut
     */
    protected static Area[] getLabelPatches(MolBond bond, BondConfigurer configurer) {
        Area[] patches = new Area[2];
        // Without cap calculation both patches stay null, and clip returns the whole segment.
        if (configurer.isCapCalculationNeeded()) {
            if (configurer.isLabel1Visible(bond)) {
                patches[0] = configurer.getPatchForAtomLabel(bond.getAtom1());
            }
            if (configurer.isLabel2Visible(bond)) {
                patches[1] = configurer.getPatchForAtomLabel(bond.getAtom2());
            }
        }
        return patches;
    }

    /**
     * @return the longest part of the segment a-b outside the patches, or {null, null} if there is none
     */
    protected static Point2D[] clip(Point2D a, Point2D b, Area[] patches) {
        // No patches: the uncut segment, with the same point objects that were passed in.
        if (patches[0] == null && patches[1] == null) {
            return new Point2D[]{a, b};
        }
        Line2D line = new Line2D.Double(a, b);
        double dx = b.getX() - a.getX();
        double dy = b.getY() - a.getY();
        double lengthSq = dx * dx + dy * dy;
        List<Double> params = new ArrayList<>();
        params.add(0.0);
        params.add(1.0);
        for (Area patch : patches) {
            // A zero-length segment would divide by zero, so it keeps only the parameters 0 and 1.
            if (patch != null && lengthSq > 0) {
                for (Point2D p : GeometryUtils.intersection(patch, line)) {
                    // The position of the crossing along a-b, 0 at a and 1 at b. For a = (0, 0), b
                    // = (10, 0) and a crossing at (3, 0), this is 0.3.
                    params.add(((p.getX() - a.getX()) * dx + (p.getY() - a.getY()) * dy) / lengthSq);
                }
            }
        }
        // Sorted parameters cut the segment into pieces that lie wholly inside or outside the
        // patches. Each piece is tested at its midpoint.
        Collections.sort(params);
        Point2D[] best = {null, null};
        double bestLength = 0;
        for (int i = 0; i + 1 < params.size(); i++) {
            double t0 = params.get(i);
            double t1 = params.get(i + 1);
            // Strictly longer pieces win, so of equal pieces the first is kept and empty pieces
            // are never chosen. If every piece is covered, the result stays {null, null}.
            if (t1 - t0 > bestLength && !isCovered(pointAt(a, b, (t0 + t1) / 2), patches)) {
                bestLength = t1 - t0;
                best = new Point2D[]{pointAt(a, b, t0), pointAt(a, b, t1)};
            }
        }
        return best;
    }

    protected static Point2D pointAt(Point2D a, Point2D b, double t) {
        return new Point2D.Double(a.getX() + t * (b.getX() - a.getX()), a.getY() + t * (b.getY() - a.getY()));
    }

    /** @return the point moved by distance along the unit normal (nx, ny) */
    protected static Point2D offset(Point2D p, double nx, double ny, double distance) {
        return new Point2D.Double(p.getX() + nx * distance, p.getY() + ny * distance);
    }

    private static boolean isCovered(Point2D p, Area[] patches) {
        for (Area patch : patches) {
            if (patch != null && patch.contains(p)) {
                return true;
            }
        }
        return false;
    }
}
