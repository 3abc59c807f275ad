/*
 * Counts a pair of atomic number and valence property for each atom whose valence property is set.
 */
package beldetia.jchem.base.persister.checks;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.google.common.collect.Multiset;

import java.util.Arrays;

/** Compares the valence properties set on atoms. */
class ValencePropertyChecker extends OccurrenceChecker {

    void addValues(Molecule molecule, Multiset<Object> values) {
        for (MolAtom atom : molecule.atoms()) {
            // Here -1 marks an unset valence property, so such atoms add nothing.
            if (atom.getValenceProp() != -1) {
                values.add(Arrays.asList(atom.getAtno(), atom.getValenceProp()));
            }
        }
    }
}
