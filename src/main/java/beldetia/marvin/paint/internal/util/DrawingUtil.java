package beldetia.marvin.paint.internal.util;

import beldetia.struc.DPoint3;
import beldetia.struc.MPoint;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MBracket;

import java.awt.geom.Rectangle2D;

/**
 * Geometry of drawn extras: S-group script places and the outline of a bond.
 */
public final class DrawingUtil {

    private DrawingUtil() {
    }

    /**
     * @return the lower end of the rightmost bracket (model coordinates), where the subscript goes, or null
     */
    public static DPoint3 getSubScriptPosition(Sgroup sg) {
        return getRightBracketEnd(sg, false);
    }

    /**
     * @return the upper end of the rightmost bracket (model coordinates), where the superscript goes, or null
     */
    public static DPoint3 getSuperscriptPosition(Sgroup sg) {
        return getRightBracketEnd(sg, true);
    }

    private static DPoint3 getRightBracketEnd(Sgroup sg, boolean upper) {
        DPoint3 best = null;
        // An S-group without brackets or points gives null.
        for (MBracket bracket : sg.getBrackets()) {
            for (MPoint point : bracket.getPoints()) {
                DPoint3 p = point.getLocation();
                // The rightmost point wins, and x values within 1e-6 count as equal. Among those,
                // upper takes the larger y and lower the smaller.
                if (best == null || p.x > best.x + 1e-6
                        || (Math.abs(p.x - best.x) <= 1e-6 && (upper ? p.y > best.y : p.y < best.y))) {
                    best = p;
                }
            }
        }
        // The result is a new point, so changing it does not move the bracket.
        return best == null ? null : new DPoint3(best);
    }

    /**
     * @param sub bounds of the subscript text
     * @param sup bounds of the superscript area
     * @param q   the bracket's points on the screen
     * @return baseline points of the subscript (at the bracket's lower right) and the superscript (upper right)
     */
    public static DPoint3[] calcScriptPosition(Rectangle2D sub, Rectangle2D sup, DPoint3[] q) {
        double right = Double.NEGATIVE_INFINITY;
        double top = Double.POSITIVE_INFINITY;
        double bottom = Double.NEGATIVE_INFINITY;
        for (DPoint3 p : q) {
            right = Math.max(right, p.x);
            top = Math.min(top, p.y);
            bottom = Math.max(bottom, p.y);
        }
        // The subscript baseline sits half its height below the bottom, and the superscript
        // baseline one full height below the top. With y from 100 to 200, sub height 10 and sup
        // height 12, they are 205 and 112.
        return new DPoint3[]{new DPoint3(right, bottom + sub.getHeight() / 2.0, 0.0),
                new DPoint3(right, top + sup.getHeight(), 0.0)};
    }

    /**
     * The outline of a bond of the given width with round ends, as six points: start, quadratic control and end
     * of the cap at p1, then the line end, control and end of the cap at p2.
     */
    public static DPoint3[] getBondBounds(double width, DPoint3 p1, DPoint3 p2) {
        double dx = p2.x - p1.x;
        double dy = p2.y - p1.y;
        double length = Math.hypot(dx, dy);
        double h = width / 2.0;
        // For a zero-length bond the direction defaults to +x, which avoids NaN.
        double ux = length > 0.0 ? dx / length * h : h;
        double uy = length > 0.0 ? dy / length * h : 0.0;
        double nx = -uy;
        double ny = ux;
        return new DPoint3[]{
                new DPoint3(p1.x + nx, p1.y + ny, 0.0),
                new DPoint3(p1.x - 2 * ux, p1.y - 2 * uy, 0.0),
                new DPoint3(p1.x - nx, p1.y - ny, 0.0),
                new DPoint3(p2.x - nx, p2.y - ny, 0.0),
                new DPoint3(p2.x + 2 * ux, p2.y + 2 * uy, 0.0),
                new DPoint3(p2.x + nx, p2.y + ny, 0.0)};
    }
}
