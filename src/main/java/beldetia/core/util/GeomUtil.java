package beldetia.core.util;

import java.util.ArrayList;
import java.util.List;

import beldetia.struc.DPoint3;
import beldetia.struc.MolBond;

/**
 * Small geometric helpers of the painters.
 */
public final class GeomUtil {

    private GeomUtil() {
    }

    /**
     * @return the point at fraction <code>t</code> of the way from p1 to p2
     */
    public static DPoint3 calcDividingPoint(DPoint3 p1, DPoint3 p2, double t) {
        // t = 0 gives p1, t = 1 gives p2 and 0.5 the midpoint; values outside 0..1 extend the
        // line.
        return new DPoint3(p1.x + t * (p2.x - p1.x), p1.y + t * (p2.y - p1.y), p1.z + t * (p2.z - p1.z));
    }

    /**
     * Turns the vector from <code>center</code> to <code>p</code> by <code>sign * angle</code> in the xy plane and
     * multiplies it by <code>length</code>.
     *
     * @return x and y of the end of the turned vector
     */
    public static float[] getNextDirection(DPoint3 center, DPoint3 p, int length, int sign, double angle) {
        double dx = p.x - center.x;
        double dy = p.y - center.y;
        // Center (0,0), p (1,0), length 2, angle pi/2 and sign 1 give the point (0,2); the result
        // is absolute, with center added back.
        double c = Math.cos(sign * angle);
        double s = Math.sin(sign * angle);
        return new float[]{(float) (center.x + length * (c * dx - s * dy)),
                (float) (center.y + length * (s * dx + c * dy))};
    }

    /**
     * @return the text without '^' characters
     */
    public static String removeCaret(String s) {
        return s.replace("^", "");
    }

    /**
     * @return the bonds whose segment crosses the segment from <code>p1</code> to <code>p2</code> in the xy plane;
     * with <code>inclusive</code> a bond that only touches it (at an end of either segment) counts too
     */
    public static MolBond[] getCrossingBonds(MolBond[] bonds, DPoint3 p1, DPoint3 p2, boolean inclusive) {
        List<MolBond> crossing = new ArrayList<>();
        // A positive eps widens the parameter range so end contacts count; a negative one narrows
        // it so they are excluded.
        double eps = inclusive ? 1e-6 : -1e-6;
        for (MolBond b : bonds) {
            DPoint3 a1 = b.getAtom1().getLocation();
            DPoint3 a2 = b.getAtom2().getLocation();
            double dx = p2.x - p1.x;
            double dy = p2.y - p1.y;
            double ex = a2.x - a1.x;
            double ey = a2.y - a1.y;
            double d = dx * ey - dy * ex;
            // Parallel and collinear bonds are never reported, even when they overlap the segment.
            if (Math.abs(d) < 1e-12) {
                continue;
            }
            // t runs along p1 to p2 and u along the bond; the segments meet where both lie in
            // 0..1. z is ignored.
            double t = ((a1.x - p1.x) * ey - (a1.y - p1.y) * ex) / d;
            double u = ((a1.x - p1.x) * dy - (a1.y - p1.y) * dx) / d;
            if (t >= -eps && t <= 1 + eps && u >= -eps && u <= 1 + eps) {
                crossing.add(b);
            }
        }
        return crossing.toArray(new MolBond[0]);
    }
}
