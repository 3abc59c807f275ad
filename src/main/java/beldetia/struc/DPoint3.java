/*
 * A mutable 3D point whose arithmetic methods change this object in place and return nothing. A
 * caller that must keep the old value should first copy it with clone or the copy constructor.
 * Equality compares the three coordinates exactly with ==. hashCode combines the three Double
 * hashes.
 */
package beldetia.struc;

import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * Point or vector in 3D space with public mutable coordinates.
 */
public class DPoint3 implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    public double x;
    public double y;
    public double z;

    public DPoint3() {
    }

    public DPoint3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public DPoint3(DPoint3 p) {
        this(p.x, p.y, p.z);
    }

    public void set(DPoint3 p) {
        x = p.x;
        y = p.y;
        z = p.z;
    }

    public void add(DPoint3 p) {
        x += p.x;
        y += p.y;
        z += p.z;
    }

    public void subtract(DPoint3 p) {
        x -= p.x;
        y -= p.y;
        z -= p.z;
    }

    public void scale(double s) {
        x *= s;
        y *= s;
        z *= s;
    }

    /** Rounds the coordinates to the given number of decimal digits. */
    public void roundTo(int digits) {
        // Scales by 10^digits, rounds to a long and divides back: 1.236 with digits 2 gives 123.6,
        // which rounds to 124, giving 1.24. A negative digits count rounds to tens and beyond.
        double f = Math.pow(10, digits);
        x = Math.round(x * f) / f;
        y = Math.round(y * f) / f;
        z = Math.round(z * f) / f;
    }

    public double distance(DPoint3 p) {
        double dx = x - p.x;
        double dy = y - p.y;
        double dz = z - p.z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public double distance2D(DPoint3 p) {
        // Ignores z, giving the distance between the points' projections onto the xy plane.
        return Math.hypot(x - p.x, y - p.y);
    }

    public double length() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * Drops z, which toPoint2D does too.
     */
    public Point2D toPoint2D() {
        return new Point2D.Double(x, y);
    }

    @Override
    public DPoint3 clone() {
        return new DPoint3(x, y, z);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DPoint3)) {
            return false;
        }
        DPoint3 p = (DPoint3) o;
        return x == p.x && y == p.y && z == p.z;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(x) * 31 * 31 + Double.hashCode(y) * 31 + Double.hashCode(z);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
