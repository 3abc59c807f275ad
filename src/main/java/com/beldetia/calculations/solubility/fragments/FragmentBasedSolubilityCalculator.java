package com.beldetia.calculations.solubility.fragments;

import beldetia.formats.CdkConverter;
import beldetia.struc.Molecule;

import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.qsar.result.DoubleResult;
import org.openscience.cdk.qsar.result.IntegerResult;
import org.openscience.cdk.qsar.descriptors.molecular.RotatableBondsCountDescriptor;
import org.openscience.cdk.qsar.descriptors.molecular.XLogPDescriptor;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

/**
 * Intrinsic aqueous solubility from the structure: logS = a + b logP + c MW + d RB + e AP, where logP is the
 * atom-contribution octanol/water partition coefficient (CDK's XLogP), MW the molecular weight, RB the number of
 * rotatable bonds and AP the proportion of heavy atoms that are aromatic; the coefficients come from
 * {@link FragmentBasedSolubilityParameters}.
 */
public class FragmentBasedSolubilityCalculator {

    private final FragmentBasedSolubilityParameters parameters;

    public FragmentBasedSolubilityCalculator(FragmentBasedSolubilityParameters parameters) {
        this.parameters = parameters;
    }

    /**
     * @param mol the molecule
     * @return the intrinsic solubility as log10 of mol/L
     * @throws IllegalArgumentException if the structure cannot be typed
     */
    public double calculateLogS(Molecule mol) {
        final IAtomContainer container = CdkConverter.toCdk(mol);
        try {
            // Atom typing and aromaticity must come first: XLogP and the aromatic count read the
            // atom types and aromatic flags. "percieve" is CDK's own spelling.
            AtomContainerManipulator.percieveAtomTypesAndConfigureAtoms(container);
            Aromaticity.cdkLegacy().apply(container);
        } catch (CDKException e) {
            throw new IllegalArgumentException("Cannot type the structure: " + e.getMessage(), e);
        }
        final double logP = ((DoubleResult) new XLogPDescriptor().calculate(container).getValue()).doubleValue();
        final int rotatableBonds = ((IntegerResult) new RotatableBondsCountDescriptor().calculate(container)
                .getValue()).intValue();
        // Molecular weight from average atomic masses (the MolWeight flag).
        final double weight = AtomContainerManipulator.getMass(container, AtomContainerManipulator.MolWeight);
        int heavyAtoms = 0;
        int aromaticAtoms = 0;
        for (IAtom atom : container.atoms()) {
            // Atomic number above 1 leaves explicit hydrogens out of both counts.
            if (atom.getAtomicNumber() > 1) {
                heavyAtoms++;
                if (atom.isAromatic()) {
                    aromaticAtoms++;
                }
            }
        }
        // No heavy atoms gives 0 instead of dividing by zero. Toluene gives 6 aromatic of 7 heavy
        // atoms, about 0.857.
        final double aromaticProportion = heavyAtoms == 0 ? 0 : (double) aromaticAtoms / heavyAtoms;
        // The molecular weight coefficient applies per unit of the weight computed above.
        return parameters.getIntercept() + parameters.getLogP() * logP
                + parameters.getMolecularWeight() * weight + parameters.getRotatableBonds() * rotatableBonds
                + parameters.getAromaticProportion() * aromaticProportion;
    }
}
