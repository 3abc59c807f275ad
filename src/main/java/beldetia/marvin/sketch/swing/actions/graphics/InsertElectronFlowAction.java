/*
 * Action that creates the first electron-flow arrow sketch mode. It builds an EFlow1SM from the
 * editor, the panel and the canvas painter's paint settings and transformations.
 */
package beldetia.marvin.sketch.swing.actions.graphics;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.graphicalobject.EFlow1SM;

/**
 * This action creates a new first type of arrow.
 */
public class InsertElectronFlowAction extends AbstractGraphicsAction {

    public InsertElectronFlowAction() {
        super();
    }

    public InsertElectronFlowAction(final SketchPanel panel) {
        super(panel);
    }

    @Override
    protected EditorTool createSketchMode() {
        // Unlike the second-type action, no numeric argument is passed, because the class itself
        // fixes the type.
        return new EFlow1SM(getEditor(), getPanel(), getCanvas().getPainter().getPaintSettings(),
                getCanvas().getPainter().getTransformations());
    }
}
