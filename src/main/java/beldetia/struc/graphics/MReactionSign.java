package beldetia.struc.graphics;

import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;

/**
 * The "+" sign between reactants or products, at its one point.
 */
public class MReactionSign extends MObject {

    private static final long serialVersionUID = 1L;

    public MReactionSign(DPoint3 location) {
        // The location is wrapped in a new MPoint, the sign's only point.
        points.add(new MPoint(location));
    }
}
