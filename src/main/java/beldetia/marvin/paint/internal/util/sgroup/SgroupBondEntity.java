package beldetia.marvin.paint.internal.util.sgroup;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MolBond;
import beldetia.struc.sgroup.SgroupAtom;

import java.awt.Color;
import java.awt.geom.Line2D;
import java.util.Objects;

/**
 * A bond between two contracted S-groups of a chain, drawn as a straight or bent line through model points. Type 0:
 * closing bond of a cyclic chain, 1: side-chain link in a lane, 2: bridge between lanes or chains, 3: backbone link
 * that changes lane.
 */
public class SgroupBondEntity {

    private final SgroupAtom from;
    private final SgroupAtom to;
    private final int type;
    private final MolBond bond;
    private Color color;
    private DPoint3[] points;

    public SgroupBondEntity(SgroupAtom from, SgroupAtom to, int type, MolBond bond) {
        this.from = from;
        this.to = to;
        this.type = type;
        this.bond = bond;
        this.points = new DPoint3[]{from.getLocation(), to.getLocation()};
    }

    public SgroupAtom getFrom() {
        return from;
    }

    public SgroupAtom getTo() {
        return to;
    }

    public int getType() {
        return type;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public boolean isSelected() {
        return from.isSelected() && to.isSelected();
    }

    /** Nothing marks an S-group bond as pointed yet, so it is never highlighted. */
    public boolean isHighlighted() {
        return false;
    }

    /** @return the points of the line in model coordinates */
    public DPoint3[] getPoints() {
        return points;
    }

    void setPoints(DPoint3[] points) {
        this.points = points;
    }

    /** @return the distance of the screen point from the line transformed by the transformation */
    public double getDistanceTo(double x, double y, CTransform3D transform) {
        double min = Double.MAX_VALUE;
        DPoint3 previous = null;
        for (DPoint3 original : points) {
            DPoint3 p = new DPoint3(original);
            transform.transform(p);
            if (previous != null) {
                min = Math.min(min, Line2D.ptSegDist(previous.x, previous.y, p.x, p.y, x, y));
            }
            previous = p;
        }
        return min;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SgroupBondEntity)) {
            return false;
        }
        SgroupBondEntity other = (SgroupBondEntity) o;
        return from == other.from && to == other.to && type == other.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(System.identityHashCode(from), System.identityHashCode(to), type);
    }
}
