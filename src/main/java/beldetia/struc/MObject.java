package beldetia.struc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Graphical object of a document (arrow, bracket, text box...), defined by its points.
 */
public abstract class MObject implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * Not final, so cloneObject can give the copy its own list.
     */
    protected List<MPoint> points = new ArrayList<>();
    private boolean selected;

    public int getPointCount() {
        return points.size();
    }

    public MPoint getPoint(int i) {
        return points.get(i);
    }

    public MPoint[] getPoints() {
        return points.toArray(new MPoint[0]);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Applies the transformation to the points. */
    public void transform(CTransform3D t) {
        // Each point moves itself. MPoint overrides transform, so it writes the new location back
        // in place.
        for (MPoint p : points) {
            p.transform(t);
        }
    }

    /** A copy with copies of the points. */
    public MObject cloneObject() {
        try {
            MObject o = (MObject) super.clone();
            // super.clone shares the list. Without a new one, moving the copy's points would move
            // the original's too.
            o.points = new ArrayList<>();
            for (MPoint p : points) {
                o.points.add(p.clone());
            }
            return o;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
