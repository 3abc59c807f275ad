package beldetia.struc.graphics;

import beldetia.struc.MPoint;

/**
 * Reaction arrow from its tail point to its head point.
 */
public class MRArrow extends MPolyline {

    private static final long serialVersionUID = 1L;

    public MRArrow(MPoint tail, MPoint head) {
        super(tail, head);
    }

    @Override
    public boolean isArrow() {
        return true;
    }
}
