package beldetia.jchem.base.persister.checks;

import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.DataSgroup;

import com.google.common.collect.Multiset;

import java.util.Arrays;

/** Compares the data S-groups: field name, data, units and how many atoms each is attached to. */
class DataSgroupChecker extends OccurrenceChecker {

    void addValues(Molecule molecule, Multiset<Object> values) {
        for (Sgroup sgroup : molecule.getSgroupArray()) {
            // Other S-group types are skipped here.
            if (sgroup instanceof DataSgroup) {
                DataSgroup data = (DataSgroup) sgroup;
                // Only the count of attached atoms goes in, not which atoms, so the atom numbering
                // does not count.
                values.add(Arrays.asList(data.getFieldName(), data.getData(), data.getUnits(),
                        data.getAtomCount()));
            }
        }
    }
}
