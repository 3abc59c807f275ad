package beldetia.struc.graphics;

import java.awt.Color;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;

/**
 * Line through points, straight or (with an arc angle) a circular arc on each segment, with an optional head at
 * either end. Index 0 of the head settings is the start, 1 the end. The head flags name the kind of arrow: 1 a
 * head, 2 a half head, 8 retrosynthetic, 16 equilibrium, 32 dashed, 64 crossed, 128 curved.
 */
public class MPolyline extends MObject {

    private static final long serialVersionUID = 1L;

    private Color lineColor;
    private double thickness = 0.0625;
    private double arcAngle;
    private final int[] arrowFlags = new int[2];
    private final double[] arrowLength = new double[2];
    private final double[] arrowWidth = new double[2];

    public MPolyline() {
    }

    public MPolyline(MPoint p1, MPoint p2) {
        points.add(p1);
        points.add(p2);
    }

    public void addPoint(MPoint p) {
        points.add(p);
    }

    /** The colour of the line, or null for the foreground colour. */
    public Color getLineColor() {
        return lineColor;
    }

    public void setLineColor(Color color) {
        lineColor = color;
    }

    /** Line thickness in model units. */
    public double getThickness() {
        return thickness;
    }

    public void setThickness(double thickness) {
        this.thickness = thickness;
    }

    /** The angle in degrees of the arc drawn on each segment, 0 for straight segments. */
    public double getArcAngle() {
        return arcAngle;
    }

    public void setArcAngle(double arcAngle) {
        this.arcAngle = arcAngle;
    }

    public int getArrowFlags(int end) {
        return arrowFlags[end];
    }

    public void setArrowFlags(int end, int flags) {
        arrowFlags[end] = flags;
    }

    /** Head length in model units, 0 for no head. */
    public double getArrowLength(int end) {
        return arrowLength[end];
    }

    public void setArrowLength(int end, double length) {
        arrowLength[end] = length;
    }

    public double getArrowWidth(int end) {
        return arrowWidth[end];
    }

    public void setArrowWidth(int end, double width) {
        arrowWidth[end] = width;
    }

    /** Whether either end has a head. */
    public boolean isArrow() {
        return arrowLength[0] > 0 || arrowLength[1] > 0 || arrowFlags[0] != 0 || arrowFlags[1] != 0;
    }

    /** The number of reference points: the points, then the middle of each segment. */
    public int getPointRefCount() {
        return Math.max(0, 2 * points.size() - 1);
    }

    /**
     * Reference point i (see {@link #getPointRefCount()}), transformed by t unless t is null.
     */
    public MPoint getPointRef(int i, CTransform3D t) {
        DPoint3 p;
        if (i < points.size()) {
            p = points.get(i).getLocation();
        } else {
            int k = i - points.size();
            p = points.get(k).getLocation();
            p.add(points.get(k + 1).getLocation());
            p.scale(0.5);
        }
        if (t != null) {
            t.transform(p);
        }
        return new MPoint(p);
    }

    /**
     * The centre of the arc from a to b that turns by angle degrees: the middle of ab moved by (-dy, dx) / (2 tan(angle
     * / 2)), where (dx, dy) = b - a.
     */
    public static DPoint3 getArcCenter(DPoint3 a, DPoint3 b, double angle) {
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double d = 0.5 / Math.tan(Math.toRadians(angle) / 2);
        return new DPoint3((a.x + b.x) / 2 - dy * d, (a.y + b.y) / 2 + dx * d, (a.z + b.z) / 2);
    }
}
