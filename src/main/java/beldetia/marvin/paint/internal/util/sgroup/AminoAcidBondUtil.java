/*
 * Decides whether one bond between two Sgroup atoms is drawn as a special crossing bond, and
 * builds its SgroupBondEntity. The entity is built in isolation, without a shared document cache.
 * The constructor orders the two ends and builds a fresh chain for each. It classifies the bond
 * into a numeric type from chain membership, lane and attachment orders, then stores the entity in
 * a private container and lets SgroupBondShifter adjust it. createInstance returns an instance
 * only when that classification succeeds, so callers use getBondRepresentation afterwards.
 */
package beldetia.marvin.paint.internal.util.sgroup;

import beldetia.core.calculations.DefaultSGroupChain;
import beldetia.core.calculations.SGroupChain;
import beldetia.struc.CTransform3D;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.sgroup.AttachmentPoint;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroupUtil;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

public class AminoAcidBondUtil {

    private final CTransform3D transform;
    /**
     * Holds only this instance's single bond; field initialisers run before the constructor body,
     * so it exists when createSgroupBond adds to it.
     */
    private SgroupBondContainer bonds = new SgroupBondContainer();
    private List<SGroupChain> sgroupChains = new ArrayList<SGroupChain>();
    private SgroupBondEntity bondRepresentation;

    private AminoAcidBondUtil(MolBond bond, CTransform3D transform) {
        // Set before createSgroupBond, because addChain passes this transform to every chain it
        // builds.
        this.transform = transform;
        bondRepresentation = createSgroupBond(bond);
    }

    /**
     * Creates a new instance if the bond represents an Sgroup crossing bond, and
     * has to be handled by this bond util.
     * The caller has to get the representation of the bond by getBondRepresentation
     * method.
     * @param bond a crossing bond
     * @param transform CTransform
     * @return null if this bond util cannot be used to represent it (bold/stereo bond,
     * or simply not a crossing bond) otherwise a new instance.
     */
    public static AminoAcidBondUtil createInstance(MolBond bond, CTransform3D transform) {
        if (areAtomsSgroups(bond) && !isBoldOrStereo(bond)) {
            AminoAcidBondUtil util = new AminoAcidBondUtil(bond, transform);
            // A bond the classification rejects yields null here rather than an instance with no
            // representation.
            return util.bondRepresentation == null ? null : util;
        }
        return null;
    }

    /**
     * Gets the bond representation entity, represents a crossing bond.
     * @return the bond representation, never null.
     */
    public SgroupBondEntity getBondRepresentation() {
        return bondRepresentation;
    }

    /**
     * Checks if the point is hit.
     * @param p coordinate of the point
     * @param hitDistance the distance within a point counts as hit.
     * @return true if it is hit.
     */
    public boolean isHit(Point2D p, double hitDistance) {
        // Reached only for instances not made by createInstance; such instances always have a
        // representation.
        if (bondRepresentation == null) {
            return false;
        }
        double distance = bondRepresentation.getDistanceTo(p.getX(), p.getY(), transform);
        return distance < hitDistance;
    }

    private SgroupBondEntity createSgroupBond(MolBond bond) {
        SgroupAtom fromSgroup = (SgroupAtom) bond.getAtom1();
        SgroupAtom toSgroup = (SgroupAtom) bond.getAtom2();

        // Both ends go through getFrom, so the pair is ordered consistently whichever atom the
        // bond lists first.
        SgroupAtom from = getFrom(fromSgroup, toSgroup);
        SgroupAtom to = getTo(fromSgroup, toSgroup);

        SGroupChain fromChain = createChain(from);
        SGroupChain toChain = createChain(to);
        addChain(fromChain);
        addChain(toChain);

        int type;

        if (fromChain == null || !fromChain.isRealChain() || toChain == null
                || !toChain.isRealChain()) {
            return null;
        }

        // In the same chain with both attachment orders at most 2, the type depends on the case. A
        // cyclic closing bond gives 0 in the same lane or 2 across lanes. Orders 1 and 2 in either
        // order give 3 across lanes and are rejected in the same lane. Any other pair, such as 1
        // and 1, is rejected. An order above 2 gives 1 in the same lane or 2 otherwise.
        if (fromChain.equals(toChain)) {
            if (getAttachOrder(bond, from) <= 2 && getAttachOrder(bond, to) <= 2) {
                if (fromChain.isCyclic()
                        && fromChain.getCyclicBond() == bond) {
                    if (fromChain.isInSameLane(from.getSgroup(),
                            to.getSgroup())) {
                        type = 0;
                    } else {
                        type = 2;
                    }
                } else if ((getAttachOrder(bond, from) == 2 && getAttachOrder(
                        bond, to) == 1)
                        || (getAttachOrder(bond, from) == 1 && getAttachOrder(
                                bond, to) == 2)) {
                    if (fromChain.isInSameLane(from.getSgroup(),
                            to.getSgroup())) {
                        return null;
                    } else {
                        type = 3;
                    }
                } else {
                    return null;
                }
            } else {
                if (fromChain.isInSameLane(from.getSgroup(),
                        to.getSgroup())) {
                    type = 1;
                } else {
                    type = 2;
                }
            }
        } else {
            // Across chains, low attachment orders are accepted only when the bond leaves the left
            // end of one chain and enters the right end of the other. Any order above 2 gives type
            // 2.
            if (getAttachOrder(bond, from) <= 2 && getAttachOrder(bond, to) <= 2) {
                if (fromChain.getLeftEnd().getSuperAtom().equals(from)
                        && toChain.getRightEnd().getSuperAtom().equals(
                                to)) {
                    type = 2;
                } else {
                    return null;
                }
            } else {
                type = 2;
            }
        }

        SgroupBondEntity entity = new SgroupBondEntity(from, to, type, bond);
        bonds.add(entity, bond);
        // The shifter sees only this entity and the two chains added above.
        adjustBridges();
        return entity;
    }

    private static boolean areAtomsSgroups(MolBond bond) {
        return isSgroup(bond.getAtom1()) && isSgroup(bond.getAtom2());
    }

    private static boolean isSgroup(MolAtom atom) {
        return atom instanceof SgroupAtom;
    }

    private static boolean isBoldOrStereo(MolBond bond) {
        // 0x3f0 covers the stereo flag bits of the bond
        return bond.isBold()
                || (bond.getFlags() & 0x3f0) > 0;
    }

    /**
     * fromSgroup stays first when its x is not greater than toSgroup's, so equal x keeps the given
     * order. It also stays first when both lie in one multi-lane chain and its lane index is not
     * higher. Example: x 3 vs 1 with lanes 0 and 1 still returns fromSgroup.
     */
    private SgroupAtom getFrom(SgroupAtom fromSgroup, SgroupAtom toSgroup) {
        SGroupChain fromChain = createChain(fromSgroup);
        boolean fromLaneIsBeforeTo = false;

        if (fromChain.getLaneCount() > 1) {
            if (fromChain.containsSgroup(toSgroup.getSgroup())) {
                int fromLane = fromChain.getLaneIndexOfSgroup(fromSgroup.getSgroup());
                int toLane = fromChain.getLaneIndexOfSgroup(toSgroup.getSgroup());
                fromLaneIsBeforeTo = fromLane <= toLane;
            }
        }

        if (fromSgroup.getX() <= toSgroup.getX() || fromLaneIsBeforeTo) {
            return fromSgroup;
        } else {
            return toSgroup;
        }
    }

    private SgroupAtom getTo(SgroupAtom fromSgroup, SgroupAtom toSgroup) {
        // Repeats the getFrom decision and returns the other atom, so from and to are always the
        // two distinct inputs.
        if (getFrom(fromSgroup, toSgroup) == fromSgroup) {
            return toSgroup;
        } else {
            return fromSgroup;
        }
    }

    private SGroupChain createChain(SgroupAtom sgroup) {
        return DefaultSGroupChain.buildChainFromSgroup(sgroup.getSgroup());
    }

    private void addChain(SGroupChain chain) {
        chain.setTransform(transform);
        sgroupChains.add(chain);
    }

    private int getAttachOrder(MolBond bond, SgroupAtom sgroup) {
        AttachmentPoint attp = SuperatomSgroupUtil.getAttachmentPointOfCrossingBond(
                sgroup.getSgroup(), bond);
        // A bond with no attachment point counts as order 0, which passes every "at most 2" test
        // above.
        return attp != null ? attp.getOrder() : 0;
    }

    private void adjustBridges() {
        SgroupBondShifter shifter = new SgroupBondShifter(bonds, sgroupChains);
        shifter.adjustBridges();
    }
}
