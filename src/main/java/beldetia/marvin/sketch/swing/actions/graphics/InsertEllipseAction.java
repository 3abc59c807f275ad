/*
 * Action whose sketch mode draws ellipses. It builds an EllipseSM from the editor, the panel and
 * the current canvas painter's paint settings and transformations.
 */
package beldetia.marvin.sketch.swing.actions.graphics;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.graphicalobject.EllipseSM;

/**
 * This action creates a new ellipse sketch mode.
 *
 *
 */
public class InsertEllipseAction extends AbstractGraphicsAction {
    /**
     * With no explicit super call, the superclass no-argument constructor runs implicitly.
     */
    public InsertEllipseAction() {
	}

    public InsertEllipseAction(SketchPanel panel) {
        super(panel);
    }

    @Override
    protected EditorTool createSketchMode() {
        return new EllipseSM(getEditor(), getPanel(), getCanvas().getPainter().getPaintSettings(), getCanvas().getPainter().getTransformations());
    }
}
