/*
 * Checks the solubility calculator on SMILES: intrinsic logS from structure descriptors, the
 * pH-dependent value built from the ionized share and its cap, pH profiles, and the combined
 * message for bad input.
 */
package com.beldetia.calculations.solubility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolImporter;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.calculations.solubility.fragments.FragmentBasedSolubilityParameters;

import org.junit.jupiter.api.Test;

class SolubilityCalculatorTest {

    private static final String IBUPROFEN = "CC(C)Cc1ccc(cc1)C(C)C(=O)O";

    private final SolubilityCalculator calculator = new SolubilityCalculator();

    private static Molecule mol(String smiles) throws Exception {
        return MolImporter.importMol(smiles);
    }

    /**
     * Both helpers parse a fresh molecule and return only the log solubility of the result.
     */
    private double intrinsic(String smiles) throws Exception {
        return calculator.calculateIntrinsicSolubility(mol(smiles)).getSolubility();
    }

    private double atPh(String smiles, double pH) throws Exception {
        return calculator.calculatePhDependentSolubility(mol(smiles), pH).getSolubility();
    }

    @Test
    void intrinsicSolubilityFromTheStructure() throws Exception {
        // ESOL: 0.16 - 0.63 * 2.02 (XLogP) - 0.0062 * 78.11 + 0.066 * 0 - 0.74 * 1
        assertEquals(-2.34, intrinsic("c1ccccc1"), 0.01);
        // Octane must come out less soluble than butanol.
        assertTrue(intrinsic("CCCCCCCC") < intrinsic("CCCCO"));
        // With every coefficient zero except the intercept, any molecule gets exactly -1.5.
        final SolubilityCalculator constant = new SolubilityCalculator(FragmentBasedSolubilityParameters.readFromJson(
                "{\"intercept\": -1.5, \"logP\": 0, \"molecularWeight\": 0, \"rotatableBonds\": 0,"
                        + " \"aromaticProportion\": 0}"));
        assertEquals(-1.5, constant.calculateIntrinsicSolubility(mol("CCO")).getSolubility(), 1e-12);
    }

    @Test
    void solubilityAtPhAddsTheIonizedShare() throws Exception {
        // carboxylic acid pKa 4.2: alphaH = 1 + 10^(5.2 - 4.2) = 11; a neutral molecule keeps logS0
        assertEquals(intrinsic(IBUPROFEN) + Math.log10(11), atPh(IBUPROFEN, 5.2), 1e-9);
        assertEquals(intrinsic("c1ccccc1"), atPh("c1ccccc1", 12), 1e-12);
    }

    @Test
    void phDependentValueIsCapped() throws Exception {
        // logS0 < -2: at most 0; otherwise at most logS0 + 2
        assertTrue(intrinsic(IBUPROFEN) < -2);
        // At pH 12 the acid's share is log10(1 + 10^7.8), about 7.8, so the result is held at the
        // cap of 0.
        assertEquals(0, atPh(IBUPROFEN, 12), 0);
        assertTrue(intrinsic("CC(=O)O") > -2);
        // Acetic acid at pH 9 would add about 4.8 log units, more than 2, so the result is logS0 +
        // 2.
        assertEquals(intrinsic("CC(=O)O") + 2, atPh("CC(=O)O", 9), 1e-12);
    }

    @Test
    void profileOverAPhRange() throws Exception {
        // Points run from the lower to the upper pH by the step: 0 to 0.3 by 0.1 gives 4; 3 to 6
        // by 0.5 gives 7, and index 4 is pH 3 + 4 * 0.5 = 5.
        final SolubilityResult[] profile = calculator.calculatePhDependentSolubility(mol(IBUPROFEN), 0, 0.3, 0.1);
        assertEquals(4, profile.length);
        final SolubilityResult[] wide = calculator.calculatePhDependentSolubility(mol(IBUPROFEN), 3, 6, 0.5);
        assertEquals(7, wide.length);
        assertEquals(atPh(IBUPROFEN, 5), wide[4].getSolubility(), 1e-9);
    }

    @Test
    void badInputIsRejectedWithAllErrors() throws Exception {
        // The central carbon has five carbon neighbours, a valence error; with the added pseudo
        // atom both errors are reported, one per line, in the order shown.
        final Molecule mol = mol("CC(C)(C)(C)C");
        mol.add(new MolAtom(MolAtom.PSEUDO));
        final IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> calculator.calculateIntrinsicSolubility(mol));
        assertEquals("Pseudo atoms are not allowed.\nThe molecule has a valence error.", e.getMessage());
        // An empty molecule is rejected as well.
        assertThrows(IllegalArgumentException.class, () -> calculator.calculatePhDependentSolubility(new Molecule(), 7));
    }
}
