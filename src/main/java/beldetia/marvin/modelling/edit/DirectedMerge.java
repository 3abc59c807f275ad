package beldetia.marvin.modelling.edit;

import java.util.Vector;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.SelectionMolecule;

/**
 * Moves a fragment onto a fixed structure so that paired atoms meet.
 */
public final class DirectedMerge {

    private DirectedMerge() {
    }

    /**
     * Rotates and translates the fragment so that the second atom of each pair comes as near as it can (least
     * squares) to the first one, which belongs to the fixed structure. Planar structures are turned in their plane;
     * in 3D the rotation is the one of Horn's quaternion method.
     */
    public static void align(SelectionMolecule fixed, MoleculeGraph fragment, Vector<MolAtom[]> atomPairs) {
        // At least one pair is needed; with none, 1.0 / n is infinite and the centroids become
        // NaN.
        int n = atomPairs.size();
        DPoint3 cf = new DPoint3();
        DPoint3 cm = new DPoint3();
        boolean planar = true;
        for (MolAtom[] pair : atomPairs) {
            cf.add(pair[0].getLocation());
            cm.add(pair[1].getLocation());
        }
        cf.scale(1.0 / n);
        cm.scale(1.0 / n);
        // s is the cross-covariance of the centred fragment (rows) and fixed (columns)
        // coordinates.
        double[][] s = new double[3][3];
        for (MolAtom[] pair : atomPairs) {
            double[] m = diff(pair[1].getLocation(), cm);
            double[] f = diff(pair[0].getLocation(), cf);
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    s[i][j] += m[i] * f[j];
                }
            }
        }
        // Planar only if every atom of both structures has |z| < 1e-6; then the rotation is about
        // the z axis alone.
        for (MolAtom a : fragment.getAtomArray()) {
            planar &= Math.abs(a.getZ()) < 1e-6;
        }
        for (MolAtom a : fixed.getAtomArray()) {
            planar &= Math.abs(a.getZ()) < 1e-6;
        }
        CTransform3D t = new CTransform3D();
        if (planar) {
            // Best in-plane angle is atan2(s01 - s10, s00 + s11). E.g. fragment (1,0),(-1,0)
            // paired with fixed (0,1),(0,-1) gives s01 = 2, all others 0, so 90 degrees.
            t.setRotation(0, 0, 1, Math.atan2(s[0][1] - s[1][0], s[0][0] + s[1][1]));
        } else {
            double[] q = largestEigenvector(hornMatrix(s));
            // q has unit length, so its vector part has length sin(theta/2) and the angle is
            // 2·atan2(sin, w).
            double sin = Math.sqrt(q[1] * q[1] + q[2] * q[2] + q[3] * q[3]);
            // With a vanishing vector part the axis is undefined and the rotation is the identity,
            // so none is set.
            if (sin > 1e-12) {
                t.setRotation(q[1], q[2], q[3], 2 * Math.atan2(sin, q[0]));
            }
        }
        // Must follow the rotation: the translation moves the rotated fragment centroid onto the
        // fixed centroid.
        DPoint3 rc = new DPoint3(cm);
        t.transform(rc);
        t.setTranslation(new DPoint3(cf.x - rc.x, cf.y - rc.y, cf.z - rc.z));
        fragment.transform(t);
    }

    private static double[] diff(DPoint3 p, DPoint3 c) {
        return new double[] {p.x - c.x, p.y - c.y, p.z - c.z};
    }

    /** The symmetric 4x4 matrix whose largest eigenvector is the best rotation as a quaternion (w, x, y, z). */
    private static double[][] hornMatrix(double[][] s) {
        double xx = s[0][0], xy = s[0][1], xz = s[0][2];
        double yx = s[1][0], yy = s[1][1], yz = s[1][2];
        double zx = s[2][0], zy = s[2][1], zz = s[2][2];
        return new double[][] {
            {xx + yy + zz, yz - zy, zx - xz, xy - yx},
            {yz - zy, xx - yy - zz, xy + yx, zx + xz},
            {zx - xz, xy + yx, -xx + yy - zz, yz + zy},
            {xy - yx, zx + xz, yz + zy, -xx - yy + zz}};
    }

    /** Power iteration on the matrix shifted (by its largest row sum) to have no negative eigenvalue. */
    private static double[] largestEigenvector(double[][] n) {
        // The largest absolute row sum bounds every eigenvalue's magnitude, so the shifted matrix
        // has no negative eigenvalue and iteration finds the largest eigenvalue, not the largest
        // in magnitude.
        double shift = 0;
        for (double[] row : n) {
            shift = Math.max(shift, Math.abs(row[0]) + Math.abs(row[1]) + Math.abs(row[2]) + Math.abs(row[3]));
        }
        // Every component is nonzero, so the start is not orthogonal to any axis-aligned
        // eigenvector.
        double[] q = {1, 0.01, 0.02, 0.03};
        // A fixed 1000 iterations with no convergence test; close top eigenvalues converge slowly.
        for (int iter = 0; iter < 1000; iter++) {
            double[] r = new double[4];
            double len = 0;
            for (int i = 0; i < 4; i++) {
                r[i] = shift * q[i];
                for (int j = 0; j < 4; j++) {
                    r[i] += n[i][j] * q[j];
                }
                len += r[i] * r[i];
            }
            len = Math.sqrt(len);
            for (int i = 0; i < 4; i++) {
                // A zero result keeps the previous q instead of dividing by zero.
                q[i] = len > 0 ? r[i] / len : q[i];
            }
        }
        return q;
    }
}
