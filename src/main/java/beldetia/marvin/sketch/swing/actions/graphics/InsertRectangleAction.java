/*
 * Action whose sketch mode draws rectangles. It gives RectangleSM a new MRectangle together with
 * the editor, the panel and the canvas painter's paint settings and transformations.
 */
package beldetia.marvin.sketch.swing.actions.graphics;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.graphicalobject.RectangleSM;
import beldetia.struc.graphics.MRectangle;

/**
 * This action creates a new rectangle sketch mode.
 **/
public class InsertRectangleAction extends AbstractGraphicsAction {
	 public InsertRectangleAction() {
	 }

    public InsertRectangleAction(SketchPanel panel) {
        super(panel);
    }

    @Override
    protected EditorTool createSketchMode() {
        // A fresh MRectangle is created per sketch mode, so modes built at different times never
        // share one rectangle object.
        return new RectangleSM(getEditor(), getPanel(), new MRectangle(), getCanvas().getPainter().getPaintSettings(), getCanvas().getPainter().getTransformations());
    }
}
