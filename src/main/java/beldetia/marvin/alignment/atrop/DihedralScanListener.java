package beldetia.marvin.alignment.atrop;

import beldetia.struc.Molecule;

import com.google.common.annotations.Beta;

/**
 * Applications can implement this to be informed about the dihedral scan
 * progress.
 * 
 */
@Beta
public interface DihedralScanListener {

    /**
     * Called before the calculation is started.
     * 
     * @param input
     *            original input structure
     * @param structureThatWillBeUsed
     *            actual structure that will be used for the calculations.
     */
    void newCalculation(Molecule input, Molecule structureThatWillBeUsed);

    void newBond(BondInfo bond);

    void bondSkipped(BondInfo bond, String bondSkipCause);

    /**
     * Each step passes both the structure before and after optimization; step holds the scanned
     * angle and resulting energy.
     */
    void dihedralScanStep(BondInfo bond, DihedralScanStep step, Molecule beforeOptimization, Molecule afterOptimization);

    /**
     * Ends one bond's step sequence, so implementations may keep per-bond state until this call.
     */
    void scanFinished(BondInfo bond);

}
