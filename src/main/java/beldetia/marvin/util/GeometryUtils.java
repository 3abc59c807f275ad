package beldetia.marvin.util;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/** Plane geometry helpers on java.awt.geom shapes. */
public class GeometryUtils {

    private static final double FLATNESS = 0.1;

    private GeometryUtils() {
    }

    /**
     * @return the rotation angle that turns the direction of the line (p1 to p2) onto the positive x axis
     */
    public static double getTheta(Line2D line) {
        // The result is negated, so rotating by it maps the line direction onto +x. For (0,0) to
        // (0,1): atan2(1, 0) = π/2, which gives -π/2.
        return -Math.atan2(line.getY2() - line.getY1(), line.getX2() - line.getX1());
    }

    /**
     * @return the unsigned angle at <code>vertex</code> between the directions to <code>prev</code> and
     * <code>next</code>, in radians
     */
    public static double getAngleAt(Point2D vertex, Point2D prev, Point2D next) {
        double a1 = Math.atan2(prev.getY() - vertex.getY(), prev.getX() - vertex.getX());
        double a2 = Math.atan2(next.getY() - vertex.getY(), next.getX() - vertex.getX());
        double angle = Math.abs(a1 - a2);
        // Two atan2 values differ by up to 2π, so the result is folded into [0, π]. For example,
        // 170° and -170° differ by 340°, which gives 20°.
        return angle > Math.PI ? 2 * Math.PI - angle : angle;
    }

    /**
     * @return the points where the segment crosses the outline of the shape, ordered from the start of the
     * segment
     */
    public static List<Point2D> intersection(Shape shape, Line2D line) {
        List<Point2D> points = new ArrayList<>();
        double[] coords = new double[6];
        double startX = 0, startY = 0, lastX = 0, lastY = 0;
        // Curves are flattened into line segments within 0.1 units, so crossings on curves are
        // approximate. Only MOVETO, LINETO and CLOSE segments occur.
        for (PathIterator it = shape.getPathIterator(null, FLATNESS); !it.isDone(); it.next()) {
            int type = it.currentSegment(coords);
            if (type == PathIterator.SEG_MOVETO) {
                // A MOVETO starts a subpath; its point is where CLOSE returns to.
                startX = lastX = coords[0];
                startY = lastY = coords[1];
                continue;
            }
            double x = type == PathIterator.SEG_CLOSE ? startX : coords[0];
            double y = type == PathIterator.SEG_CLOSE ? startY : coords[1];
            Point2D p = segmentIntersection(line, lastX, lastY, x, y);
            if (p != null) {
                points.add(p);
            }
            lastX = x;
            lastY = y;
        }
        // The points are ordered by distance from the segment's first point. A crossing exactly at
        // an outline vertex can appear twice.
        points.sort((p, q) -> Double.compare(p.distanceSq(line.getP1()), q.distanceSq(line.getP1())));
        return points;
    }

    private static Point2D segmentIntersection(Line2D line, double x3, double y3, double x4, double y4) {
        double x1 = line.getX1(), y1 = line.getY1();
        double dx = line.getX2() - x1, dy = line.getY2() - y1;
        double ex = x4 - x3, ey = y4 - y3;
        double denominator = dx * ey - dy * ex;
        // Parallel or collinear edges give no point, even where they overlap.
        if (denominator == 0) {
            return null;
        }
        // t runs along the line and u along the edge. Both bounds are inclusive, so touching end
        // points count.
        double t = ((x3 - x1) * ey - (y3 - y1) * ex) / denominator;
        double u = ((x3 - x1) * dy - (y3 - y1) * dx) / denominator;
        if (t < 0 || t > 1 || u < 0 || u > 1) {
            return null;
        }
        return new Point2D.Double(x1 + t * dx, y1 + t * dy);
    }
}
