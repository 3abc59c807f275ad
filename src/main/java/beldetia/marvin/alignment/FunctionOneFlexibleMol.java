package beldetia.marvin.alignment;

import beldetia.marvin.modelling.linalg.GradientOptimization;

import java.util.ArrayList;
import java.util.List;

/**
 * The MMFF94 energy of one flexible molecule (torsion, van der Waals and electrostatics; bond lengths and angles
 * do not change) as a function of the angles of its enabled dihedrals. The variables are the rotations from the
 * geometry at the last {@link #reset()}; evaluating a point turns the molecule to it.
 */
public class FunctionOneFlexibleMol implements GradientOptimization.Function {

    private final FlexibleMolecule fm;
    private List<Dihedral> variables;
    private double[] point;
    private double value;
    private Visualizer vis;

    public FunctionOneFlexibleMol(FlexibleMolecule fm) {
        this.fm = fm;
        // Dihedrals enabled or disabled later only count after another reset.
        reset();
    }

    void setVis(Visualizer vis) {
        this.vis = vis;
    }

    /**
     * Takes the enabled dihedrals as the variables, with the current geometry as the origin.
     */
    public void reset() {
        variables = new ArrayList<>();
        for (Dihedral d : fm.getDihedrals()) {
            if (d.isEnabled()) {
                variables.add(d);
            }
        }
        point = new double[variables.size()];
        // The value is NaN until the first evaluate.
        value = Double.NaN;
    }

    @Override
    public double[] getPoint() {
        return point.clone();
    }

    @Override
    public double evaluate(double[] x, double[] gradient) {
        for (int k = 0; k < x.length; k++) {
            // The coordinates already hold the last point, so only the change from it is applied.
            variables.get(k).rotateBy(x[k] - point[k]);
        }
        // Copied, so the caller may reuse its array.
        point = x.clone();
        double[] cartesian = new double[3 * fm.getForceField().getAtomCount()];
        // false leaves out the bond and angle terms, which do not change in torsion space.
        value = fm.getForceField().energy(fm.getFlatCoordinates(), cartesian, false);
        for (int k = 0; k < x.length; k++) {
            // By the chain rule, the Cartesian gradient is projected onto each rotation.
            gradient[k] = variables.get(k).derivative(cartesian);
        }
        return value;
    }

    /**
     * @return the energy at the last evaluated point, in kcal/mol
     */
    public double getFunctionValue() {
        return value;
    }
}
