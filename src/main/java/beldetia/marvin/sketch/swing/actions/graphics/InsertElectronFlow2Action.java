/*
 * Action that creates the second electron-flow arrow sketch mode. It passes the editor, the panel
 * and the canvas painter's paint settings and transformations to EFlowSM.
 */
package beldetia.marvin.sketch.swing.actions.graphics;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.graphicalobject.EFlowSM;

/**
 * This action creates a new second type of arrow.
 */
public class InsertElectronFlow2Action extends AbstractGraphicsAction {

    public InsertElectronFlow2Action() {
        super();
    }

    public InsertElectronFlow2Action(final SketchPanel panel) {
        super(panel);
    }

    @Override
    protected EditorTool createSketchMode() {
        // The literal 2 goes to EFlowSM, while the first-type action uses the separate EFlow1SM
        // class.
        return new EFlowSM(getEditor(), getPanel(), 2, getCanvas().getPainter().getPaintSettings(),
                getCanvas().getPainter().getTransformations());
    }
}
