package beldetia.marvin.modelling.struc;

import beldetia.struc.Molecule;

/**
 * Geometry helpers for molecules.
 */
public final class MolGeom {

    private MolGeom() {
    }

    /**
     * Sets the coordinates of the atoms.
     * @param m the molecule
     * @param coords the coordinates, [atom][xyz]
     */
    public static void putCoordinates(Molecule m, double[][] coords) {
        // Row i goes to atom i. Atoms beyond coords.length keep their positions, and each row
        // needs at least three values.
        for (int i = 0; i < coords.length; i++) {
            m.getAtom(i).setXYZ(coords[i][0], coords[i][1], coords[i][2]);
        }
    }
}
