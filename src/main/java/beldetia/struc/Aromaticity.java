/*
 * Marks aromatic rings and turns them back into a Kekulé form. aromatize collects every simple 6-
 * and 5-membered ring by bounded depth-first search and tests the rings repeatedly until a pass
 * marks nothing new; bond types change only after that. dearomatize picks the atoms that need a
 * double bond and pairs them over aromatic bonds by backtracking. When no perfect pairing exists,
 * it falls back to a greedy one.
 */
package beldetia.struc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The plainest aromaticity rules for the model: six-membered rings of alternating single and double bonds
 * and five-membered rings of two double bonds and a lone pair donor (N, O, S, Se, P as in pyrrole, furan,
 * thiophene) become aromatic; aromatic bonds get a Kekulé assignment back.
 */
final class Aromaticity {

    private Aromaticity() {
    }

    static void aromatize(MoleculeGraph g) {
        List<List<MolBond>> rings = rings(g, 6);
        rings.addAll(rings(g, 5));
        Set<MolBond> aromatic = new HashSet<>();
        // A ring whose own bonds do not alternate can still pass once a fused neighbour's shared
        // bonds are in the aromatic set, so passes repeat until none adds a ring.
        boolean changed = true;
        while (changed) {
            changed = false;
            for (List<MolBond> ring : rings) {
                boolean isAromatic = ring.size() == 6 ? alternates(ring, aromatic) : hasDonorAndTwoDoubles(ring, aromatic);
                // The containsAll test stops an already marked ring from setting changed again,
                // which would loop forever.
                if (!aromatic.containsAll(ring) && isAromatic) {
                    aromatic.addAll(ring);
                    changed = true;
                }
            }
        }
        for (MolBond b : aromatic) {
            b.setType(MolBond.AROMATIC);
        }
    }

    private static boolean alternates(List<MolBond> ring, Set<MolBond> aromatic) {
        // Both phases are tried because the ring list may start on either bond kind. For example,
        // S,D,S,D,S,D fails phase 0 and passes phase 1.
        for (int phase = 0; phase < 2; phase++) {
            boolean ok = true;
            for (int i = 0; i < ring.size() && ok; i++) {
                MolBond b = ring.get(i);
                int expected = (i + phase) % 2 == 0 ? MolBond.DOUBLE : MolBond.SINGLE;
                ok = b.getType() == expected || b.getType() == MolBond.AROMATIC || aromatic.contains(b);
            }
            if (ok) {
                return true;
            }
        }
        return false;
    }

    /** Five-membered ring: donor atom between two single bonds, then double, single, double. */
    private static boolean hasDonorAndTwoDoubles(List<MolBond> ring, Set<MolBond> aromatic) {
        // Each r takes ring.get(r) as the bond leaving the donor, the atom it shares with the
        // previous bond. k then checks S, D, S, D, S from there, so the donor sits between the two
        // single bonds.
        for (int r = 0; r < 5; r++) {
            MolBond before = ring.get((r + 4) % 5);
            MolBond after = ring.get(r);
            MolAtom donor = before.contains(after.getAtom1()) ? after.getAtom1() : after.getAtom2();
            boolean ok = isDonor(donor);
            for (int k = 0; k < 5 && ok; k++) {
                MolBond b = ring.get((r + k) % 5);
                int expected = k == 1 || k == 3 ? MolBond.DOUBLE : MolBond.SINGLE;
                ok = b.getType() == expected || b.getType() == MolBond.AROMATIC || aromatic.contains(b);
            }
            if (ok) {
                return true;
            }
        }
        return false;
    }

    private static boolean isDonor(MolAtom a) {
        int n = a.getAtno();
        // Only neutral N, O, P, S or Se qualify, and a double bond anywhere on the atom rules it
        // out.
        if (a.getCharge() != 0 || (n != 7 && n != 8 && n != 15 && n != 16 && n != 34)) {
            return false;
        }
        for (int i = 0; i < a.getBondCount(); i++) {
            if (a.getBond(i).getType() == MolBond.DOUBLE) {
                return false;
            }
        }
        return true;
    }

    /** Rings of the given size as bond lists in ring order. */
    private static List<List<MolBond>> rings(MoleculeGraph g, int size) {
        Set<Set<MolBond>> seen = new HashSet<>();
        List<List<MolBond>> rings = new ArrayList<>();
        for (MolAtom start : g.getAtomArray()) {
            // Each start atom begins a walk with only itself used. One ring is found from each of
            // its atoms in both directions, and the seen set of bond sets drops the repeats.
            extend(g, size, start, start, new ArrayList<>(), new LinkedHashSet<>(List.of(start)), seen, rings);
        }
        return rings;
    }

    private static void extend(MoleculeGraph g, int size, MolAtom start, MolAtom a, List<MolBond> path,
            Set<MolAtom> used, Set<Set<MolBond>> seen, List<List<MolBond>> rings) {
        for (MolBond b : a.bonds) {
            MolAtom o = b.getOtherAtom(a);
            if (!g.contains(b) || !isRingBondType(b)) {
                continue;
            }
            // A ring closes only after exactly size-1 bonds lead back to start, so shorter cycles
            // are not reported under this size.
            if (o == start && path.size() == size - 1) {
                List<MolBond> ring = new ArrayList<>(path);
                ring.add(b);
                if (seen.add(new HashSet<>(ring))) {
                    rings.add(ring);
                }
            } else if (path.size() < size - 1 && !used.contains(o)) {
                path.add(b);
                used.add(o);
                extend(g, size, start, o, path, used, seen, rings);
                path.remove(path.size() - 1);
                used.remove(o);
            }
        }
    }

    private static boolean isRingBondType(MolBond b) {
        int t = b.getType();
        return t == MolBond.SINGLE || t == MolBond.DOUBLE || t == MolBond.AROMATIC;
    }

    static void dearomatize(MoleculeGraph g) {
        List<MolBond> aromatic = new ArrayList<>();
        for (MolBond b : g.getBondArray()) {
            if (b.getType() == MolBond.AROMATIC) {
                aromatic.add(b);
            }
        }
        if (aromatic.isEmpty()) {
            return;
        }
        List<MolAtom> needy = new ArrayList<>();
        for (MolBond b : aromatic) {
            for (MolAtom a : new MolAtom[] {b.getAtom1(), b.getAtom2()}) {
                // needy lists each aromatic atom once. Atoms failing needsDoubleBond, such as
                // pyrrole-like donors, keep only single bonds.
                if (!needy.contains(a) && needsDoubleBond(a)) {
                    needy.add(a);
                }
            }
        }
        Map<MolAtom, MolBond> match = new HashMap<>();
        if (!matchFrom(needy, 0, aromatic, match)) {
            // If no pairing covers every needy atom, the partial map is dropped. Each atom in list
            // order then takes its first free neighbour bond, and an atom left unpaired gets only
            // single bonds.
            match.clear(); // no full Kekulé form: match greedily
            for (MolAtom a : needy) {
                MolBond b = freeBond(a, aromatic, needy, match);
                if (b != null && !match.containsKey(a)) {
                    match.put(a, b);
                    match.put(b.getOtherAtom(a), b);
                }
            }
        }
        // Both atoms of a pair map to the same bond, so the value set holds each double bond once.
        // Every other aromatic bond becomes single.
        Set<MolBond> doubles = new HashSet<>(match.values());
        for (MolBond b : aromatic) {
            b.setType(doubles.contains(b) ? MolBond.DOUBLE : MolBond.SINGLE);
        }
    }

    private static boolean matchFrom(List<MolAtom> needy, int i, List<MolBond> aromatic, Map<MolAtom, MolBond> match) {
        if (i == needy.size()) {
            return true;
        }
        MolAtom a = needy.get(i);
        if (match.containsKey(a)) {
            return matchFrom(needy, i + 1, aromatic, match);
        }
        for (MolBond b : a.bonds) {
            MolAtom o = b.getOtherAtom(a);
            if (aromatic.contains(b) && needy.contains(o) && !match.containsKey(o)) {
                match.put(a, b);
                match.put(o, b);
                if (matchFrom(needy, i + 1, aromatic, match)) {
                    return true;
                }
                // Removing both entries undoes the choice before the atom's next bond is tried.
                match.remove(a);
                match.remove(o);
            }
        }
        return false;
    }

    private static MolBond freeBond(MolAtom a, List<MolBond> aromatic, List<MolAtom> needy, Map<MolAtom, MolBond> match) {
        for (MolBond b : a.bonds) {
            MolAtom o = b.getOtherAtom(a);
            if (aromatic.contains(b) && needy.contains(o) && !match.containsKey(o)) {
                return b;
            }
        }
        return null;
    }

    /** Whether an aromatic atom takes a double bond in the Kekulé form (not a lone pair donor as in pyrrole). */
    private static boolean needsDoubleBond(MolAtom a) {
        // An atom needs a double bond when it is marked as giving a pi electron and its bond
        // orders plus implicit hydrogens do not exceed its maximum valence.
        return a.hasAromaticPi() && a.getBondOrderSum() + a.getImplicitHcount() <= a.getMaxValence();
    }
}
