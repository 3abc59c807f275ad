package beldetia.jchem.base.persister.checks;

import beldetia.struc.Molecule;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

/**
 * Compares how often each value of the checked property occurs in the two molecules, so that the atom and
 * bond numbering of the stored candidate does not count.
 */
abstract class OccurrenceChecker implements PersistencyChecker {

    public boolean check(Molecule incoming, Molecule persistedCandidate) {
        // Multiset equality: each value must occur equally often, e.g. two atoms with charge +1 do
        // not match one.
        return values(incoming).equals(values(persistedCandidate));
    }

    private Multiset<Object> values(Molecule molecule) {
        // Lists compare and hash by content, so equal tuples from different atoms count as the
        // same value.
        Multiset<Object> values = HashMultiset.create();
        addValues(molecule, values);
        return values;
    }

    /** Adds the values of the checked property found in the molecule (tuples as lists). */
    abstract void addValues(Molecule molecule, Multiset<Object> values);
}
