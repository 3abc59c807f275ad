package beldetia.marvin.paint.internal;

import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.DataSgroup;

/**
 * Where the text of a data S-group goes (model coordinates).
 */
public final class DataSgroupPaintingUtil {

    /** Distance of the text from the atoms, in model units. */
    private static final double OFFSET = 0.6;

    private DataSgroupPaintingUtil() {
    }

    /**
     * @return the place of detached data: below the right end of its atoms (or its parent's atoms)
     */
    public static DPoint3 calcDataLocation(DataSgroup dsg) {
        // Data with no atoms of its own falls back to its parent's atoms. If both have none, the
        // result is null.
        Sgroup sg = (dsg.getAtomCount() == 0 && dsg.getParentSgroup() != null) ? dsg.getParentSgroup() : dsg;
        return belowRightOf(sg);
    }

    /**
     * @return the place of data shown at its parent S-group, or null if it has none
     */
    public static DPoint3 getParentDataLocation(DataSgroup dsg) {
        Sgroup parent = dsg.getParentSgroup();
        return parent == null ? null : belowRightOf(parent);
    }

    private static DPoint3 belowRightOf(Sgroup sg) {
        // Return null when there are no atoms; otherwise the infinities below would end up in the
        // point.
        if (sg.getAtomCount() == 0) {
            return null;
        }
        double maxX = Double.NEGATIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        for (int i = 0; i < sg.getAtomCount(); i++) {
            MolAtom atom = sg.getAtom(i);
            maxX = Math.max(maxX, atom.getX());
            minY = Math.min(minY, atom.getY());
        }
        // Model y grows upwards, so subtracting OFFSET places the text below the lowest atom.
        // Example: atoms at (1, 0) and (2, -1) give (2, -1.6).
        return new DPoint3(maxX, minY - OFFSET, 0.0);
    }
}
