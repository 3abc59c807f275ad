package beldetia.marvin.paint.internal.graphics.mobject;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;

import java.awt.Graphics2D;

/**
 * Paints the graphical objects of a document (arrows, brackets, texts). Graphical objects are not painted yet:
 * it accepts none.
 */
public class MObjectPainter {

    public boolean accept(MObject object) {
        return false;
    }

    public void paint(Graphics2D g, MDocument doc, PaintSettings settings, MolPainterTransformations transformations,
                      MObject object, boolean lonePairsPainted) {
    }
}
