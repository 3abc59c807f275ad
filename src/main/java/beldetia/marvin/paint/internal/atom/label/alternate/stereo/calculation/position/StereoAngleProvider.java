package beldetia.marvin.paint.internal.atom.label.alternate.stereo.calculation.position;

import beldetia.marvin.paint.internal.atom.label.AngleProvider;
import beldetia.marvin.paint.internal.atom.label.Angles;
import beldetia.marvin.paint.internal.atom.label.AtomWrapper;
import beldetia.struc.MolAtom;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Calculates angles for the stereo painter.
 */
public class StereoAngleProvider extends AngleProvider {

    /**
     * Value of the treshold angle.
     */
    final private static double TRESHOLD_ANGLE = Angles.ANGLE_45.asRadian();

    /**
     * Constructor with atom parameter.
     *
     * @param   atom
     */
    public StereoAngleProvider(final MolAtom atom) {
        super(new AtomWrapper(atom), TRESHOLD_ANGLE);
    }

    /**
     * Constructor with atom wrapper parameter.
     *
     * @param   atomWrapper
     */
    StereoAngleProvider(final AtomWrapper atomWrapper) {
        super(atomWrapper, TRESHOLD_ANGLE);
    }

    /**
     * Calculates default value of the angle.
     *
     */
    @Override
    public double calculateDefault() {

        // Candidates in priority order: 30°, its opposite, 45°, its opposite, and so on up to
        // 165°.
        List<Double> angles = getOscillatedAnglesForStereo();

        double defaultValue = Angles.ANGLE_0.asRadian();

        // 0 radians wins whenever no ligand conflicts with it; the candidate list is only a
        // fallback.
        if (canReturnDefaultValue(defaultValue)) {
            return defaultValue;
        }
        // The first conflict-free candidate is taken. If every candidate conflicts, 0 is returned
        // anyway.
        for (final Double angle : angles) {
            if (!hasConflictingLigand(angle)) {
                return angle;
            }
        }

        return defaultValue;
    }

    /**
     * Determines possibility of return the default angle.
     *
     * @param   defaultValue
     *          Default angle
     * @return  Indicates the default angle can be returned or not.
     */
    private boolean canReturnDefaultValue(final double defaultValue) {
        return !hasConflictingLigand(defaultValue);
    }

    /**
     * Get oscillated angles for stereo.
     *
     * @return  List of angles - each candidate angle followed by its normalized opposite
     *
     */
    private List<Double> getOscillatedAnglesForStereo() {
        final ImmutableList.Builder<Double> angles = ImmutableList.builder();
        // Array order sets priority: smaller angles are tried before larger ones.
        final Angles[] values = new Angles[]{
            Angles.ANGLE_30,
            Angles.ANGLE_45,
            Angles.ANGLE_75,
            Angles.ANGLE_90,
            Angles.ANGLE_105,
            Angles.ANGLE_120,
            Angles.ANGLE_135,            
            Angles.ANGLE_150,
            Angles.ANGLE_165
        };
        for (int i = 0; i < values.length; i++) {            
            angles.add(values[i].asRadian());
            // Each angle is followed directly by its opposite, normalized by Angles, so both sides
            // are tried before the next angle.
            angles.add(Angles.normalizeAngle(values[i].asOppositeRadian()));
        }
        return angles.build();
    }
    
}
