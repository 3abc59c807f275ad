package beldetia.core.calculations;

import beldetia.struc.CTransform3D;
import beldetia.struc.MolBond;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.SuperatomSgroup;

/**
 * A chain of contracted superatom S-groups (e.g. amino acids of a peptide), each bound from its attachment point 2
 * to the next one's attachment point 1. Seen through a transformation, the chain is laid out in lanes (rows).
 */
public interface SGroupChain {

    /** Sets the transformation the lanes are measured in. */
    void setTransform(CTransform3D transform);

    /** @return whether the chain has at least two members */
    boolean isRealChain();

    /**
     * When true, getCyclicBond returns the bond that closes the cycle.
     */
    boolean isCyclic();

    /** @return the bond from the last member back to the first one, or null if the chain is not cyclic */
    MolBond getCyclicBond();

    boolean containsSgroup(Sgroup sg);

    SuperatomSgroup getLeftEnd();

    SuperatomSgroup getRightEnd();

    /**
     * Lanes are numbered from 0, starting at the left end.
     */
    int getLaneCount();

    /** @return the index of the lane of the member, or -1 if it is not a member */
    int getLaneIndexOfSgroup(Sgroup sg);

    /**
     * False when either group is not a member.
     */
    boolean isInSameLane(Sgroup sg1, Sgroup sg2);
}
