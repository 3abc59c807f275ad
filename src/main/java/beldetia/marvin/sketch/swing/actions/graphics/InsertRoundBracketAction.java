/*
 * Action whose sketch mode draws round brackets. It builds a BracketSM from the editor, the panel,
 * the canvas painter's paint settings and transformations, and the ROUND tag.
 */
package beldetia.marvin.sketch.swing.actions.graphics;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.graphicalobject.BracketSM;

/**
 * This action creates a new graphics item - round bracket.
 */
public class InsertRoundBracketAction extends AbstractInsertBracketAction {
    /**
     * Shape tag handed to BracketSM as its last argument, in the same place as the square, braces
     * and chevrons tags.
     */
    private static final String ROUND = "ROUND";

    /**
     * Implicitly calls the superclass no-argument constructor.
     */
    public InsertRoundBracketAction() {
    }

    public InsertRoundBracketAction(final SketchPanel panel) {
        super(panel);
    }



    @Override
    protected EditorTool createSketchMode() {
        return new BracketSM(getEditor(), getPanel(),
                getCanvas().getPainter().getPaintSettings(),
                getCanvas().getPainter().getTransformations(),
                ROUND);
    }
}
