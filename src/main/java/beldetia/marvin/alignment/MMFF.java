package beldetia.marvin.alignment;

import beldetia.formats.CdkConverter;
import beldetia.marvin.modelling.linalg.GradientOptimization;
import beldetia.marvin.modelling.mm.mmff94.MMFF94Exception;
import beldetia.marvin.modelling.mm.mmff94.MMFF94ForceField;
import beldetia.marvin.modelling.mm.mmff94.MMFF94Parameters;
import beldetia.struc.Molecule;

/**
 * The MMFF94 force field for one molecule at a time (see {@link MMFF94ForceField}).
 */
public class MMFF {

    private MMFF94ForceField forceField;
    private double[] coords;

    /**
     * @throws MMFF94Exception if the parameter tables cannot be read
     */
    public MMFF() throws MMFF94Exception {
        // Loads the parameter tables up front, so a failure to read them shows here rather than in
        // init.
        MMFF94Parameters.getInstance();
    }

    /**
     * Types the atoms and sets up the energy terms of a molecule.
     * @param m a molecule with explicit hydrogens and 3D coordinates
     * @throws MMFF94Exception if an atom has no MMFF94 type
     */
    public void init(Molecule m) throws MMFF94Exception {
        // Each init replaces the earlier molecule; the force field and coords refer to the last
        // one.
        forceField = new MMFF94ForceField(CdkConverter.toCdk(m));
        // The flat layout {x0, y0, z0, x1, ...} is the one the optimizer and the energy take.
        coords = new double[3 * m.getAtomCount()];
        for (int i = 0; i < m.getAtomCount(); i++) {
            coords[3 * i] = m.getAtom(i).getX();
            coords[3 * i + 1] = m.getAtom(i).getY();
            coords[3 * i + 2] = m.getAtom(i).getZ();
        }
    }

    /**
     * Minimizes the full energy (with the bond and angle terms) from the coordinates given to {@link #init}.
     * @return the minimized coordinates, [atom][xyz]
     * @throws MMFF94Exception if the energy is not finite
     */
    public double[][] optimize() throws MMFF94Exception {
        GradientOptimization opt = new GradientOptimization(new GradientOptimization.Function() {
            @Override
            public double[] getPoint() {
                return coords.clone();
            }

            @Override
            public double evaluate(double[] x, double[] gradient) {
                // coords keeps the last evaluated point; optimize reads its result from there
                // after run.
                System.arraycopy(x, 0, coords, 0, x.length);
                // true includes the bond and angle terms.
                return forceField.energy(x, gradient, true);
            }
        });
        // Each coordinate moves at most 0.2 per step, and the run stops once the gradient RMS is
        // below 0.01.
        opt.setMaxStepComponent(0.2);
        opt.setGradientRMSLimit(0.01);
        try {
            opt.run();
        } catch (GradientOptimization.GradientOptimizationException e) {
            throw new MMFF94Exception("Minimization failed", e);
        }
        // Regroups the flat array as [atom][xyz], three values per atom.
        double[][] ret = new double[coords.length / 3][];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = new double[] {coords[3 * i], coords[3 * i + 1], coords[3 * i + 2]};
        }
        return ret;
    }

    MMFF94ForceField getForceField() {
        return forceField;
    }
}
