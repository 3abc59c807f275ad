/*
 * Action whose sketch mode draws rounded rectangles. It builds a RoundedRectangleSM from the
 * editor, the panel and the current canvas painter's paint settings and transformations.
 */
package beldetia.marvin.sketch.swing.actions.graphics;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.graphicalobject.RoundedRectangleSM;

/**
 * This action creates a new rounded rectangle sketch mode.
 *
 *
 */
public class InsertRoundedRectangleAction extends AbstractGraphicsAction {
    /**
     * Implicitly calls the superclass no-argument constructor, so no panel is supplied here.
     */
    public InsertRoundedRectangleAction() {
	}

    public InsertRoundedRectangleAction(final SketchPanel panel) {
        super(panel);
    }

    @Override
    protected EditorTool createSketchMode() {
        return new RoundedRectangleSM(getEditor(), getPanel(), getCanvas().getPainter().getPaintSettings(), getCanvas().getPainter().getTransformations());
    }
}
