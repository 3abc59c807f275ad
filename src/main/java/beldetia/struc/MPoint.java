package beldetia.struc;

import java.awt.geom.Point2D;

/**
 * Point of a graphical object (arrow end, bracket corner...); as an object of its own it has one point,
 * itself.
 */
public class MPoint extends MObject {

    private static final long serialVersionUID = 1L;

    private final DPoint3 location;
    private boolean pointed;

    public MPoint(DPoint3 p) {
        // The argument is copied, so later changes to the caller's point do not move this one.
        location = new DPoint3(p);
    }

    public MPoint(Point2D p) {
        this(p.getX(), p.getY());
    }

    public MPoint(double x, double y) {
        location = new DPoint3(x, y, 0);
    }

    public MPoint(double x, double y, double z) {
        location = new DPoint3(x, y, z);
    }

    /** A new point holding the location. */
    public DPoint3 getLocation() {
        // Changing the returned point does not move this one; use setLocation for that.
        return new DPoint3(location);
    }

    /** The location transformed by t (a new point; t may be null). */
    public DPoint3 getLocation(CTransform3D t) {
        DPoint3 p = getLocation();
        if (t != null) {
            t.transform(p);
        }
        return p;
    }

    public void setLocation(DPoint3 p) {
        location.set(p);
    }

    @Override
    public void transform(CTransform3D t) {
        // The work is done on a copy and written back, because getLocation never hands out the
        // stored point.
        DPoint3 p = getLocation();
        t.transform(p);
        setLocation(p);
    }

    @Override
    public int getPointCount() {
        // The inherited list is unused; the point counts as its own single point.
        return 1;
    }

    @Override
    public MPoint getPoint(int i) {
        // Only index 0 is valid.
        if (i != 0) {
            throw new IndexOutOfBoundsException(i);
        }
        return this;
    }

    @Override
    public MPoint[] getPoints() {
        return new MPoint[] {this};
    }

    /** Whether the mouse points at the point (set by the editor). */
    public boolean isPointed() {
        return pointed;
    }

    public void setPointed(boolean pointed) {
        this.pointed = pointed;
    }

    @Override
    public MPoint clone() {
        // Only the location is copied; selection and the pointed state start as false.
        return new MPoint(getLocation());
    }

    @Override
    public MObject cloneObject() {
        // The inherited version would copy the empty points list and share the location.
        return clone();
    }

    @Override
    public String toString() {
        return "MPoint" + location;
    }
}
