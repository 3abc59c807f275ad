/*
 * Closed polygon over a Point2D array with a movable start index. get, the iterator and
 * createShape number vertices relative to that start and wrap around, while getAbsolute,
 * getPrevious, getNext and the regularity checks use raw array order. The estimators rely on copy
 * returning independent points, so they can rotate a copy in place, and on setStart to try each
 * vertex as the reference. It also gives the bounding box, the signed-area centroid and in-place
 * affine transforms.
 */
package beldetia.marvin.geom;

import beldetia.marvin.util.GeometryUtils;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class Polygon implements Iterable<Point2D> {

    /**
     * Array index of relative vertex 0.
     */
    private int start = 0;
    private Point2D[] vertices;

    public Polygon(Polygon polygon) {
        // Copies the source first so the new polygon shares no point objects with it.
        this(polygon.copy().vertices);
        start = polygon.start;
    }

    public Polygon(Point2D[] vertices) {
        super();

        if (vertices == null || vertices.length == 0) {
            throw new IllegalArgumentException();
        }

        // The array itself is kept, not copied, so later changes to it or its points show through.
        this.vertices = vertices;
    }

    public int getNumOfSides() {
        return vertices.length;
    }

    public boolean isRegular() {
        if (!isEquiAngular()) {
            return false;
        }
        return isEquiLateral();
    }

    private boolean isEquiAngular() {
        // Interior angle of a regular n-gon: n 6 gives π - π/3 ≈ 2.094 rad, that is 120°.
        final double refAngle = Math.PI - Math.toRadians(360.0 / getNumOfSides());
        for (Point2D p : vertices) {
            double angle = GeometryUtils.getAngleAt(p, getPrevious(p), getNext(p));
            // Each angle may differ from that reference by at most 2% of it.
            if (Math.abs(angle - refAngle) / refAngle > 0.02) {
                return false;
            }
        }
        return true;
    }

    private boolean isEquiLateral() {
        double[] sides = new double[vertices.length];
        double avg = 0;
        int i = 0;
        for (Point2D p : vertices) {
            // getNext follows array order, so the side lengths ignore start.
            double d = p.distance(getNext(p));
            sides[i++] = d;
            avg += d;
        }
        avg /= vertices.length;
        double maxDiff = Double.MIN_VALUE;
        for (double side : sides) {
            // Each difference is measured against its own side: sides 10, 10, 10, 11 average
            // 10.25, and 0.75 / 11 ≈ 0.068 fails the 3% limit.
            double diff = Math.abs((side - avg) / side);
            maxDiff = Math.max(maxDiff, diff);
        }
        return maxDiff < 0.03;
    }

    public void setStart(int start) {
        if (!verifyBounds(start)) {
            throw new IllegalArgumentException("Illegal start position: "
                    + start);
        }
        this.start = start;
    }

    public Polygon copy() {
        Point2D[] newV = new Point2D[vertices.length];
        int i = 0;
        for (Point2D p : vertices) {
            // New point objects, so rotating the copy leaves this polygon's vertices unchanged.
            newV[i++] = new Point2D.Double(p.getX(), p.getY());
        }
        Polygon copy = new Polygon(newV);
        copy.start = start;
        return copy;
    }

    private boolean verifyBounds(int index) {
        return index >= 0 && index < vertices.length;
    }

    public void setStartToBottomLeft() {
        Rectangle2D bounds = getBounds();
        // Vertex coordinates are taken relative to the bounding-box centre.
        AffineTransform tr = AffineTransform.getTranslateInstance(-bounds.getCenterX(),
                -bounds.getCenterY());
        int i = 0;
        double minD = Double.MAX_VALUE;
        double d45 = Math.PI / 4;
        int minI = 0;
        for (Point2D p : vertices) {
            Point2D t = tr.transform(p, null);
            int quadrant = getQuadrant(t);
            switch (quadrant) {
                case 3:
                    // With x < 0 and y > 0 the arctangent lies between -π/2 and 0; the vertex
                    // nearest -π/4, where |x| equals |y|, wins.
                    double rad = Math.atan(t.getY() / t.getX());
                    double d = Math.abs(rad + d45);
                    if (d < minD) {
                        minD = d;
                        minI = i;
                    }
                // Case 3 falls through into this branch, so i advances for every vertex and stays
                // the absolute array index.
                default:
                    i++;
                    break;
            }
        }
        // If no vertex lies in quadrant 3, minI stays 0.
        setStart(minI);
    }

    private int getQuadrant(Point2D p) {
        if (p.getX() >= 0) {
            return p.getY() >= 0 ? 4 : 1;
        } else {
            return p.getY() > 0 ? 3 : 2;
        }
    }

    public Rectangle2D getBounds() {
        // Starting from the extreme doubles lets the first vertex set every bound, even with
        // all-negative coordinates.
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (Point2D p : vertices) {
            maxX = Math.max(p.getX(), maxX);
            minX = Math.min(p.getX(), minX);
            maxY = Math.max(p.getY(), maxY);
            minY = Math.min(p.getY(), minY);
        }
        return new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);
    }

    public Point2D get(final int relative) {
        // The range check is on the relative index, so only 0 to length-1 is accepted before
        // wrapping.
        if (!verifyBounds(relative)) {
            throw new IllegalArgumentException("Invalid relative index: "
                    + relative);
        }
        return vertices[getAbsoluteIndex(relative)];
    }

    public Point2D getAbsolute(final int index) {
        if (!verifyBounds(index)) {
            throw new IllegalArgumentException();
        }
        return vertices[index];
    }

    public Point2D getFirst() {
        return get(0);
    }

    public Point2D getLast() {
        return get(vertices.length - 1);
    }

    /**
     * Matches by identity (==), not equals, and uses array order regardless of start; a point not
     * held by this polygon gives null.
     */
    public Point2D getPrevious(Point2D p) {
        for (int i = 0; i < vertices.length; i++) {
            if (vertices[i] == p) {
                return i == 0 ? vertices[vertices.length - 1] : vertices[i - 1];
            }
        }
        return null;
    }

    public Point2D getNext(Point2D p) {
        for (int i = 0; i < vertices.length; i++) {
            if (vertices[i] == p) {
                return i == (vertices.length - 1) ? vertices[0] : vertices[i + 1];
            }
        }
        return null;
    }

    /**
     * Gets the index of the middle vertex of the polygon.
     */
    public int getMeanIndex() {
        // Integer division happens before rounding: 7 vertices give 3, 8 give 4.
        return Math.round(vertices.length / 2);
    }

    private int getAbsoluteIndex(int relative) {
        if (start + relative > (vertices.length - 1)) {
            // One wrap is enough since start and relative are each below length: with 5 vertices
            // and start 3, relative 4 maps to 7 - 5 = 2.
            return (start + relative - vertices.length);
        }
        return start + relative;
    }

    @Override
    public Iterator<Point2D> iterator() {
        return new Iterator<Point2D>() {

            int current;

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean hasNext() {
                // current counts relative indices, so iteration begins at the start vertex and
                // visits each vertex once.
                return current < vertices.length;
            }

            @Override
            public Point2D next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return get(current++);
            }
        };
    }

    /**
     * This method refers to the transformed geometry.
     *
     * @return the length of the smallest radius starting from the centre of
     * gravity.
     */
    public double getSmallestRadius() {
        double min = Double.MAX_VALUE;
        Point2D c = getCentreOfGravity();
        for (Point2D p : vertices) {
            // Measures to the vertices only, not to the edges.
            min = Math.min(c.distance(p), min);
        }
        return min;
    }

    public Point2D getCentreOfGravity() {
        double cx = 0.0, cy = 0.0;
        double area = area();
        int n = vertices.length;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            final Point2D pi = get(i);
            final Point2D pj = get(j);
            // The signed area makes the winding direction cancel: for the square
            // (0,0),(2,0),(2,2),(0,2) the sums are 24 and 24, 6 * area is 24, and the centre is
            // (1,1).
            double factor = (pi.getX() * pj.getY() - pj.getX() * pi.getY());
            cx += (pi.getX() + pj.getX()) * factor;
            cy += (pi.getY() + pj.getY()) * factor;

        }
        area *= 6.0;
        double factor = 1 / area;
        cx *= factor;
        cy *= factor;
        return new Point2D.Double(cx, cy);
    }

    /**
     * @return the signed area of the polygon, negative if clockwise winding and
     * positive if counter-clockwise winding.
     */
    private double area() {
        int n = vertices.length;
        double area = 0.0;
        for (int i = 0; i < n; i++) {
            // j wraps to 0 on the last edge to close the polygon; the square above sums to 8,
            // halved to 4.
            int j = (i + 1) % n;
            final Point2D pi = get(i);
            final Point2D pj = get(j);
            area += pi.getX() * pj.getY();
            area -= pj.getX() * pi.getY();
        }
        area /= 2.0;
        return area;
    }

    public void transform(final AffineTransform tr) {
        for (final Point2D p : vertices) {
            // Mutates the vertex objects in place, so any holder of these points sees the change.
            tr.transform(p, p);
        }
    }

    public Shape createShape() {
        Path2D path = new Path2D.Double();
        int cnt = 0;
        for (Point2D p : this) {
            // Walks in relative order, so the outline begins at the start vertex.
            if (cnt++ == 0) {
                path.moveTo(p.getX(), p.getY());
            } else {
                path.lineTo(p.getX(), p.getY());
            }
        }
        path.closePath();
        return path;
    }
}
