package beldetia.struc;

import java.io.Serializable;

/**
 * Affine transformation in 3D space: a 3x3 linear part (rotation and scale) and a translation.
 */
public class CTransform3D implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private static final double EPS = 1e-12;

    /** Row-major 3x4 matrix: columns 0-2 linear part, column 3 translation. */
    private double[][] m = new double[3][4];

    public CTransform3D() {
        setIdentity();
    }

    /**
     * The field starts as a fresh array and set clones each row, so the copy shares no arrays with
     * t.
     */
    public CTransform3D(CTransform3D t) {
        set(t);
    }

    public void setIdentity() {
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++) {
                m[i][j] = i == j ? 1 : 0;
            }
        }
    }

    public void set(CTransform3D t) {
        for (int i = 0; i < 3; i++) {
            m[i] = t.m[i].clone();
        }
    }

    /** Transforms the point in place. */
    public void transform(DPoint3 p) {
        // All three are computed before any is written, since each uses the old x, y and z.
        double x = m[0][0] * p.x + m[0][1] * p.y + m[0][2] * p.z + m[0][3];
        double y = m[1][0] * p.x + m[1][1] * p.y + m[1][2] * p.z + m[1][3];
        double z = m[2][0] * p.x + m[2][1] * p.y + m[2][2] * p.z + m[2][3];
        p.x = x;
        p.y = y;
        p.z = z;
    }

    /** Sets this to this * t: t is applied first. */
    public void mul(CTransform3D t) {
        double[][] r = new double[3][4];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++) {
                // t's implied fourth row is (0, 0, 0, 1), so the new translation is this linear
                // part applied to t's translation, plus this translation. E.g. if this moves by
                // (1, 0, 0) and t scales by 2, p becomes 2p + (1, 0, 0).
                double s = j == 3 ? m[i][3] : 0;
                for (int k = 0; k < 3; k++) {
                    s += m[i][k] * t.m[k][j];
                }
                r[i][j] = s;
            }
        }
        m = r;
    }

    /** The uniform scale factor of the linear part. */
    public double getScale() {
        // Determinant of the linear part; its cube root is a uniform scale factor, e.g. scale 2
        // gives 8 and then 2. It is negative for a reflection.
        double det = m[0][0] * (m[1][1] * m[2][2] - m[1][2] * m[2][1])
                - m[0][1] * (m[1][0] * m[2][2] - m[1][2] * m[2][0])
                + m[0][2] * (m[1][0] * m[2][1] - m[1][1] * m[2][0]);
        return Math.cbrt(det);
    }

    /** Sets the scale factor, keeping the rotation. */
    public void setScale(double scale) {
        // Needs a nonzero determinant; going from scale 1.5 to 3 multiplies the linear part by 2,
        // and the translation is kept.
        double f = scale / getScale();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                m[i][j] *= f;
            }
        }
    }

    /** Whether the transformation moves points out of the xy plane (rotation about a non-z axis). */
    public boolean is3d() {
        // Only the terms linking z with x or y are tested; a z translation alone does not count.
        return Math.abs(m[0][2]) > EPS || Math.abs(m[1][2]) > EPS || Math.abs(m[2][0]) > EPS
                || Math.abs(m[2][1]) > EPS;
    }

    /** Sets a rotation by angle phi around the axis (x, y, z) through the origin. */
    public void setRotation(double x, double y, double z, double phi) {
        double len = Math.sqrt(x * x + y * y + z * z);
        x /= len;
        y /= len;
        z /= len;
        double c = Math.cos(phi);
        double s = Math.sin(phi);
        double t = 1 - c;
        // Clears any translation and scale; with axis (0, 0, 1) and phi = pi/2, the point (1, 0,
        // 0) goes to (0, 1, 0).
        setIdentity();
        m[0][0] = t * x * x + c;
        m[0][1] = t * x * y - s * z;
        m[0][2] = t * x * z + s * y;
        m[1][0] = t * x * y + s * z;
        m[1][1] = t * y * y + c;
        m[1][2] = t * y * z - s * x;
        m[2][0] = t * x * z - s * y;
        m[2][1] = t * y * z + s * x;
        m[2][2] = t * z * z + c;
    }

    /** Makes the linear part act around the given center instead of the origin. */
    public void setRotationCenter(DPoint3 c) {
        for (int i = 0; i < 3; i++) {
            // The translation c - Lc keeps c fixed. Call this after setting the linear part, since
            // later changes to that part do not update it.
            m[i][3] = (i == 0 ? c.x : i == 1 ? c.y : c.z) - (m[i][0] * c.x + m[i][1] * c.y + m[i][2] * c.z);
        }
    }

    public void setTranslation(DPoint3 t) {
        m[0][3] = t.x;
        m[1][3] = t.y;
        m[2][3] = t.z;
    }

    /** Sets the rotation Rz(psi) * Rx(theta) * Rz(phi) (z-x-z Euler angles), no scale, no translation. */
    public void setEuler(double psi, double theta, double phi) {
        CTransform3D t = new CTransform3D();
        setRotation(0, 0, 1, psi);
        t.setRotation(1, 0, 0, theta);
        // mul applies t first, so points turn by phi first, then theta, then psi.
        mul(t);
        t.setRotation(0, 0, 1, phi);
        mul(t);
    }

    /** The z-x-z Euler angles {psi, theta, phi} of the rotation part (see setEuler). */
    public double[] getEuler() {
        double s = getScale();
        // Dividing by the scale leaves the rotation; the clamp keeps acos defined when rounding
        // puts the value just past ±1.
        double r22 = clamp(m[2][2] / s);
        double theta = Math.acos(r22);
        // With theta near 0 or pi only a combination of psi and phi is fixed, so phi is reported
        // as 0 and the whole angle goes to psi.
        if (Math.abs(Math.sin(theta)) < 1e-9) {
            return new double[] {Math.atan2(m[1][0], m[0][0]), theta, 0};
        }
        // theta from acos lies in [0, pi], so sin(theta) ≥ 0 and atan2 recovers the signs of psi
        // and phi.
        return new double[] {Math.atan2(m[0][2], -m[1][2]), theta, Math.atan2(m[2][0], m[2][1])};
    }

    private static double clamp(double v) {
        return Math.max(-1, Math.min(1, v));
    }

    @Override
    public CTransform3D clone() {
        // Built by the copy constructor rather than super.clone, so the matrix rows are copied
        // too.
        return new CTransform3D(this);
    }
}
