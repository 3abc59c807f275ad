/*
 * Action whose sketch mode draws straight lines. It gives LineSM a new empty MPolyline, a false
 * flag, and the canvas painter's paint settings and transformations.
 */
package beldetia.marvin.sketch.swing.actions.graphics;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.graphicalobject.LineSM;
import beldetia.struc.graphics.MPolyline;

/**
 * This action creates a new line sketch mode.
 */
public class InsertLineAction extends AbstractGraphicsAction {

    public InsertLineAction() {
	}

    public InsertLineAction(SketchPanel panel) {
        super(panel);
    }

    @Override
    protected EditorTool createSketchMode() {
        // Each call creates its own MPolyline, so separate sketch modes never share one polyline
        // instance.
        return new LineSM(getEditor(), getPanel(), new MPolyline(), false, getCanvas().getPainter().getPaintSettings(), getCanvas().getPainter().getTransformations());
    }
}
