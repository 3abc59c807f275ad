package beldetia.marvin.alignment.atrop;

import com.google.common.annotations.Beta;

/**
 * A calculated dihedral scan step. Scanned angle value, and the corresponding
 * energy that was obtained after (constrained) geometry optimization of the
 * molecule.
 * 
 */
@Beta
public class DihedralScanStep {

    private final double angle;
    private final double energy;

    /**
     * Rejecting NaN and infinities keeps the min and max in DihedralScanResult meaningful, since a
     * NaN would pass through Math.min and Math.max.
     */
    public DihedralScanStep(double angle, double energy) {
        if (Double.isInfinite(angle) || Double.isNaN(angle)) {
            throw new IllegalArgumentException("Invalid dihedral angle " + angle);
        }
        if (Double.isInfinite(energy) || Double.isNaN(energy)) {
            throw new IllegalArgumentException("Invalid energy " + energy);
        }
        this.angle = angle;
        this.energy = energy;
    }

    public double getAngle() {
        return angle;
    }

    public double getEnergy() {
        return energy;
    }

    @Override
    public String toString() {
        return "angle: " + angle + " energy: " + energy;
    }

}
