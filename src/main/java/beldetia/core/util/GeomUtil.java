package beldetia.core.util;

import beldetia.struc.DPoint3;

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
}
