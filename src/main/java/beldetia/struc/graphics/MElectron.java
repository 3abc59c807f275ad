package beldetia.struc.graphics;

import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;

/**
 * One drawn electron (a dot) of an electron container.
 */
public class MElectron extends MPoint {

    private static final long serialVersionUID = 1L;

    public MElectron(DPoint3 location) {
        super(location);
    }

    /** The electron container of the document that holds this electron, or null. */
    public MObject getContainerMObject(MDocument doc) {
        // Scans every document object; the first container holding this very point (by identity)
        // wins, else null.
        for (MObject o : doc.getAllObjects()) {
            if (o instanceof MElectronContainer) {
                for (MPoint p : o.getPoints()) {
                    if (p == this) {
                        return o;
                    }
                }
            }
        }
        return null;
    }
}
