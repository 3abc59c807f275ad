/*
 * Counts the pair of query string and topology bits for each bond that has either one. Bonds with
 * neither are ignored.
 */
package beldetia.jchem.base.persister.checks;

import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.google.common.collect.Multiset;

import java.util.Arrays;

/** Compares the bond query properties: query strings and ring/chain topology marks. */
class BondQueryPropertyChecker extends OccurrenceChecker {

    void addValues(Molecule molecule, Multiset<Object> values) {
        for (MolBond bond : molecule.getBondArray()) {
            // Only the bits under TOPOLOGY_MASK count; other flag bits leave the tuple unchanged.
            int topology = bond.getFlags() & MolBond.TOPOLOGY_MASK;
            if (bond.getQuerystr() != null || topology != 0) {
                values.add(Arrays.asList(bond.getQuerystr(), topology));
            }
        }
    }
}
