package beldetia.jchem.base.persister.checks;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.google.common.collect.Multiset;

import java.util.Arrays;

/** Compares the atom query properties: query labels (SMARTS), query property marks and link node repetitions. */
class QueryPropertyChecker extends OccurrenceChecker {

    void addValues(Molecule molecule, Multiset<Object> values) {
        for (MolAtom atom : molecule.atoms()) {
            // Atoms with no query label, no query property mark and no link node flag add nothing.
            if (!atom.getQueryLabel().isEmpty() || atom.isQProp() || atom.isLinkNode()) {
                // The maximum repetition count goes in for every such atom, whether or not it is a
                // link node.
                values.add(Arrays.asList(atom.getAtno(), atom.getQueryLabel(), atom.isQProp(),
                        atom.getMaxRepetitions()));
            }
        }
    }
}
