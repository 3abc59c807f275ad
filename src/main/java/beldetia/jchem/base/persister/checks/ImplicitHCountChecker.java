/*
 * Counts one pair of atomic number and implicit hydrogen count per atom, so only the multiset of
 * these pairs has to match.
 */
package beldetia.jchem.base.persister.checks;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.google.common.collect.Multiset;

import java.util.Arrays;

/** Compares the implicit hydrogen counts of the atoms. */
class ImplicitHCountChecker extends OccurrenceChecker {

    void addValues(Molecule molecule, Multiset<Object> values) {
        for (MolAtom atom : molecule.atoms()) {
            values.add(Arrays.asList(atom.getAtno(), atom.getImplicitHcount()));
        }
    }
}
