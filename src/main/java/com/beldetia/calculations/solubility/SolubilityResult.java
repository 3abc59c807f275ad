package com.beldetia.calculations.solubility;

import beldetia.struc.Molecule;

/**
 * A calculated solubility of a molecule.
 */
public interface SolubilityResult {

    /**
     * @return the solubility as logS (log10 of mol/L)
     */
    double getSolubility();

    /**
     * The same solubility, expressed in the given unit.
     */
    double getSolubility(SolubilityUnit unit);

    Molecule getMolecule();

    /**
     * @return "low" below 0.01 mg/mL, "moderate" up to 0.06 mg/mL, "high" above
     */
    String getSolubilityCategory();
}
