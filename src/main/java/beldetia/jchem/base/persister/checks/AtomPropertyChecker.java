/*
 * Counts one tuple per atom of atomic number, charge, mass number, alias and a map of its stored
 * properties. Two molecules agree when the same tuples occur equally often.
 */
package beldetia.jchem.base.persister.checks;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.google.common.collect.Multiset;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Compares the atoms' charges, mass numbers, aliases and stored properties. */
class AtomPropertyChecker extends OccurrenceChecker {

    void addValues(Molecule molecule, Multiset<Object> values) {
        for (MolAtom atom : molecule.atoms()) {
            // Copying the entries into a HashMap makes equality depend only on keys and values,
            // not on the property set's type or order.
            Map<String, Object> properties = new HashMap<>();
            for (Map.Entry<String, Object> property : atom.propertySet()) {
                properties.put(property.getKey(), property.getValue());
            }
            values.add(Arrays.asList(atom.getAtno(), atom.getCharge(), atom.getMassno(), atom.getAliasstr(),
                    properties));
        }
    }
}
