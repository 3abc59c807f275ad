/*
 * Builds fixed lists of MMFF94 terms for a CDK molecule once, then evaluates energy and gradient
 * for any coordinate array. The constructor types and charges the atoms and builds neighbour lists
 * and a bond-type matrix. It then enumerates bonds, angles, torsions and nonbonded pairs, looking
 * up each one's parameters from the most specific key to more general ones. The lists are filled
 * only there and only read by energy.
 */
package beldetia.marvin.modelling.mm.mmff94;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.openscience.cdk.forcefield.mmff.Mmff;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;

/**
 * MMFF94 energy of one molecule with explicit hydrogens: atom types and partial charges from CDK's
 * {@link Mmff}, parameters from the tables CDK ships ({@link MMFF94Parameters}). Terms: torsion, buffered 14-7
 * van der Waals and buffered Coulomb electrostatics (1-4 pairs scaled by 0.75) over the pairs three or more
 * bonds apart, plus, in the full energy, the bond stretching and angle bending terms. Stretch-bend and
 * out-of-plane terms are left out. Coordinates are passed as one array {x0, y0, z0, x1, ...} in Angstrom,
 * energies are in kcal/mol.
 */
public class MMFF94ForceField {

    /**
     * Turns charge products over Angstrom distances into kcal/mol in the electrostatic term.
     */
    private static final double COULOMB = 332.0716;
    /** Force constants used where the tables hold no (or a zero) entry. */
    private static final double DEFAULT_BOND_K = 300;
    private static final double DEFAULT_ANGLE_K = 50;

    private final int atomCount;
    /**
     * Each term list runs parallel to its parameter list: entry t of bonds pairs with entry t of
     * bondParams, and likewise for angles, torsions and pairs.
     */
    private final List<int[]> bonds = new ArrayList<>();
    /**
     * Per bond {r0, c2, c3, c4}, giving energy c2 dr^2 + c3 dr^3 + c4 dr^4 with dr = r - r0.
     */
    private final List<double[]> bondParams = new ArrayList<>();
    private final List<int[]> angles = new ArrayList<>();
    /**
     * Per angle {theta0 in degrees, c2, c3}, giving energy c2 dt^2 + c3 dt^3 with dt in radians.
     */
    private final List<double[]> angleParams = new ArrayList<>();
    private final List<int[]> torsions = new ArrayList<>();
    private final List<double[]> torsionParams = new ArrayList<>();
    private final List<int[]> pairs = new ArrayList<>();
    /** Per pair: {R*, epsilon, q_i q_j scaled}. */
    private final List<double[]> pairParams = new ArrayList<>();

    /**
     * Sets up the terms. Types and charges are assigned on the given container.
     * @param ac the molecule, with explicit hydrogens and 3D coordinates
     * @throws MMFF94Exception if an atom has no MMFF94 type
     */
    public MMFF94ForceField(IAtomContainer ac) throws MMFF94Exception {
        MMFF94Parameters p = MMFF94Parameters.getInstance();
        Mmff mmff = new Mmff();
        // If typing reports failure, the loop below throws on its first atom, so the message names
        // atom 1.
        boolean typed = mmff.assignAtomTypes(ac);
        mmff.partialCharges(ac);
        mmff.clearProps(ac);
        atomCount = ac.getAtomCount();
        String[] type = new String[atomCount];
        boolean[][] flag = new boolean[atomCount][];
        for (int i = 0; i < atomCount; i++) {
            String symb = ac.getAtom(i).getAtomTypeName();
            // A CDK type name missing from cdkName gives null, which throws.
            type[i] = p.cdkName.get(symb);
            if (!typed || type[i] == null) {
                throw new MMFF94Exception("No MMFF94 atom type for atom " + (i + 1) + " ("
                        + ac.getAtom(i).getSymbol() + ")");
            }
            flag[i] = p.flags.get(p.numericType.get(symb));
        }
        // Must come before the bond loop, which reads isInRing to find aromatic bonds.
        Cycles.markRingAtomsAndBonds(ac);
        int[][] adj = new int[atomCount][];
        int[][] bondType = new int[atomCount][atomCount];
        for (int i = 0; i < atomCount; i++) {
            List<IAtom> nbs = ac.getConnectedAtomsList(ac.getAtom(i));
            adj[i] = new int[nbs.size()];
            for (int k = 0; k < adj[i].length; k++) {
                adj[i][k] = nbs.get(k).getIndex();
            }
        }
        for (IBond b : ac.bonds()) {
            int i = b.getBegin().getIndex();
            int j = b.getEnd().getIndex();
            // A ring bond counts as aromatic when both ends have flag[0] set; type 1 needs a
            // non-aromatic single bond with flag[0] or flag[1] set at each end, so a ring single
            // bond between two flag[0] atoms gets 0.
            boolean aromatic = b.isInRing() && flag[i][0] && flag[j][0];
            boolean single = b.getOrder() == IBond.Order.SINGLE;
            int bt = single && !aromatic && (flag[i][0] || flag[i][1]) && (flag[j][0] || flag[j][1]) ? 1 : 0;
            bondType[i][j] = bt;
            bondType[j][i] = bt;
            // Falls back from the bond's own type to type 0, then to defaults.
            double[] v = p.get("bond", "" + bt, type[i], type[j]);
            if (v == null) {
                v = p.get("bond", "0", type[i], type[j]);
            }
            if (v == null) {
                // The default r0 is the current distance, so the term starts at zero; with K 300
                // and dr 0.1 the energy is 0.01 * (300 + 0.1 * (-600 + 0.1 * 700)) = 2.47
                // kcal/mol.
                double r0 = ac.getAtom(i).getPoint3d().distance(ac.getAtom(j).getPoint3d());
                v = new double[] {r0, DEFAULT_BOND_K, -2 * DEFAULT_BOND_K, 7.0 / 3 * DEFAULT_BOND_K};
            }
            bonds.add(new int[] {i, j});
            bondParams.add(v);
        }
        // Each unordered neighbour pair of centre j gives one angle i-j-k, so four neighbours give
        // six angles.
        for (int j = 0; j < atomCount; j++) {
            for (int a = 0; a < adj[j].length; a++) {
                for (int c = a + 1; c < adj[j].length; c++) {
                    int i = adj[j][a];
                    int k = adj[j][c];
                    // The class starts as the sum of both bond types (0 to 2). If i is bonded to
                    // k, the angle lies in a three-membered ring (3, 5, 6). If i and k share a
                    // neighbour besides j, which commonNeighbours also counts, it lies in a
                    // four-membered ring (4, 7, 8).
                    int sum = bondType[i][j] + bondType[j][k];
                    int cls = sum;
                    if (bonded(adj, i, k)) {
                        cls = sum == 0 ? 3 : sum == 1 ? 5 : 6;
                    } else if (commonNeighbours(adj, i, k) > 1) {
                        cls = sum == 0 ? 4 : sum == 1 ? 7 : 8;
                    }
                    // Goes from the exact class to class 0, then to class 0 with wildcard end
                    // atoms.
                    double[] v = p.get("angle", "" + cls, type[i], type[j], type[k]);
                    if (v == null) {
                        v = p.get("angle", "0", type[i], type[j], type[k]);
                    }
                    if (v == null) {
                        v = p.get("angle", "0", "*", type[j], "*");
                    }
                    // With no entry or a zero force constant, the default constant is used. It
                    // keeps a found theta0 or else measures the current angle, and the cubic
                    // coefficient is -0.4 times the quadratic one.
                    if (v == null || v[1] == 0) {
                        double t0 = v == null ? angle(ac, i, j, k) : v[0];
                        v = new double[] {t0, DEFAULT_ANGLE_K, -0.4 * DEFAULT_ANGLE_K};
                    }
                    angles.add(new int[] {i, j, k});
                    angleParams.add(v);
                }
            }
        }
        // Torsions i-j-k-l are built around each stored bond j-k from every neighbour i of j and l
        // of k, so each is enumerated once.
        for (int[] b : bonds) {
            int j = b[0];
            int k = b[1];
            for (int i : adj[j]) {
                for (int l : adj[k]) {
                    if (i == k || l == j || i == l) {
                        continue;
                    }
                    // Class 1 if the central bond has type 1, else 2 if an outer bond has, else 0;
                    // i bonded to l overrides this with 4, and a shared neighbour of i and l
                    // overrides it with 5.
                    int cls = bondType[j][k] == 1 ? 1 : bondType[i][j] + bondType[k][l] > 0 ? 2 : 0;
                    if (bonded(adj, i, l)) {
                        cls = 4;
                    } else if (commonNeighbours(adj, i, l) > 0) {
                        cls = 5;
                    }
                    double[] v = firstFound(p, new String[][] {
                            {"torsion", "" + cls, type[i], type[j], type[k], type[l]},
                            {"torsion", "" + cls, "*", type[j], type[k], "*"},
                            {"torsion", "0", type[i], type[j], type[k], type[l]},
                            {"torsion", "0", "*", type[j], type[k], "*"}});
                    // Unlike bonds and angles, a torsion with no entry under all four keys is
                    // dropped.
                    if (v != null) {
                        torsions.add(new int[] {i, j, k, l});
                        torsionParams.add(v);
                    }
                }
            }
        }
        // Atoms in separate fragments keep Integer.MAX_VALUE, pass the greater-than-2 test and
        // become unscaled pairs.
        int[][] distance = topologicalDistances(adj);
        for (int i = 0; i < atomCount; i++) {
            for (int j = i + 1; j < atomCount; j++) {
                if (distance[i][j] > 2) {
                    // For 1-4 pairs only the charge product is scaled by 0.75, not the van der
                    // Waals term.
                    double scale = distance[i][j] == 3 ? 0.75 : 1;
                    double qq = charge(ac.getAtom(i)) * charge(ac.getAtom(j)) * scale;
                    pairs.add(new int[] {i, j});
                    pairParams.add(vdwPair(p, type[i], type[j], qq));
                }
            }
        }
    }

    public int getAtomCount() {
        return atomCount;
    }

    /**
     * Calculates the energy and its gradient.
     * @param x coordinates {x0, y0, z0, x1, ...}
     * @param gradient receives dE/dx, or null
     * @param full true to add the bond and angle terms to torsion, van der Waals and electrostatics
     * @return the energy in kcal/mol
     */
    public double energy(double[] x, double[] gradient, boolean full) {
        // A null gradient is replaced by scratch space; otherwise the array must hold as many
        // values as x and is overwritten, not added to.
        double[] g = gradient == null ? new double[x.length] : gradient;
        Arrays.fill(g, 0);
        double e = 0;
        if (full) {
            for (int t = 0; t < bonds.size(); t++) {
                int[] b = bonds.get(t);
                double[] v = bondParams.get(t);
                double[] d = diff(x, b[1], b[0]);
                double r = norm(d);
                double dr = r - v[0];
                e += dr * dr * (v[1] + dr * (v[2] + dr * v[3]));
                // dE/dr divided by r scales d, which points from b[0] to b[1], into both ends'
                // gradients with opposite signs.
                double de = dr * (2 * v[1] + dr * (3 * v[2] + dr * 4 * v[3])) / r;
                add(g, b[1], d, de);
                add(g, b[0], d, -de);
            }
            for (int t = 0; t < angles.size(); t++) {
                int[] a = angles.get(t);
                double[] v = angleParams.get(t);
                double[] u = diff(x, a[0], a[1]);
                double[] w = diff(x, a[2], a[1]);
                double ru = norm(u);
                double rw = norm(w);
                // Clamping keeps acos defined when rounding pushes the cosine past plus or minus
                // 1.
                double cos = Math.max(-1, Math.min(1, dot(u, w) / (ru * rw)));
                double dt = Math.acos(cos) - Math.toRadians(v[0]);
                e += dt * dt * (v[1] + dt * v[2]);
                // dtheta/dcos = -1/sin; the floor avoids dividing by zero for a straight angle.
                double sin = Math.max(1e-8, Math.sqrt(1 - cos * cos));
                double de = -dt * (2 * v[1] + 3 * dt * v[2]) / sin;
                for (int c = 0; c < 3; c++) {
                    double gi = de * (w[c] / (ru * rw) - cos * u[c] / (ru * ru));
                    double gk = de * (u[c] / (ru * rw) - cos * w[c] / (rw * rw));
                    g[3 * a[0] + c] += gi;
                    g[3 * a[2] + c] += gk;
                    // The centre gets minus both end gradients, so the angle term exerts no net
                    // force.
                    g[3 * a[1] + c] -= gi + gk;
                }
            }
        }
        for (int t = 0; t < torsions.size(); t++) {
            e += torsion(x, torsions.get(t), torsionParams.get(t), g);
        }
        for (int t = 0; t < pairs.size(); t++) {
            int[] pr = pairs.get(t);
            double[] v = pairParams.get(t);
            double[] d = diff(x, pr[1], pr[0]);
            double r = norm(d);
            double rs = v[0];
            double rs7 = Math.pow(rs, 7);
            double r7 = Math.pow(r, 7);
            // Buffered 14-7 form: at r = R*, rep is 1 and att is 1.12/1.12 - 2 = -1, so the energy
            // is -epsilon, the bottom of the well.
            double rep = Math.pow(1.07 * rs / (r + 0.07 * rs), 7);
            double att = 1.12 * rs7 / (r7 + 0.12 * rs7) - 2;
            e += v[1] * rep * att + COULOMB * v[2] / (r + 0.05);
            // de is dE/dr of both nonbonded terms by the product rule; dividing it by r turns it
            // into a factor on d.
            double de = v[1] * (-7 * rep / (r + 0.07 * rs) * att
                    - rep * 1.12 * rs7 * 7 * r7 / r / ((r7 + 0.12 * rs7) * (r7 + 0.12 * rs7)))
                    - COULOMB * v[2] / ((r + 0.05) * (r + 0.05));
            add(g, pr[1], d, de / r);
            add(g, pr[0], d, -de / r);
        }
        return e;
    }

    private static double torsion(double[] x, int[] a, double[] v, double[] g) {
        double[] b1 = diff(x, a[1], a[0]);
        double[] b2 = diff(x, a[2], a[1]);
        double[] b3 = diff(x, a[3], a[2]);
        double[] m = cross(b1, b2);
        double[] n = cross(b2, b3);
        double mm = dot(m, m);
        double nn = dot(n, n);
        double rb2 = norm(b2);
        // Collinear or coincident atoms leave m or n near zero and the dihedral undefined; the
        // term then adds no energy or gradient.
        if (mm < 1e-12 || nn < 1e-12) {
            return 0;
        }
        double phi = Math.atan2(rb2 * dot(b1, n), dot(m, n));
        double e = v[0] * (1 + Math.cos(phi)) + v[1] * (Math.cos(2 * phi) - 1) + v[2] * (1 + Math.cos(3 * phi));
        double de = -v[0] * Math.sin(phi) - 2 * v[1] * Math.sin(2 * phi) - 3 * v[2] * Math.sin(3 * phi);
        double f12 = dot(b1, b2) / (rb2 * rb2);
        double f32 = dot(b3, b2) / (rb2 * rb2);
        // End atoms move along their plane normals; inner atoms get a mix weighted by f12 and f32,
        // and the four contributions sum to zero.
        for (int c = 0; c < 3; c++) {
            double gi = -rb2 / mm * m[c];
            double gl = rb2 / nn * n[c];
            g[3 * a[0] + c] += de * gi;
            g[3 * a[3] + c] += de * gl;
            g[3 * a[1] + c] += de * (f32 * gl - (1 + f12) * gi);
            g[3 * a[2] + c] += de * (f12 * gi - (1 + f32) * gl);
        }
        return e;
    }

    /**
     * MMFF94 combination rules: {R*, epsilon} for a pair of van der Waals types, plus the charge product.
     */
    private static double[] vdwPair(MMFF94Parameters p, String ti, String tj, double qq) {
        double[] vi = p.get("vdw", ti);
        double[] vj = p.get("vdw", tj);
        // A type without van der Waals data gives epsilon 0, leaving only the pair's
        // electrostatics.
        if (vi == null || vj == null) {
            return new double[] {1, 0, qq};
        }
        // R*ii = A * alpha^(1/4), with alpha, N, A and G in columns 0 to 3, as the epsilon formula
        // below uses them.
        double ri = vi[2] * Math.pow(vi[0], 0.25);
        double rj = vj[2] * Math.pow(vj[0], 0.25);
        char di = p.donorAcceptor.get(ti);
        char dj = p.donorAcceptor.get(tj);
        double gamma = (ri - rj) / (ri + rj);
        // B is 0 if either atom is a donor, else 0.2; radii 2 and 1 give gamma 1/3 and R* = 1.5 *
        // (1 + 0.2 * (1 - exp(-4/3))) = 1.72.
        double b = di == 'D' || dj == 'D' ? 0 : 0.2;
        double rs = 0.5 * (ri + rj) * (1 + b * (1 - Math.exp(-12 * gamma * gamma)));
        double eps = 181.16 * vi[3] * vj[3] * vi[0] * vj[0]
                / (Math.sqrt(vi[0] / vi[1]) + Math.sqrt(vj[0] / vj[1])) / Math.pow(rs, 6);
        // Donor-acceptor pairs shrink R* by 0.8 and halve an epsilon that was computed from the
        // unshrunk R*.
        if (di == 'D' && dj == 'A' || di == 'A' && dj == 'D') {
            rs *= 0.8;
            eps *= 0.5;
        }
        return new double[] {rs, eps, qq};
    }

    private static double[] firstFound(MMFF94Parameters p, String[][] keys) {
        for (String[] k : keys) {
            double[] v = p.get(k);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /**
     * Breadth-first search from each atom; each atom is queued once per source, so atomCount slots
     * suffice.
     */
    private static int[][] topologicalDistances(int[][] adj) {
        int n = adj.length;
        int[][] d = new int[n][n];
        for (int s = 0; s < n; s++) {
            Arrays.fill(d[s], Integer.MAX_VALUE);
            d[s][s] = 0;
            int[] queue = new int[n];
            int head = 0;
            int tail = 0;
            queue[tail++] = s;
            while (head < tail) {
                int a = queue[head++];
                for (int b : adj[a]) {
                    if (d[s][b] == Integer.MAX_VALUE) {
                        d[s][b] = d[s][a] + 1;
                        queue[tail++] = b;
                    }
                }
            }
        }
        return d;
    }

    private static boolean bonded(int[][] adj, int i, int k) {
        for (int a : adj[i]) {
            if (a == k) {
                return true;
            }
        }
        return false;
    }

    private static int commonNeighbours(int[][] adj, int i, int k) {
        int n = 0;
        for (int a : adj[i]) {
            if (bonded(adj, a, k)) {
                n++;
            }
        }
        return n;
    }

    private static double charge(IAtom atom) {
        return atom.getCharge() == null ? 0 : atom.getCharge();
    }

    /**
     * The current angle in degrees, used as the default theta0 when no table entry exists.
     */
    private static double angle(IAtomContainer ac, int i, int j, int k) {
        javax.vecmath.Vector3d u = new javax.vecmath.Vector3d(ac.getAtom(i).getPoint3d());
        javax.vecmath.Vector3d w = new javax.vecmath.Vector3d(ac.getAtom(k).getPoint3d());
        u.sub(ac.getAtom(j).getPoint3d());
        w.sub(ac.getAtom(j).getPoint3d());
        return Math.toDegrees(u.angle(w));
    }

    /**
     * Vector from atom j to atom i; atom a's coordinates are at 3a to 3a+2.
     */
    private static double[] diff(double[] x, int i, int j) {
        return new double[] {x[3 * i] - x[3 * j], x[3 * i + 1] - x[3 * j + 1], x[3 * i + 2] - x[3 * j + 2]};
    }

    private static void add(double[] g, int i, double[] d, double f) {
        g[3 * i] += f * d[0];
        g[3 * i + 1] += f * d[1];
        g[3 * i + 2] += f * d[2];
    }

    private static double[] cross(double[] a, double[] b) {
        return new double[] {a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    private static double dot(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    private static double norm(double[] a) {
        return Math.sqrt(dot(a, a));
    }
}
