/*
 * Sorts an angle in radians into one of four quadrants after folding it into [0, 2π].
 */
package beldetia.marvin.paint.internal.atom.label;

class QuadrantCalculator {
    private final double ANGLE_90 = Angles.ANGLE_90.asRadian();
    private final double ANGLE_180 = Angles.ANGLE_180.asRadian();
    private final double ANGLE_270 = Angles.ANGLE_270.asRadian();
    private final double ANGLE_360 = Angles.ANGLE_360.asRadian();


    public Quadrants getQuadrantByAngle(final double angleInRadian) {
        double normalizedAngle = Angles.normalizeAngle(angleInRadian);
        return getQuadrantByPositiveAngle(normalizedAngle);
    }

    /**
     * Each upper bound is inclusive: 0 and π/2 map to I, π maps to II, 3π/2 maps to III and 2π
     * maps to IV.
     */
    private Quadrants getQuadrantByPositiveAngle(final double angle) {
        if (angle <= ANGLE_90 ) {
            return Quadrants.I;
        }
        if (angle > ANGLE_90 && angle <= ANGLE_180) {
            return Quadrants.II;
        }
        if (angle > ANGLE_180 && angle <= ANGLE_270) {
            return Quadrants.III;
        }
        if (angle > ANGLE_270 && angle <= ANGLE_360) {
            return Quadrants.IV;
        }
        return Quadrants.IV;
    }
}
