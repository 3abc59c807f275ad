/*
 * Action whose sketch mode places text boxes. It builds a TextBoxSM from the editor, the panel and
 * the current canvas painter's paint settings and transformations.
 */
package beldetia.marvin.sketch.swing.actions.graphics;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.graphicalobject.TextBoxSM;

/**
 * This action creates a text box.
 *
 *
 */
public class InsertTextBoxAction extends AbstractGraphicsAction {

    /**
     * Implicitly calls the superclass no-argument constructor.
     */
    public InsertTextBoxAction() {
    }

    public InsertTextBoxAction(final SketchPanel panel) {
        super(panel);
    }


    @Override
    protected EditorTool createSketchMode() {
        return new TextBoxSM(getEditor(), getPanel(), getCanvas().getPainter().getPaintSettings(), getCanvas().getPainter().getTransformations());
    }
}
