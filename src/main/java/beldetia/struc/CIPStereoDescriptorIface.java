package beldetia.struc;

/**
 * CIP stereo descriptor of a stereo center, double bond or atropisomeric bond.
 */
public interface CIPStereoDescriptorIface {

    /** Kind of stereo element described. */
    enum CIPType {
        TETRAHEDRAL, DOUBLE_BOND, ATROP
    }

    /** Descriptor value; the nested enums hold the values of each kind. */
    interface CIPValue {

        enum TetrahedralStereoValue implements CIPValue {
            /**
             * Each kind has its own UNKNOWN, so UNKNOWN values of different kinds are not equal.
             */
            R, S, UNKNOWN
        }

        enum DoubleBondStereoValue implements CIPValue {
            E, Z, UNKNOWN
        }

        enum AtropStereoValue implements CIPValue {
            M, P, UNKNOWN
        }
    }

    /** An atom taking part in the stereo element. */
    interface StereoActivePart {

        /** Index of the atom in the molecule. */
        int getStereoActiveAtom();
    }

    CIPType getType();

    CIPValue getStereoValue();

    /** The atoms of the element: the center, the two double bond atoms or the two atropisomeric bond atoms. */
    StereoActivePart[] getStereoActiveParts();
}
