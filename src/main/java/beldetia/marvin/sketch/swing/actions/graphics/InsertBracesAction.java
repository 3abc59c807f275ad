/*
 * Action whose sketch mode draws a braces-shaped bracket. createSketchMode builds a BracketSM from
 * the editor, the panel and the canvas painter's paint settings and transformations.
 */
package beldetia.marvin.sketch.swing.actions.graphics;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.graphicalobject.BracketSM;

/**
 * This action creates a new braces sketch mode.
 */
public class InsertBracesAction extends AbstractInsertBracketAction {

    /**
     * Tag passed to BracketSM to choose the shape; the other bracket actions pass their own tags
     * in the same position.
     */
    private static final String BRACES = "BRACES";

    public InsertBracesAction() {
        super();
    }

    public InsertBracesAction(final SketchPanel panel) {
        super(panel);
    }

    @Override
    protected EditorTool createSketchMode() {
        return new BracketSM(getEditor(), getPanel(), getCanvas().getPainter().getPaintSettings(),
                getCanvas().getPainter().getTransformations(), BRACES);
    }

}
