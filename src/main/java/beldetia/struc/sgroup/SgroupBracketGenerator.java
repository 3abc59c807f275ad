package beldetia.struc.sgroup;

import beldetia.struc.DPoint3;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MBracket;

/**
 * Places the brackets of an S-group around its atoms.
 */
public final class SgroupBracketGenerator {

    /** Room between the atoms and the brackets, in model units. */
    private static final double MARGIN = 0.5;

    private SgroupBracketGenerator() {
    }

    /**
     * Gives the S-group one bracket pair of the given type (MBracket.T_SQUARE or T_ROUND) around the bounding box of
     * its atoms; crossing bonds leave the box through its sides. The bracket's points are the corners: 0 and 1
     * opposite (upper left, lower right), then 2 (upper right) and 3 (lower left).
     *
     * @param replace whether the brackets the S-group had are dropped first
     */
    public static void generateBracketCoords(Sgroup sg, int type, boolean replace) {
        if (replace) {
            sg.getBrackets().clear();
        }
        // An empty group gets no bracket; with replace set it is left with none at all.
        if (sg.getAtomCount() == 0) {
            return;
        }
        // Start from the first atom so the box needs no sentinel values; visiting that atom again
        // in the loop changes nothing.
        DPoint3 min = sg.getAtom(0).getLocation();
        DPoint3 max = sg.getAtom(0).getLocation();
        for (MolAtom a : sg.getAtomArray()) {
            DPoint3 p = a.getLocation();
            min.x = Math.min(min.x, p.x);
            min.y = Math.min(min.y, p.y);
            max.x = Math.max(max.x, p.x);
            max.y = Math.max(max.y, p.y);
        }
        // Atoms spanning x 0..2 and y 0..1 give corners (-0.5, 1.5) and (2.5, -0.5), then (2.5,
        // 1.5) and (-0.5, -0.5).
        MBracket bracket = new MBracket(new MPoint(min.x - MARGIN, max.y + MARGIN),
                new MPoint(max.x + MARGIN, min.y - MARGIN), null);
        bracket.addPoint(new MPoint(max.x + MARGIN, max.y + MARGIN));
        bracket.addPoint(new MPoint(min.x - MARGIN, min.y - MARGIN));
        bracket.setType(type);
        sg.addBracket(bracket);
    }
}
