/*
 * Holds three independent matching settings, for charge, isotope and radical, that the screening
 * step reads through the getters. Each starts as EXACT, and each setter stores whatever it is
 * given without any check.
 */
package beldetia.sss.screen.options;

import beldetia.sss.search.options.AtomPropertyMatchingOption;

/**
 * Options of the screening step: which atom properties of the query take part in it.
 */
public class ScreenOptions {

    /**
     * A fresh instance compares all three properties exactly until a setter changes them.
     */
    private AtomPropertyMatchingOption chargeMatchingOption = AtomPropertyMatchingOption.EXACT;
    private AtomPropertyMatchingOption isotopeMatchingOption = AtomPropertyMatchingOption.EXACT;
    private AtomPropertyMatchingOption radicalMatchingOption = AtomPropertyMatchingOption.EXACT;

    public AtomPropertyMatchingOption getChargeMatchingOption() {
        return chargeMatchingOption;
    }

    public void setChargeMatchingOption(AtomPropertyMatchingOption option) {
        chargeMatchingOption = option;
    }

    public AtomPropertyMatchingOption getIsotopeMatchingOption() {
        return isotopeMatchingOption;
    }

    public void setIsotopeMatchingOption(AtomPropertyMatchingOption option) {
        isotopeMatchingOption = option;
    }

    public AtomPropertyMatchingOption getRadicalMatchingOption() {
        return radicalMatchingOption;
    }

    public void setRadicalMatchingOption(AtomPropertyMatchingOption option) {
        radicalMatchingOption = option;
    }
}
