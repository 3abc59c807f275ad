package com.beldetia.calculations.solubility;

import beldetia.calculator.CalculatorInputValidator;
import beldetia.marvin.calculations.pKaPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import com.beldetia.calculations.solubility.fragments.FragmentBasedSolubilityCalculator;
import com.beldetia.calculations.solubility.fragments.FragmentBasedSolubilityParameters;
import com.beldetia.calculations.solubility.impl.SolubilityResultImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for calculating solubility of chemical species.
 *
 */
public class SolubilityCalculator {

    private final FragmentBasedSolubilityCalculator calculator;
    /**
     * computeAlphaH reconfigures and runs this one plugin instance on every call, so all
     * calculations on one SolubilityCalculator share its state.
     */
    private final pKaPlugin pkaPlugin;

    public SolubilityCalculator(FragmentBasedSolubilityParameters parameters) {
        calculator = new FragmentBasedSolubilityCalculator(parameters);
        pkaPlugin = new pKaPlugin();
    }

    public SolubilityCalculator() {
        this(new FragmentBasedSolubilityParameters());
    }

    /**
     * Check molecule if the input is valid (there is restriction for R-Groups,
     * Multicenter, SruSGroup, Reaction and Query Molecule)
     *
     * @param data the molecule.
     * @return list of found errors. if the list is empty there is no errors.
     */
    public List<CalculatorInputValidator.CalculatorError> check(Molecule data) {
        List<CalculatorInputValidator.CalculatorError> checkList = new ArrayList<CalculatorInputValidator.CalculatorError>();
        checkList.add(CalculatorInputValidator.CalculatorError.NOINPUT);
        checkList.add(CalculatorInputValidator.CalculatorError.QUERY);
        checkList.add(CalculatorInputValidator.CalculatorError.MULTICENTER);
        checkList.add(CalculatorInputValidator.CalculatorError.SRUSGROUP);
        checkList.add(CalculatorInputValidator.CalculatorError.PSEUDOATOM);
        checkList.add(CalculatorInputValidator.CalculatorError.REACTION);
        checkList.add(CalculatorInputValidator.CalculatorError.RGROUP);
        checkList.add(CalculatorInputValidator.CalculatorError.VALENCE);
        return CalculatorInputValidator.getErrorList(data, checkList);
    }

    /**
     * Calculates the molecule's intrinsic solubility.
     *
     * @param data the molecule.
     * @return the molecule's intrinsic solubility.
     * @throws IllegalArgumentException in case of any problems with input data.
     */
    public SolubilityResult calculateIntrinsicSolubility(Molecule data) throws IllegalArgumentException {
        // Work on a copy so that the ungroupSgroups() call below leaves the caller's molecule
        // unchanged.
        final Molecule mol = data.clone();
        final List<CalculatorInputValidator.CalculatorError> checkResults = check(mol);
        if (!checkResults.isEmpty()) {
            throw new IllegalArgumentException(getErrorMessage(checkResults));
        }

        // Ungrouping happens only after check(), so the validator still sees S-groups such as SRU
        // groups and can reject them.
        mol.ungroupSgroups();
        final double intrSol = calculator.calculateLogS(mol);
        return new SolubilityResultImpl(mol, intrSol);
    }

    /**
     * Calculates the molecule's pH-dependent solubility.
     *
     * @param data the molecule.
     * @param pH   the specified pH.
     * @return the molecule's pH-dependent solubility.
     * @throws IllegalArgumentException in case of any problems with input data.
     */
    public SolubilityResult calculatePhDependentSolubility(final Molecule data, final double pH)
            throws IllegalArgumentException {
        // Wraps the single pH in a one-element array and returns that array's only result.
        return calculatePhDependentSolubility(data, new double[]{pH})[0];
    }

    /**
     * Calculates the molecule's pH-dependent solubility.
     *
     * @param data the molecule.
     * @param pH   a list of pHs.
     * @return the molecule's pH-dependent solubility for each value of pH.
     * @throws IllegalArgumentException in case of any problems with input data.
     */
    public SolubilityResult[] calculatePhDependentSolubility(final Molecule data, final double[] pH)
            throws IllegalArgumentException {
        final SolubilityResult intrSolResult = calculateIntrinsicSolubility(data);
        final double intrinsicSolubility = intrSolResult.getSolubility();
        SolubilityResult[] results = new SolubilityResult[pH.length];
        for (int i = 0; i < pH.length; i++) {
            // This runs the pKa plugin once per pH value. The range overload runs it only once for
            // the whole grid.
            final double alphaH = computeAlphaH(intrSolResult.getMolecule(), pH[i]);

            // logS(pH) = logS0 + log10(alphaH). For example, logS0 = -3 and alphaH = 100 give -1.
            double value = intrinsicSolubility + Math.log10(alphaH);

            // The raise is capped. At or below logS0 = -2 the result never exceeds 0. Otherwise it
            // never exceeds logS0 + 2. For example, logS0 = -1 and alphaH = 1000 give 2, which is
            // capped to 1.
            if (intrinsicSolubility < -2) {
                if (value > 0) {
                    value = 0;
                }
            } else {
                if (value > intrinsicSolubility + 2) {
                    value = intrinsicSolubility + 2;
                }
            }
            results[i] = new SolubilityResultImpl(intrSolResult.getMolecule(), value);
        }
        return results;
    }

    /**
     * Calculates the molecule's pH-dependent solubility.
     *
     * @param data  the molecule.
     * @param lower lower limit of pH.
     * @param upper upper limit of pH.
     * @param step  step size.
     * @return the molecule's pH-dependent solubility for each value of pH.
     * @throws IllegalArgumentException in case of any problems with input data.
     */
    public SolubilityResult[] calculatePhDependentSolubility(final Molecule data, final double lower, final double upper, final double step)
            throws IllegalArgumentException {
        final SolubilityResult intrSolResult = calculateIntrinsicSolubility(data);
        final double intrinsicSolubility = intrSolResult.getSolubility();
        // The plugin builds the pH grid, so the result length comes from its getpHs(), not from
        // lower, upper and step directly.
        final double[] alphaHs = computeAlphaH(intrSolResult.getMolecule(), lower, upper, step);
        final SolubilityResult[] results = new SolubilityResult[alphaHs.length];
        for (int i = 0; i < alphaHs.length; i++) {
            double value = intrinsicSolubility + Math.log10(alphaHs[i]);

            if (intrinsicSolubility < -2) {
                if (value > 0) {
                    value = 0;
                }
            } else {
                if (value > intrinsicSolubility + 2) {
                    value = intrinsicSolubility + 2;
                }
            }
            results[i] = new SolubilityResultImpl(intrSolResult.getMolecule(), value);
        }
        return results;
    }

    private double computeAlphaH(Molecule mol, double pH) {
        double neutralSum, chargedSum;
        try {
            pkaPlugin.setMolecule(mol);
            // The same pKa limits are set in both computeAlphaH overloads, so single-pH and range
            // results stay consistent.
            pkaPlugin.setAcidicpKaUpperLimit(14.0);
            pkaPlugin.setBasicpKaLowerLimit(0.0);
            pkaPlugin.setpH(pH);
            pkaPlugin.run();
            neutralSum = 0;
            chargedSum = 0;
            for (int i = 0; i < pkaPlugin.getMsCount(); i++) {
                // Microspecies are split only by formal charge: zero counts as neutral and
                // anything else as charged.
                if (pkaPlugin.getMsMolecule(i).getFormalCharge() == 0) {
                    neutralSum += pkaPlugin.getSingleMsDistribution(i);
                } else {
                    chargedSum += pkaPlugin.getSingleMsDistribution(i);
                }
            }
        } catch (PluginException e) {
            // PluginException is rethrown as IllegalArgumentException, the only exception the
            // public methods declare.
            throw new IllegalArgumentException(e);
        }
        // Example: neutral 20 and charged 80 give 1 + 4 = 5, and log10(5) ≈ 0.70. If neutralSum is
        // 0, the result is Infinity, which the caller then caps. If both sums are 0, the result is
        // NaN, which passes the caps unchanged.
        return 1 + (chargedSum / neutralSum);
    }

    /**
     * @return alpha_H for each pH of the range
     */
    private double[] computeAlphaH(Molecule mol, double lower, double upper, double step) {
        try {
            pkaPlugin.setMolecule(mol);
            pkaPlugin.setAcidicpKaUpperLimit(14.0);
            pkaPlugin.setBasicpKaLowerLimit(0.0);
            pkaPlugin.setpHLower(lower);
            pkaPlugin.setpHUpper(upper);
            pkaPlugin.setpHStep(step);
            pkaPlugin.run();

            // Each microspecies distribution array is indexed by the same position as getpHs().
            final double[] alphaHs = new double[pkaPlugin.getpHs().length];
            for (int pHIndex = 0; pHIndex < alphaHs.length; pHIndex++) {
                double neutralSum = 0.0;
                double chargedSum = 0.0;
                for (int msIndex = 0; msIndex < pkaPlugin.getMsCount(); msIndex++) {
                    if (pkaPlugin.getMsMolecule(msIndex).getFormalCharge() == 0) {
                        neutralSum += pkaPlugin.getMsDistribution(msIndex)[pHIndex];
                    } else {
                        chargedSum += pkaPlugin.getMsDistribution(msIndex)[pHIndex];
                    }
                }
                alphaHs[pHIndex] = 1.0 + (chargedSum / neutralSum);
            }
            return alphaHs;
        } catch (PluginException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private String getErrorMessage(List<CalculatorInputValidator.CalculatorError> checkResults) {
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < checkResults.size(); i++) {
            builder.append(checkResults.get(i).getMessage()).append('\n');
        }
        // trim() removes the newline left after the last message.
        return builder.toString().trim();
    }

}
