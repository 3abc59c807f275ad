/*
 * Derives R/S for a centre and E/Z for a double bond from atom coordinates, with 2D wedges
 * supplying the out-of-plane direction. Both rely on spheres, which turns the atoms beyond a
 * neighbour into lists of atomic numbers by distance, and on compare, which ranks two such
 * results. chirality takes the sign of a triple product of the ranked ligand vectors. ezStereo
 * tests on which side of the bond axis the top substituents lie. A ranking tie, a flat arrangement
 * or a ring of at most eight atoms yields no label.
 */
package beldetia.struc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * R/S and E/Z from coordinates and wedges, with neighbours ranked by atomic numbers sphere by sphere (a
 * plain approximation of the CIP rules; multiple bonds count their partner again).
 */
final class Stereo {

    private static final int DEPTH = 8;

    private Stereo() {
    }

    static int chirality(MoleculeGraph g, MolAtom c) {
        int h = c.getImplicitHcount();
        List<MolAtom> ligands = new ArrayList<>(List.of(c.getLigands()));
        // Only four-coordinate centres are handled: four explicit ligands, or three plus one
        // implicit H; anything else returns 0.
        if (ligands.size() + h != 4 || h > 1 || ligands.size() < 3) {
            return 0;
        }
        DPoint3 center = c.getLocation();
        List<DPoint3> vectors = new ArrayList<>();
        List<List<List<Integer>>> ranks = new ArrayList<>();
        boolean wedged = g.getDim() == 3;
        for (MolAtom l : ligands) {
            DPoint3 v = l.getLocation();
            v.subtract(center);
            MolBond b = c.getBondTo(l);
            // Only bonds starting at c count as wedges here: UP sets the ligand's z to +1 and DOWN
            // to -1, and a wavy bond makes the result PARITY_UNSPEC.
            if (g.getDim() != 3 && b.getAtom1() == c) {
                int s = b.getStereo1(c);
                if (s == MolBond.WAVY) {
                    return MoleculeGraph.PARITY_UNSPEC;
                }
                v.z = s == MolBond.UP ? 1 : s == MolBond.DOWN ? -1 : 0;
                wedged |= s != 0;
            }
            vectors.add(v);
            ranks.add(spheres(c, l));
        }
        if (!wedged) {
            return 0;
        }
        if (h == 1) {
            // The implicit H is placed opposite the others, at minus the sum of their unit
            // vectors. Example: ligands along +x, +y and +z put it at (-1,-1,-1).
            DPoint3 v = new DPoint3();
            for (DPoint3 u : vectors) {
                double len = u.length();
                v.subtract(new DPoint3(u.x / len, u.y / len, u.z / len));
            }
            vectors.add(v);
            ranks.add(List.of(List.of(1)));
        }
        Integer[] order = {0, 1, 2, 3};
        // The comparator arguments are reversed, so the four indexes end up in descending rank.
        // After sorting, any tie lies between neighbours, so checking three adjacent pairs finds
        // every tie.
        java.util.Arrays.sort(order, (i, j) -> compare(ranks.get(j), ranks.get(i)));
        for (int i = 0; i < 3; i++) {
            if (compare(ranks.get(order[i]), ranks.get(order[i + 1])) == 0) {
                return 0;
            }
        }
        DPoint3 v1 = vectors.get(order[0]);
        DPoint3 v2 = vectors.get(order[1]);
        DPoint3 v3 = vectors.get(order[2]);
        DPoint3 v4 = vectors.get(order[3]);
        // The lowest-ranked ligand becomes the origin, and the sign of (v1 × v2) · v3 gives the
        // sense of rotation. Example: (1,0,0), (0,1,0), (0,0,1) give +1, so S.
        v1.subtract(v4);
        v2.subtract(v4);
        v3.subtract(v4);
        double triple = (v1.y * v2.z - v1.z * v2.y) * v3.x + (v1.z * v2.x - v1.x * v2.z) * v3.y
                + (v1.x * v2.y - v1.y * v2.x) * v3.z;
        if (Math.abs(triple) < 1e-9) {
            return 0;
        }
        return triple < 0 ? MoleculeGraph.CHIRALITY_R : MoleculeGraph.CHIRALITY_S;
    }

    static MoleculeGraph.EZStereo ezStereo(MoleculeGraph g, MolBond b) {
        MolAtom a1 = b.getAtom1();
        MolAtom a2 = b.getAtom2();
        if (b.getType() != MolBond.DOUBLE || g.getDim() == 0 || inSmallRing(b)) {
            return MoleculeGraph.EZStereo.NONE;
        }
        MolAtom s1 = top(a1, a2);
        MolAtom s2 = top(a2, a1);
        if (s1 == null || s2 == null) {
            return MoleculeGraph.EZStereo.NONE;
        }
        DPoint3 axis = a2.getLocation();
        axis.subtract(a1.getLocation());
        // Each substituent is reduced to its offset with the along-axis part removed. A positive
        // dot product means both lie on the same side (Z). Example: axis (1,0,0) and both offsets
        // (0,1,0) give 1, so Z.
        DPoint3 u = perpendicular(s1, a1, axis);
        DPoint3 w = perpendicular(s2, a2, axis);
        double dot = u.x * w.x + u.y * w.y + u.z * w.z;
        return Math.abs(dot) < 1e-9 ? MoleculeGraph.EZStereo.NONE
                : dot > 0 ? MoleculeGraph.EZStereo.Z : MoleculeGraph.EZStereo.E;
    }

    private static DPoint3 perpendicular(MolAtom s, MolAtom a, DPoint3 axis) {
        DPoint3 v = s.getLocation();
        v.subtract(a.getLocation());
        double f = (v.x * axis.x + v.y * axis.y + v.z * axis.z) / (axis.x * axis.x + axis.y * axis.y + axis.z * axis.z);
        v.subtract(new DPoint3(axis.x * f, axis.y * f, axis.z * f));
        return v;
    }

    /** The highest ranked neighbour of a other than partner; null if none or tied. */
    private static MolAtom top(MolAtom a, MolAtom partner) {
        List<MolAtom> subs = new ArrayList<>();
        for (MolAtom l : a.getLigands()) {
            if (l != partner) {
                subs.add(l);
            }
        }
        if (subs.isEmpty() || subs.size() > 2) {
            return null;
        }
        if (subs.size() == 1) {
            // A lone explicit H beside one implicit H is a tie between two hydrogens, so there is
            // no top neighbour.
            return a.getImplicitHcount() == 1 && subs.get(0).getAtno() == 1 ? null : subs.get(0);
        }
        int c = compare(spheres(a, subs.get(0)), spheres(a, subs.get(1)));
        return c == 0 ? null : c > 0 ? subs.get(0) : subs.get(1);
    }

    private static boolean inSmallRing(MolBond b) {
        Set<MolAtom> seen = new HashSet<>(List.of(b.getAtom1()));
        List<MolAtom> front = List.of(b.getAtom1());
        // This is a breadth-first search from atom1 that never uses b. Reaching atom2 at step d
        // closes a ring of d + 1 atoms, and d stops at 7, so rings of up to eight atoms count.
        for (int d = 1; d < 8 && !front.isEmpty(); d++) {
            List<MolAtom> next = new ArrayList<>();
            for (MolAtom a : front) {
                for (MolBond e : a.bonds) {
                    MolAtom o = e.getOtherAtom(a);
                    if (e != b && o == b.getAtom2()) {
                        return true;
                    }
                    if (e != b && seen.add(o)) {
                        next.add(o);
                    }
                }
            }
            front = next;
        }
        return false;
    }

    /** Atomic numbers of the atoms reached from l (away from c), sphere by sphere, each sorted descending. */
    private static List<List<Integer>> spheres(MolAtom c, MolAtom l) {
        List<List<Integer>> result = new ArrayList<>();
        result.add(List.of(l.getAtno()));
        Set<MolAtom> seen = new HashSet<>(List.of(c, l));
        List<MolAtom> front = List.of(l);
        for (int d = 0; d < DEPTH && !front.isEmpty(); d++) {
            List<Integer> sphere = new ArrayList<>();
            List<MolAtom> next = new ArrayList<>();
            for (MolAtom a : front) {
                for (MolBond e : a.bonds) {
                    MolAtom o = e.getOtherAtom(a);
                    int order = e.getType() == MolBond.DOUBLE ? 2 : e.getType() == MolBond.TRIPLE ? 3 : 1;
                    // The bond back to c counts one less: a single bond adds nothing, a double
                    // bond adds c once. Example: a carbonyl O seen from its carbon gives
                    // [[8],[6]].
                    if (o == c && d == 0) {
                        order--;
                    } else if (!seen.add(o)) {
                        continue;
                    } else {
                        next.add(o);
                    }
                    for (int k = 0; k < order; k++) {
                        sphere.add(o.getAtno());
                    }
                }
                for (int k = 0; k < a.getImplicitHcount(); k++) {
                    sphere.add(1);
                }
            }
            sphere.sort(Collections.reverseOrder());
            result.add(sphere);
            front = next;
        }
        return result;
    }

    private static int compare(List<List<Integer>> r1, List<List<Integer>> r2) {
        // Spheres are compared in order, element by element. When one sphere is a prefix of the
        // other, the longer one ranks higher; when all shared spheres match, more spheres wins.
        // Example: [[8],[6]] beats [[8],[1]].
        for (int i = 0; i < Math.min(r1.size(), r2.size()); i++) {
            List<Integer> s1 = r1.get(i);
            List<Integer> s2 = r2.get(i);
            for (int j = 0; j < Math.min(s1.size(), s2.size()); j++) {
                int c = Integer.compare(s1.get(j), s2.get(j));
                if (c != 0) {
                    return c;
                }
            }
            if (s1.size() != s2.size()) {
                return Integer.compare(s1.size(), s2.size());
            }
        }
        return Integer.compare(r1.size(), r2.size());
    }
}
