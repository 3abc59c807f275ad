package beldetia.marvin.paint.internal.util;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Ring perception for painting: the smallest ring through a bond. */
public class RingUtil {

    private RingUtil() {
    }

    /**
     * @return the atoms of the smallest ring containing the bond, in ring order starting with atom1 and ending with
     * atom2, or null if the bond is not in a ring
     */
    public static List<MolAtom> getSmallestRing(MolBond bond) {
        MolAtom start = bond.getAtom2();
        MolAtom target = bond.getAtom1();
        Map<MolAtom, MolAtom> previous = new HashMap<>();
        Deque<MolAtom> queue = new ArrayDeque<>();
        previous.put(start, start);
        queue.add(start);
        while (!queue.isEmpty()) {
            MolAtom atom = queue.poll();
            for (MolAtom ligand : atom.getLigands()) {
                if (previous.containsKey(ligand) || (atom == start && ligand == target)) {
                    continue;
                }
                previous.put(ligand, atom);
                if (ligand == target) {
                    List<MolAtom> ring = new ArrayList<>();
                    for (MolAtom a = target; a != start; a = previous.get(a)) {
                        ring.add(a);
                    }
                    ring.add(start);
                    return ring;
                }
                queue.add(ligand);
            }
        }
        return null;
    }
}
