/*
 * Counts a tuple of type, atom count, subscript and connectivity for every S-group whose type is
 * in the checked set. S-groups of other types add nothing.
 */
package beldetia.jchem.base.persister.checks;

import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;

import com.google.common.collect.Multiset;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/** Compares the mixture (component, mixture, formulation) and polymer S-groups. */
class MixtureAndPolymerSgroupChecker extends OccurrenceChecker {

    /**
     * The eleven types cover the polymer kinds (SRU, copolymer, monomer, crosslink, graft,
     * modification, any polymer, generic) and the mixture kinds (component, mixture, formulation).
     */
    private static final Set<SgroupType> CHECKED = EnumSet.of(SgroupType.SRU, SgroupType.COPOLYMER,
            SgroupType.MONOMER, SgroupType.CROSSLINK, SgroupType.GRAFT, SgroupType.MODIFICATION,
            SgroupType.ANYPOLYMER, SgroupType.GENERIC, SgroupType.COMPONENT, SgroupType.MIXTURE,
            SgroupType.FORMULATION);

    void addValues(Molecule molecule, Multiset<Object> values) {
        for (Sgroup sgroup : molecule.getSgroupArray()) {
            if (CHECKED.contains(sgroup.getSgroupType())) {
                values.add(Arrays.asList(sgroup.getSgroupType(), sgroup.getAtomCount(), sgroup.getSubscript(),
                        sgroup.getConnectivity()));
            }
        }
    }
}
