package beldetia.marvin.paint.internal.graphics.mobject.highlight;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;

import java.awt.Graphics2D;

/**
 * Paints the selection and hover feedback of the graphical objects of one kind.
 */
interface Highlighter {

    /**
     * The feedback methods are only called through MObjectHighlighter after this returned true.
     */
    boolean accept(MObject o);

    void paintSelectionFeedback(Graphics2D g, MolPainterTransformations transformations, MObject o);

    void paintHighlightFeedback(Graphics2D g, MolPainterTransformations transformations, MObject o, MDocument doc);
}
