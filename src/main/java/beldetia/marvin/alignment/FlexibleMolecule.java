package beldetia.marvin.alignment;

import beldetia.marvin.modelling.mm.mmff94.MMFF94ForceField;
import beldetia.marvin.modelling.struc.MolGeom;
import beldetia.struc.Molecule;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A molecule in torsion space: its bond lengths and angles are fixed, its rotatable bonds ({@link Dihedral}s)
 * turn parts of it. The coordinates are held here; the original molecule is not changed.
 */
public class FlexibleMolecule extends AlignmentMolecule {

    private final double[][] coords;
    private final List<Dihedral> dihedrals;
    private final MMFF94ForceField forceField;

    FlexibleMolecule(Molecule moleculeOrig, double[][] coords, List<Dihedral> dihedrals,
            MMFF94ForceField forceField) {
        super(moleculeOrig);
        // coords is shared with the Dihedrals, which turn it in place; it is not copied here.
        this.coords = coords;
        this.dihedrals = dihedrals;
        this.forceField = forceField;
    }

    @Override
    public boolean isRigid() {
        // The factory builds this class only with dihedrals, so for those this returns false.
        return dihedrals.isEmpty();
    }

    public void setOneSideRotationForAllDihedrals(boolean oneSide) {
        for (Dihedral d : dihedrals) {
            d.setOneSideRotation(oneSide);
        }
    }

    public Collection<Dihedral> getDihedrals() {
        // A read-only list; its Dihedrals can still be enabled, disabled or turned.
        return Collections.unmodifiableList(dihedrals);
    }

    /**
     * @return a copy of the original molecule with the current coordinates
     */
    public Molecule getAlignedMolecule() {
        Molecule m = getMoleculeOrig().cloneMolecule();
        // The clone takes the current turned coordinates, while the original keeps its own.
        MolGeom.putCoordinates(m, coords);
        return m;
    }

    /**
     * @return the current coordinates as {x0, y0, z0, x1, ...}
     */
    double[] getFlatCoordinates() {
        // This is the flat layout the force field takes: atom i at 3i, 3i+1 and 3i+2.
        double[] x = new double[3 * coords.length];
        for (int i = 0; i < coords.length; i++) {
            System.arraycopy(coords[i], 0, x, 3 * i, 3);
        }
        return x;
    }

    MMFF94ForceField getForceField() {
        return forceField;
    }
}
