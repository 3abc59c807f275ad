/*
 * Bond marking check preset to the reacting-center mask of MolBond.
 */
package beldetia.jchem.base.persister.checks;

import beldetia.struc.MolBond;

class BondReactionPropMarkingChecker extends BondMarkingChecker {
    public BondReactionPropMarkingChecker() {
        super(MolBond.REACTING_CENTER_MASK);
    }
}
