package beldetia.struc.graphics;

import beldetia.struc.MPoint;

/**
 * Merge arrow from an atom of one fragment to the atom of another that it is to be merged with; the order
 * numbers the atom pairs of one merge.
 */
public class MAssigner extends MPolyline {

    private static final long serialVersionUID = 1L;

    private int order;

    public MAssigner(MPoint from, MPoint to) {
        super(from, to);
        // The head is only at the end (index 1), 0.6 long and 0.4 wide in model units.
        setArrowLength(1, 0.6);
        setArrowWidth(1, 0.4);
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
