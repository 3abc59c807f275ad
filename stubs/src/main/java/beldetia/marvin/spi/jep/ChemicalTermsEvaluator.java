package beldetia.marvin.spi.jep;

import org.openscience.cdk.interfaces.IMolecularFormula;
import org.openscience.cdk.tools.manipulator.MolecularFormulaManipulator;

import beldetia.formats.CdkConverter;
import beldetia.struc.Molecule;

/**
 * STAND-IN for the Chemical Terms evaluator service (the expression language engine of the analysis boxes), which
 * this library does not hold. {@link Basic}, registered under META-INF/services, evaluates only the terms the
 * analysis box defaults name: <code>formula()</code> (Hill order) and <code>mass()</code> (average molecular mass),
 * both from CDK.
 */
public interface ChemicalTermsEvaluator {

    /**
     * @return the value of the expression on the molecule
     * @throws IllegalArgumentException if the expression cannot be evaluated
     */
    Object evaluate(String expression, Molecule molecule);

    /** The stand-in evaluator. */
    class Basic implements ChemicalTermsEvaluator {

        @Override
        public Object evaluate(String expression, Molecule molecule) {
            IMolecularFormula formula = MolecularFormulaManipulator.getMolecularFormula(CdkConverter.toCdk(molecule));
            switch (expression.replace(" ", "")) {
                case "formula()":
                    return MolecularFormulaManipulator.getString(formula);
                case "mass()":
                    return MolecularFormulaManipulator.getMass(formula, MolecularFormulaManipulator.MolWeight);
                default:
                    throw new IllegalArgumentException("Cannot evaluate " + expression);
            }
        }
    }
}
