package beldetia.struc.graphics;

import beldetia.struc.MPoint;

/**
 * Reaction arrow from its tail point to its head point; a plain head unless its flags say another kind.
 */
public class MRArrow extends MPolyline {

    private static final long serialVersionUID = 1L;

    public MRArrow(MPoint tail, MPoint head) {
        super(tail, head);
        setArrowLength(1, 0.6);
        setArrowWidth(1, 0.4);
    }

    @Override
    public boolean isArrow() {
        return true;
    }
}
