package beldetia.marvin.alignment;

import java.util.BitSet;

/**
 * A rotatable bond B-C of a {@link FlexibleMolecule}, with the atoms on each side. Rotation turns the atoms on
 * the C side about the B-&gt;C axis (one-side rotation), or both sides by half the angle in opposite senses.
 */
public class Dihedral {

    public final Node nB;
    public final Node nC;
    /** Atoms moved with B, B itself excluded. */
    public final BitSet atomsOnBside;
    /** Atoms moved with C, C itself excluded. */
    public final BitSet atomsOnCside;

    private final int a;
    private final int d;
    private final double[][] coords;
    /**
     * New dihedrals are minimization variables and rotate both sides by default.
     */
    private boolean enabled = true;
    private boolean oneSideRotation;

    /**
     * @param a a neighbour of b, the first atom of the dihedral angle
     * @param b the first bond atom
     * @param c the second bond atom
     * @param d a neighbour of c, the last atom of the dihedral angle
     * @param coords the coordinates of the molecule, changed in place
     */
    Dihedral(int a, int b, int c, int d, BitSet atomsOnBside, BitSet atomsOnCside, double[][] coords) {
        this.a = a;
        this.nB = new Node(b);
        this.nC = new Node(c);
        this.d = d;
        this.atomsOnBside = atomsOnBside;
        this.atomsOnCside = atomsOnCside;
        this.coords = coords;
    }

    /**
     * Enabled dihedrals are the variables of the energy minimization.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    void setOneSideRotation(boolean oneSideRotation) {
        this.oneSideRotation = oneSideRotation;
    }

    /**
     * Rotates about the bond; the dihedral angle grows by rad.
     * @param rad the angle in radians
     */
    public void rotateBy(double rad) {
        // In both-side mode each side turns half way in opposite senses, so the relative angle
        // still changes by rad. Example: rad = 0.4 gives +0.2 on the C side and -0.2 on the B
        // side.
        if (oneSideRotation) {
            rotate(atomsOnCside, rad);
        } else {
            rotate(atomsOnCside, rad / 2);
            rotate(atomsOnBside, -rad / 2);
        }
    }

    /**
     * @return the dihedral angle A-B-C-D in radians, in (-pi, pi]
     */
    public double getAngle() {
        double[] b1 = diff(coords[nB.getFirstAtomSeq()], coords[a]);
        double[] b2 = diff(coords[nC.getFirstAtomSeq()], coords[nB.getFirstAtomSeq()]);
        double[] b3 = diff(coords[d], coords[nC.getFirstAtomSeq()]);
        double[] m = cross(b1, b2);
        double[] n = cross(b2, b3);
        // The signed angle is atan2(|b2|·(b1·n), m·n). It needs no normalizing of the vectors and
        // no range check as acos would.
        return Math.atan2(Math.sqrt(dot(b2, b2)) * dot(b1, n), dot(m, n));
    }

    /**
     * The derivative of an energy by this rotation angle.
     * @param gradient the Cartesian gradient {x0, y0, z0, x1, ...} of the energy
     * @return dE/d(rad) for {@link #rotateBy(double)}
     */
    double derivative(double[] gradient) {
        if (oneSideRotation) {
            return sideDerivative(atomsOnCside, gradient);
        }
        // Half the C-side derivative minus half the B-side one, matching the ±rad/2 turns in
        // rotateBy.
        return (sideDerivative(atomsOnCside, gradient) - sideDerivative(atomsOnBside, gradient)) / 2;
    }

    private double sideDerivative(BitSet side, double[] gradient) {
        double[] u = axis();
        // p = B lies on the axis, which is why it serves as the pivot.
        double[] p = coords[nB.getFirstAtomSeq()];
        double s = 0;
        for (int i = side.nextSetBit(0); i >= 0; i = side.nextSetBit(i + 1)) {
            double[] t = cross(u, diff(coords[i], p));
            // Under a unit turn, atom i moves along u × (r_i − p). Its dot product with the atom's
            // gradient adds to dE/d(rad).
            s += t[0] * gradient[3 * i] + t[1] * gradient[3 * i + 1] + t[2] * gradient[3 * i + 2];
        }
        return s;
    }

    private void rotate(BitSet side, double rad) {
        double[] u = axis();
        // p aliases coords[B]. B must never be in the side set, or p would change inside the loop.
        double[] p = coords[nB.getFirstAtomSeq()];
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        for (int i = side.nextSetBit(0); i >= 0; i = side.nextSetBit(i + 1)) {
            double[] v = diff(coords[i], p);
            double[] w = cross(u, v);
            double uv = dot(u, v) * (1 - cos);
            for (int k = 0; k < 3; k++) {
                // This is Rodrigues' formula: v cos + (u×v) sin + u(u·v)(1−cos), shifted back by
                // p.
                coords[i][k] = p[k] + v[k] * cos + w[k] * sin + u[k] * uv;
            }
        }
    }

    private double[] axis() {
        double[] u = diff(coords[nC.getFirstAtomSeq()], coords[nB.getFirstAtomSeq()]);
        // B and C must not coincide: a zero length gives NaN for the axis.
        double len = Math.sqrt(dot(u, u));
        return new double[] {u[0] / len, u[1] / len, u[2] / len};
    }

    private static double[] diff(double[] p, double[] q) {
        return new double[] {p[0] - q[0], p[1] - q[1], p[2] - q[2]};
    }

    private static double[] cross(double[] x, double[] y) {
        return new double[] {x[1] * y[2] - x[2] * y[1], x[2] * y[0] - x[0] * y[2], x[0] * y[1] - x[1] * y[0]};
    }

    private static double dot(double[] x, double[] y) {
        return x[0] * y[0] + x[1] * y[1] + x[2] * y[2];
    }
}
