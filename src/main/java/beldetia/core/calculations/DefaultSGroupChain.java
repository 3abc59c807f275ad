/*
 * Groups the molecule's contracted superatom S-groups into chains by following bonds that leave
 * one group at attachment point 2 and enter the next at point 1. Each chain reports its ends, its
 * closing bond if cyclic, and its lanes. The transform, set after building, only affects lane
 * measurement, which compares the y of consecutive members with a tolerance scaled by the
 * transform.
 */
package beldetia.core.calculations;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.AttachmentPoint;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;
import beldetia.struc.sgroup.SuperatomSgroupUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Chain of contracted superatom S-groups linked from attachment point 2 to attachment point 1. A new lane starts
 * where a member lies more than half a bond length above or below the previous one.
 */
public class DefaultSGroupChain implements SGroupChain {

    /**
     * Largest y difference between consecutive members still counted as one lane, before scaling
     * by the absolute transform scale.
     */
    private static final double LANE_TOLERANCE = 0.77;

    /**
     * Members in link order from left end to right end, each once.
     */
    private final List<SuperatomSgroup> members;
    private final MolBond cyclicBond;
    private CTransform3D transform;

    private DefaultSGroupChain(List<SuperatomSgroup> members, MolBond cyclicBond) {
        this.members = members;
        this.cyclicBond = cyclicBond;
    }

    /** @return the chains of the contracted superatom S-groups of the molecule, single groups included */
    public static List<SGroupChain> getChainsOfMolecule(Molecule mol) {
        List<SGroupChain> chains = new ArrayList<>();
        for (Sgroup sg : mol.getSgroupArray()) {
            // Skipping groups already placed in an earlier chain keeps the same chain from being
            // built twice.
            if (sg instanceof SuperatomSgroup && !((SuperatomSgroup) sg).isExpanded()
                    && findChainOfSgroup(sg, chains) == null) {
                chains.add(buildChainFromSgroup(sg));
            }
        }
        return chains;
    }

    public static SGroupChain findChainOfSgroup(Sgroup sg, List<SGroupChain> chains) {
        for (SGroupChain chain : chains) {
            if (chain.containsSgroup(sg)) {
                return chain;
            }
        }
        return null;
    }

    /** @return the chain the (superatom) S-group is a member of */
    public static SGroupChain buildChainFromSgroup(Sgroup sg) {
        // The cast requires a superatom S-group. The backward walk over point-1 links stops at a
        // group with no predecessor or on returning to sg; in a cycle A→B→C→A started from B it
        // stops at C, so the members become C, A, B.
        SuperatomSgroup start = (SuperatomSgroup) sg;
        for (SuperatomSgroup previous = getLinked(start, 1); previous != null && previous != sg;
             previous = getLinked(previous, 1)) {
            start = previous;
        }
        List<SuperatomSgroup> members = new ArrayList<>();
        members.add(start);
        MolBond cyclicBond = null;
        for (SuperatomSgroup next = getLinked(start, 2); next != null; next = getLinked(next, 2)) {
            // Only a return to the start counts as a cycle, closed by the last member's point-2
            // bond (B to C in the example); a loop re-entering a middle member leaves the chain
            // open.
            if (members.contains(next)) {
                cyclicBond = next == start ? findLinkBond(members.get(members.size() - 1), 2) : null;
                break;
            }
            members.add(next);
        }
        return new DefaultSGroupChain(members, cyclicBond);
    }

    private static SuperatomSgroup getLinked(SuperatomSgroup sg, int order) {
        MolBond bond = findLinkBond(sg, order);
        // The cast holds because findLinkBond only returns bonds whose other atom is an
        // SgroupAtom.
        return bond == null ? null : ((SgroupAtom) bond.getOtherAtom(sg.getSuperAtom())).getSgroup();
    }

    /**
     * @param order attachment point order the link leaves the group at: 2 towards the next member, 1 towards the
     *              previous one
     * @return the bond to the linked contracted group, entering it at the other order, or null
     */
    private static MolBond findLinkBond(SuperatomSgroup sg, int order) {
        MolAtom superAtom = sg.getSuperAtom();
        for (int i = 0; i < superAtom.getBondCount(); i++) {
            MolBond bond = superAtom.getBond(i);
            MolAtom other = bond.getOtherAtom(superAtom);
            // Leaving at 2 must enter at 1 and vice versa, as 3 - order swaps them; a bond
            // crossing no attachment point gets order 0 and never matches.
            if (other instanceof SgroupAtom && getOrder(sg, bond) == order
                    && getOrder(((SgroupAtom) other).getSgroup(), bond) == 3 - order) {
                return bond;
            }
        }
        return null;
    }

    private static int getOrder(SuperatomSgroup sg, MolBond bond) {
        AttachmentPoint point = SuperatomSgroupUtil.getAttachmentPointOfCrossingBond(sg, bond);
        return point != null ? point.getOrder() : 0;
    }

    @Override
    public void setTransform(CTransform3D transform) {
        this.transform = transform;
    }

    @Override
    public boolean isRealChain() {
        return members.size() > 1;
    }

    @Override
    public boolean isCyclic() {
        return cyclicBond != null;
    }

    @Override
    public MolBond getCyclicBond() {
        return cyclicBond;
    }

    @Override
    public boolean containsSgroup(Sgroup sg) {
        return members.contains(sg);
    }

    @Override
    public SuperatomSgroup getLeftEnd() {
        return members.get(0);
    }

    @Override
    public SuperatomSgroup getRightEnd() {
        return members.get(members.size() - 1);
    }

    @Override
    public int getLaneCount() {
        // Lane indices only grow along the chain, so the last member's lane plus one is the count.
        return getLaneIndex(members.size() - 1) + 1;
    }

    @Override
    public int getLaneIndexOfSgroup(Sgroup sg) {
        int index = members.indexOf(sg);
        return index < 0 ? -1 : getLaneIndex(index);
    }

    @Override
    public boolean isInSameLane(Sgroup sg1, Sgroup sg2) {
        int lane = getLaneIndexOfSgroup(sg1);
        // A non-member gives -1, so it never shares a lane.
        return lane >= 0 && lane == getLaneIndexOfSgroup(sg2);
    }

    private int getLaneIndex(int memberIndex) {
        int lane = 0;
        double tolerance = LANE_TOLERANCE * (transform != null ? Math.abs(transform.getScale()) : 1.0);
        for (int i = 1; i <= memberIndex; i++) {
            // Each jump starts a new lane, even one back to an earlier row. Without transform, y
            // values 0, 0.5, 2.0 differ by 0.5 and 1.5 against 0.77, giving lanes 0, 0, 1 and a
            // count of 2.
            if (Math.abs(getY(i) - getY(i - 1)) > tolerance) {
                lane++;
            }
        }
        return lane;
    }

    private double getY(int memberIndex) {
        DPoint3 p = members.get(memberIndex).getSuperAtom().getLocation();
        if (transform != null) {
            transform.transform(p);
        }
        return p.y;
    }
}
