/*
 * Sends selection and hover feedback to the first of its highlighters that accepts the object, in
 * list order. An object that none accepts gets no feedback.
 */
package beldetia.marvin.paint.internal.graphics.mobject.highlight;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;

import java.awt.Graphics2D;
import java.util.Arrays;
import java.util.List;

/**
 * Paints the selection and hover feedback of graphical objects with the first highlighter that accepts the
 * object: electrons, then the outline of any other object.
 */
public class MObjectHighlighter implements Highlighter {

    /**
     * Order matters: the outline highlighter accepts every object that has points, so any
     * highlighter placed after it would only see objects without points.
     */
    private final List<Highlighter> highlighters = Arrays.asList(new ElectronHighlighter(),
            new OutlineHighlighter());

    @Override
    public boolean accept(MObject o) {
        // Returns true if any member accepts the object, which lets this class act as a
        // Highlighter itself.
        return highlighters.stream().anyMatch(h -> h.accept(o));
    }

    @Override
    public void paintSelectionFeedback(Graphics2D g, MolPainterTransformations transformations, MObject o) {
        // Only the first highlighter that accepts paints; the method then returns.
        for (Highlighter h : highlighters) {
            if (h.accept(o)) {
                h.paintSelectionFeedback(g, transformations, o);
                return;
            }
        }
    }

    @Override
    public void paintHighlightFeedback(Graphics2D g, MolPainterTransformations transformations, MObject o,
                                       MDocument doc) {
        for (Highlighter h : highlighters) {
            if (h.accept(o)) {
                h.paintHighlightFeedback(g, transformations, o, doc);
                return;
            }
        }
    }
}
