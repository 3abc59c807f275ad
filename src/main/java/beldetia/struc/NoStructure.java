package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

/**
 * A "no structure" placeholder of a document: a label at a point.
 */
public class NoStructure extends MObject {

    private static final long serialVersionUID = 1L;

    private final String label;

    public NoStructure(DPoint3 location, String label) {
        this.label = label;
        // The location is kept as the first point, which getLocation reads.
        points.add(new MPoint(location));
    }

    public DPoint3 getLocation() {
        return points.get(0).getLocation();
    }

    public String getLabel() {
        return label;
    }

    /**
     * @return the placeholders of the document, never null
     */
    public static List<NoStructure> getAllFromDocument(MDocument doc) {
        List<NoStructure> list = new ArrayList<>();
        // A new list is built on each call; subclasses of NoStructure are included.
        for (MObject o : doc.getAllObjects()) {
            if (o instanceof NoStructure) {
                list.add((NoStructure) o);
            }
        }
        return list;
    }

    /** Removes the placeholder from the document (or selection). */
    public static void removeFromDocument(NoStructure item, MDocument doc) {
        doc.removeObject(item);
    }
}
