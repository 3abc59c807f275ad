package beldetia.struc.graphics;

import beldetia.struc.DPoint3;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;

/**
 * Point bound to atoms: the weighted mean of their locations, so it follows the atoms when they move.
 */
public class MAtomSetPoint extends MPoint {

    private static final long serialVersionUID = 1L;

    private final MolAtom[] atoms;
    private double[] weights;

    public MAtomSetPoint(MolAtom[] atoms) {
        // Stored coordinates stay 0; getLocation computes the point from the atoms.
        super(0, 0);
        this.atoms = atoms;
    }

    public MolAtom[] getAtoms() {
        return atoms;
    }

    /** Weights of the atoms in the mean; null for equal weights. */
    public void setWeights(double[] weights) {
        this.weights = weights;
    }

    @Override
    public DPoint3 getLocation() {
        DPoint3 sum = new DPoint3();
        double total = 0;
        for (int i = 0; i < atoms.length; i++) {
            // Weights must match the atoms in length; no atoms or a zero weight sum give NaN or
            // infinite coordinates.
            double w = weights == null ? 1 : weights[i];
            DPoint3 p = atoms[i].getLocation();
            p.scale(w);
            sum.add(p);
            total += w;
        }
        sum.scale(1 / total);
        return sum;
    }

    @Override
    public MPoint clone() {
        MAtomSetPoint p = new MAtomSetPoint(atoms);
        // The copy shares the atom and weight arrays with this point.
        p.weights = weights;
        return p;
    }
}
