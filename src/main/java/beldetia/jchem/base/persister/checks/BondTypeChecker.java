/*
 * Counts one tuple per bond: the atomic numbers of its two atoms and its bond type.
 */
package beldetia.jchem.base.persister.checks;

import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.google.common.collect.Multiset;

import java.util.Arrays;

/** Compares the bond types, each with the elements it joins. */
class BondTypeChecker extends OccurrenceChecker {

    void addValues(Molecule molecule, Multiset<Object> values) {
        for (MolBond bond : molecule.getBondArray()) {
            int atno1 = bond.getAtom1().getAtno();
            int atno2 = bond.getAtom2().getAtno();
            // Putting the smaller atomic number first makes the tuple independent of bond
            // direction, so a C–O bond stored as O–C gives the same [6, 8, type].
            values.add(Arrays.asList(Math.min(atno1, atno2), Math.max(atno1, atno2), bond.getType()));
        }
    }
}
