package beldetia.jchem.base.persister.checks;

import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.google.common.collect.Multiset;

import java.util.Arrays;

/** Compares the R-group definitions of R-group queries: the R-group ids with their member counts. */
class RlogicChecker extends OccurrenceChecker {

    void addValues(Molecule molecule, Multiset<Object> values) {
        // Molecules that are not R-group queries add nothing, so two of them always agree here.
        if (molecule instanceof RgMolecule) {
            RgMolecule rgMolecule = (RgMolecule) molecule;
            for (int i = 0; i < rgMolecule.getRgroupCount(); i++) {
                values.add(Arrays.asList(rgMolecule.getRgroupId(i), rgMolecule.getRgroupMemberCount(i)));
            }
        }
    }
}
