/*
 * Groups the aromatic bonds of the kekulized molecule into connected systems by breadth-first
 * search. For each system it adds one tautomer-region data S-group on the generic tautomer,
 * holding the matching atoms. Atoms are carried across by index, so both molecules must list their
 * atoms in the same order. One seen set is shared across all starts, which keeps any atom from
 * landing in two regions.
 */
package beldetia.sss.search.matcher.regionalized;

import beldetia.sss.search.tautomer.TautomerUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.DataSgroup;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

/**
 * Turns each connected system of aromatic bonds left in the kekulized molecule into a tautomer region
 * of the generic tautomer (both molecules number their atoms alike).
 */
final class AromaticToTautomerSgroupConverter {

    private AromaticToTautomerSgroupConverter() {
    }

    static void addAromaticRegionsAsTautomerSgroups(Collection<Sgroup> sgroups, Molecule genericTautomer, Molecule kekuleOrigMol) {
        Set<MolAtom> seen = new HashSet<>();
        for (MolBond start : kekuleOrigMol.getBondArray()) {
            // A bond whose first atom is already seen belongs to a system that was walked before.
            // Skipping it avoids opening a second region for that system.
            if (start.getType() != MolBond.AROMATIC || seen.contains(start.getAtom1())) {
                continue;
            }
            DataSgroup region = new DataSgroup(genericTautomer);
            region.setFieldName(TautomerUtil.TAUTOMER_REGION);
            Deque<MolAtom> queue = new ArrayDeque<>();
            queue.add(start.getAtom1());
            seen.add(start.getAtom1());
            while (!queue.isEmpty()) {
                MolAtom atom = queue.poll();
                region.add(genericTautomer.getAtom(kekuleOrigMol.indexOf(atom)));
                for (int i = 0; i < atom.getBondCount(); i++) {
                    MolAtom ligand = atom.getLigand(i);
                    // seen.add returns false for an atom already queued, so each atom enters the
                    // region once. Only aromatic bonds extend the walk, so a neighbour reached
                    // over a single bond stays out.
                    if (atom.getBond(i).getType() == MolBond.AROMATIC && seen.add(ligand)) {
                        queue.add(ligand);
                    }
                }
            }
            sgroups.add(region);
        }
    }
}
