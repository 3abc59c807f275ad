package beldetia.marvin.paint.internal.atom.label;

import beldetia.marvin.util.GeometryUtils;
import beldetia.struc.DPoint3;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

public class IntersectionService {
    private final QuadrantCalculator quadrantCalculator = new QuadrantCalculator();
    private double margin;

    public IntersectionService(double margin) {
        this.margin = margin;
    }

    /**
     * If the segment misses the ellipse, the ray's start point, the bounds center, is returned.
     * Otherwise the first listed intersection is returned.
     */
    public DPoint3 getIntersectionOfAreaAtAngle(Shape shape, double angle) {
        Line2D.Double line = createLineOfAngle(shape, angle);
        List<Point2D> intersections = GeometryUtils.intersection(getBoundingEllipse(shape), line);
        if (intersections.isEmpty()) {
            return new DPoint3(line.x1, line.y1, 0);
        }
        Point2D one = intersections.get(0);
        return new DPoint3(one.getX(), one.getY(), 0.0);
    }

    /**
     * Enlarges the bounds by margin in total, half on each side. With margin 4, a rectangle at
     * (10, 10) sized 20 by 10 gives an ellipse at (8, 8) sized 24 by 14.
     */
    private Shape getBoundingEllipse(Shape shape) {
        Rectangle2D rect = shape.getBounds2D();
        return new Ellipse2D.Double(rect.getX() - margin / 2, rect.getY() - margin / 2, rect.getWidth() + margin, rect.getHeight() + margin);
    }

    private Line2D.Double createLineOfAngle(Shape shape, double angle) {
        int ZAxisValue = 0;
        Rectangle2D rectangle = shape.getBounds2D();
        DPoint3 start = new DPoint3(rectangle.getCenterX(), rectangle.getCenterY(), ZAxisValue);
        DPoint3 end = start.clone();
        end.add(getRelativeScaledEndPoint(angle));
        return new Line2D.Double(start.toPoint2D(), end.toPoint2D());
    }

    /**
     * Scaling by 1000 keeps the direction and lengthens the segment, so its far end lies outside
     * the ellipse for shapes smaller than that distance.
     */
    private DPoint3 getRelativeScaledEndPoint(double angle) {
        DPoint3 p = getRelativeEndPoint(angle);
        p.scale(1000);
        return p;
    }

    /**
     * Example for quadrant II at 3π/4: y = -tan(π/4) = -1 and x = -1, which gives the direction
     * (-1, -1). A negative input such as -π/4 is classified as quadrant IV and gives (1, 1).
     */
    private DPoint3 getRelativeEndPoint(double angle) {
        Quadrants quadrantByAngle = quadrantCalculator.getQuadrantByAngle(angle);
        int ZAxisValue = 0;
        double x = 0d, y = 0d;

        switch (quadrantByAngle) {
            case I: {
                y = -Math.tan(angle);
                x = 1d;
                break;
            }
            case II: {
                y = -Math.tan(Math.PI - angle);
                x = -1d;
                break;
            }
            case III: {
                y = Math.tan(Math.PI + angle);
                x = -1d;
                break;
            }
            case IV: {
                y = Math.tan(-angle);
                x = 1d;
                break;
            }
            default:
                break;
        }
        y = correctY(y);
        return new DPoint3(x, y, ZAxisValue);
    }

    /**
     * Snaps tiny tangent residues to zero, such as tan(π) ≈ -1.2E-16, so a horizontal ray has y
     * exactly 0.
     */
    private final double correctY(double y) {
        final double tolerance = 1E-7;
        if (Math.abs(y) < tolerance) {
            y = 0;
        }
        return y;
    }
}
