package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

/** Superatom S-group helpers. */
public class SuperatomSgroupUtil {

    private SuperatomSgroupUtil() {
    }

    /**
     * @return the attachment point of the group at which the crossing bond (or, contracted, the bond of the
     * superatom standing for it) enters the group, or null if it enters at no declared attachment point
     */
    public static AttachmentPoint getAttachmentPointOfCrossingBond(SuperatomSgroup sg, MolBond bond) {
        MolBond crossing = sg.getOriginalCrossingBond(bond);
        MolAtom inside = sg.contains(crossing.getAtom1()) ? crossing.getAtom1() : crossing.getAtom2();
        // If an atom was declared more than once, the lowest-numbered point wins.
        for (AttachmentPoint point : sg.getAttachmentPoints()) {
            if (point.getAtom() == inside) {
                return point;
            }
        }
        return null;
    }
}
