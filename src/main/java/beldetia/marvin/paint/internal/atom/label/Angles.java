/*
 * Named angles held as radian constants, plus a helper that folds any angle into the range [0,
 * 2π].
 */
package beldetia.marvin.paint.internal.atom.label;

public enum Angles {
    ANGLE_0(0),
    ANGLE_15( 0.2617993877991494 ),
    ANGLE_30( 0.5235987755982988 ),
    ANGLE_45( 0.7853981633974483 ),
    ANGLE_60( 1.0471975511965976 ),
    ANGLE_75( 1.308996938995747 ),
    ANGLE_90( 1.5707963267948966 ),
    ANGLE_105( 1.832595714594046 ),
    ANGLE_120( 2.0943951023931953 ),
    ANGLE_135( 2.356194490192345 ),
    ANGLE_150( 2.617993877991494 ),
    ANGLE_165( 2.8797932657906435 ),
    ANGLE_180( 3.141592653589793 ),

    ANGLE_270(4.71238898038469),
    ANGLE_360( 6.283185307179586 );

    private final double value;

    Angles(double value) {
        this.value = value;
    }

    public double asRadian() {
        return this.value;
    }

    public double asOppositeRadian() {
        return -this.value;
    }

    /**
     * Adds or subtracts 2π recursively, one turn per call, and keeps exactly 2π instead of mapping
     * it to 0. Example: -π/2 becomes 3π/2, and 7.0 becomes about 0.717.
     */
    public static double normalizeAngle(double subjectAngleAsRadian) {
        if (subjectAngleAsRadian >= ANGLE_0.asRadian()) {
            if (subjectAngleAsRadian > ANGLE_360.asRadian()) {
                return normalizeAngle(subjectAngleAsRadian - ANGLE_360.asRadian());
            }
            return subjectAngleAsRadian;
        }
        else {
            return normalizeAngle(subjectAngleAsRadian + ANGLE_360.asRadian());
        }
    }

}
