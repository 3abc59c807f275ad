package beldetia.core.calculations;

import beldetia.struc.Molecule;

/**
 * Aromatization of a molecule through the structure model's aromaticity rule.
 */
public class Aromata {

    /**
     * Must be set through setMol before aromatize, or aromatize throws a NullPointerException.
     */
    private Molecule mol;

    public void setMol(Molecule mol) {
        this.mol = mol;
    }

    /**
     * Aromatizes the molecule with the given method. The model has one ring rule, so the flags and
     * limits of the ring perception make no difference.
     */
    public void aromatize(boolean checkAmbiguity, boolean useRingSearch, int minRingSize, int maxRingSize, int method,
            boolean keepQueryBonds) {
        mol.aromatize(method);
    }
}
