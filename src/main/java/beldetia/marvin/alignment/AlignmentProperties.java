package beldetia.marvin.alignment;

/**
 * Settings of the molecules built by {@link AlignmentMoleculeFactory}.
 */
public final class AlignmentProperties {

    private AlignmentProperties() {
    }

    /** How the molecules are coloured when shown. */
    public enum ColoringScheme {
        /**
         * One value each; the factory stores these settings without acting on them.
         */
        SAME
    }

    /** The shape of the nodes a molecule is built of. */
    public enum NodeType {
        SPHERIC
    }

    /** What a molecule is oriented by. */
    public enum OrientationAnchor {
        NOTHING
    }
}
