/*
 * Counts a pair of atomic number and radical value for each atom that has a radical. Atoms with
 * NO_RADICAL are skipped, so two radical-free molecules agree.
 */
package beldetia.jchem.base.persister.checks;

import beldetia.struc.AtomProperty;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.google.common.collect.Multiset;

import java.util.Arrays;

/** Compares the radicals of the atoms. */
class RadicalChecker extends OccurrenceChecker {

    void addValues(Molecule molecule, Multiset<Object> values) {
        for (MolAtom atom : molecule.atoms()) {
            if (atom.getRadicalValue() != AtomProperty.Radical.NO_RADICAL) {
                values.add(Arrays.asList(atom.getAtno(), atom.getRadicalValue()));
            }
        }
    }
}
