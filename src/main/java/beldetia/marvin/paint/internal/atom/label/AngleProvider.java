/*
 * Base for label angle providers. Given an atom and an angular threshold in radians, it tests
 * whether a candidate direction lies too close to the direction of any of the atom's ligands.
 * Subclasses supply the default angle.
 */
package beldetia.marvin.paint.internal.atom.label;

import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;

public abstract class AngleProvider {
    private AtomWrapper atomWrapper;
    private final double treshold;

    protected AngleProvider(AtomWrapper atomWrapper, double treshold) {
        this.atomWrapper = atomWrapper;
        this.treshold = treshold;
    }

    /**
     * Both angles are folded into [0, 2π], so a difference close to 2π also counts as near, across
     * the wrap. Example with threshold 0.26: subject 0.1 and ligand 6.2 differ by 6.1, which
     * exceeds 2π - 0.26 ≈ 6.02, so they conflict.
     */
    protected boolean hasConflictingLigand(double subjectAngle) {
        double normalizedSubjectAngle = Angles.normalizeAngle(subjectAngle);
        DPoint3 thisAtomLocation = atomWrapper.getLocation();

        for (MolAtom ligandAtom : atomWrapper.getLigands()) {
            double normalizedLigandAtomAngle = getNormalizedLigandAtomAngle(thisAtomLocation, ligandAtom);
            double absoluteDifferenceBetweenAngles = Math.abs(normalizedSubjectAngle - normalizedLigandAtomAngle);

            if (checkAngleDifference(absoluteDifferenceBetweenAngles)) {
                return true;
            }
        }
        return false;
    }

    private boolean checkAngleDifference(double absuluteDifferenceBetweenAngles) {
        return isLessThanTresholdAngle(absuluteDifferenceBetweenAngles) || isGreaterThanSubtractionOf360AndTreshold(absuluteDifferenceBetweenAngles);
    }

    private boolean isGreaterThanSubtractionOf360AndTreshold(double absuluteDifferenceBetweenAngles) {
        return absuluteDifferenceBetweenAngles > Angles.ANGLE_360.asRadian() - treshold;
    }

    private boolean isLessThanTresholdAngle(double absuluteDifferenceBetweenAngles) {
        return absuluteDifferenceBetweenAngles < treshold;
    }

    private double getNormalizedLigandAtomAngle(DPoint3 thisAtomLocation, MolAtom ligandAtom) {
        double ligandAtomAngle = getLigandAtomAngle(thisAtomLocation, ligandAtom);
        return Angles.normalizeAngle(ligandAtomAngle);
    }

    /**
     * Gives the direction from this atom to the ligand, from atan2 on the difference vector, in
     * the range (-π, π].
     */
    private double getLigandAtomAngle(DPoint3 thisAtomLocation, MolAtom ligandAtom) {
        DPoint3 atomLocation = ligandAtom.getLocation();
        atomLocation.subtract(thisAtomLocation);
        return Math.atan2(atomLocation.y, atomLocation.x);
    }

    public abstract double calculateDefault();
}
