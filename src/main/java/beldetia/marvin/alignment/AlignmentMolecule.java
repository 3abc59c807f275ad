package beldetia.marvin.alignment;

import beldetia.struc.Molecule;

/**
 * A molecule prepared for a conformation calculation. This one is rigid: it has no rotatable bonds.
 */
public class AlignmentMolecule {

    private final Molecule moleculeOrig;

    /**
     * Package-private, so instances are built in this package, as by the factory.
     */
    AlignmentMolecule(Molecule moleculeOrig) {
        this.moleculeOrig = moleculeOrig;
    }

    /**
     * @return the molecule this one was built from; its coordinates are not changed
     */
    public Molecule getMoleculeOrig() {
        return moleculeOrig;
    }

    public boolean isRigid() {
        // FlexibleMolecule overrides this to depend on its dihedrals.
        return true;
    }
}
