package beldetia.marvin.paint.internal.util.clip;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects many small areas (atom labels) by location, so their union is built from near neighbours first;
 * {@link #calculate(Shape)} cuts the union out of a clip.
 */
public class QuadTree {

    private static final int CAPACITY = 8;
    private static final int MAX_DEPTH = 8;

    private final Rectangle2D bounds;
    private final int depth;
    private final List<Area> areas = new ArrayList<>();
    private QuadTree[] children;

    public QuadTree(Rectangle2D bounds) {
        this(bounds, 0);
    }

    private QuadTree(Rectangle2D bounds, int depth) {
        this.bounds = bounds;
        this.depth = depth;
    }

    public void add(Area area) {
        if (children == null && areas.size() >= CAPACITY && depth < MAX_DEPTH) {
            split();
        }
        if (children != null) {
            Rectangle2D b = area.getBounds2D();
            for (QuadTree child : children) {
                if (child.bounds.contains(b)) {
                    child.add(area);
                    return;
                }
            }
        }
        areas.add(area);
    }

    private void split() {
        double w = bounds.getWidth() / 2.0;
        double h = bounds.getHeight() / 2.0;
        children = new QuadTree[4];
        for (int i = 0; i < 4; i++) {
            children[i] = new QuadTree(new Rectangle2D.Double(bounds.getX() + (i % 2) * w,
                    bounds.getY() + (i / 2) * h, w, h), depth + 1);
        }
        List<Area> old = new ArrayList<>(areas);
        areas.clear();
        for (Area a : old) {
            add(a);
        }
    }

    private Area union() {
        Area u = new Area();
        if (children != null) {
            for (QuadTree child : children) {
                u.add(child.union());
            }
        }
        for (Area a : areas) {
            u.add(a);
        }
        return u;
    }

    /**
     * @return the clip without the collected areas
     */
    public Shape calculate(Shape clip) {
        Area result = new Area(clip);
        result.subtract(union());
        return result;
    }
}
