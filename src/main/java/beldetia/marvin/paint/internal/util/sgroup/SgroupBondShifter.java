package beldetia.marvin.paint.internal.util.sgroup;

import beldetia.core.calculations.SGroupChain;
import beldetia.struc.DPoint3;

import java.util.List;

/**
 * Lays out the lines of S-group bonds in model coordinates. Links in a lane (types 0 and 1) are straight. A link
 * changing lane (type 3) runs down midway between the lanes; a bridge (type 2) runs above both of its ends, the k-th
 * bridge k spacings higher so that bridges do not overlap.
 */
class SgroupBondShifter {

    private static final double BRIDGE_SPACING = 0.5;

    private final SgroupBondContainer bonds;

    /** The lanes are read from the S-group atoms' own positions, so the chains are not needed. */
    SgroupBondShifter(SgroupBondContainer bonds, List<SGroupChain> chains) {
        this.bonds = bonds;
    }

    void adjustBridges() {
        int bridges = 0;
        for (SgroupBondEntity bond : bonds) {
            DPoint3 from = bond.getFrom().getLocation();
            DPoint3 to = bond.getTo().getLocation();
            if (bond.getType() == 2) {
                bridges++;
                double y = Math.max(from.y, to.y) + bridges * BRIDGE_SPACING;
                bond.setPoints(new DPoint3[]{from, new DPoint3(from.x, y, from.z), new DPoint3(to.x, y, to.z), to});
            } else if (bond.getType() == 3) {
                double y = (from.y + to.y) / 2;
                bond.setPoints(new DPoint3[]{from, new DPoint3(from.x, y, from.z), new DPoint3(to.x, y, to.z), to});
            } else {
                bond.setPoints(new DPoint3[]{from, to});
            }
        }
    }
}
