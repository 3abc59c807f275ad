package com.beldetia.calculations.solubility;

/**
 * Units of a solubility value.
 */
public enum SolubilityUnit {
    /** log10 of the molar solubility */
    LOGS("logS"),
    /**
     * Molar solubility, 10 to the power logS.
     */
    MOL_PER_L("mol/L"),
    /**
     * Mass concentration; converting to it needs the molecular weight.
     */
    MG_PER_ML("mg/mL");

    private final String label;

    SolubilityUnit(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
