package beldetia.marvin.paint.internal.graphics.mobject.highlight;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;

import java.awt.Graphics2D;

/**
 * Paints the selection and hover feedback of graphical objects. Graphical objects are not painted yet: it
 * accepts none.
 */
public class MObjectHighlighter {

    public boolean accept(MObject object) {
        return false;
    }

    public void paintSelectionFeedback(Graphics2D g, MolPainterTransformations transformations, MObject object) {
    }

    public void paintHighlightFeedback(Graphics2D g, MolPainterTransformations transformations, MObject object,
                                       MDocument doc) {
    }
}
