/*
 * Bond marking check preset to the STEREO_CARE flag of MolBond.
 */
package beldetia.jchem.base.persister.checks;

import beldetia.struc.MolBond;

class BondStereoMarkingChecker extends BondMarkingChecker {
    public BondStereoMarkingChecker() {
        super(MolBond.STEREO_CARE);
    }
}
