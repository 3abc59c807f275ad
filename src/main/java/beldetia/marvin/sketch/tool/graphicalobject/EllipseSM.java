/*
 * Reuses RectangleSM with an MEllipse prototype: each drag clones that ellipse and gives the clone
 * the four normalized corners of the dragged box, so the prototype itself never enters the
 * document.
 */
package beldetia.marvin.sketch.tool.graphicalobject;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.PaintSettings;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.graphics.MEllipse;

/**
 * Draws ellipses in the box dragged.
 */
public class EllipseSM extends RectangleSM {

    private static final long serialVersionUID = 1L;

    public EllipseSM(MolEditor editor, SketchPanel panel, PaintSettings paintSettings,
              MolPainterTransformations transformations) {
        super(editor, panel, new MEllipse(), paintSettings, transformations);
    }
}
