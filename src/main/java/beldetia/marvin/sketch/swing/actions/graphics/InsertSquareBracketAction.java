/*
 * Action whose sketch mode draws square brackets. It builds a BracketSM from the editor, the
 * panel, the canvas painter's paint settings and transformations, and the SQUARE tag.
 */
package beldetia.marvin.sketch.swing.actions.graphics;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.graphicalobject.BracketSM;

/**
 * This action creates a new square bracket.
 */
public class InsertSquareBracketAction extends AbstractInsertBracketAction {
    /**
     * Shape tag given to BracketSM; only this value separates square brackets from the other
     * bracket actions.
     */
    private static final String SQUARE = "SQUARE";

    public InsertSquareBracketAction() {
    }

    public InsertSquareBracketAction(final SketchPanel panel) {
        super(panel);
    }

    @Override
    protected EditorTool createSketchMode() {
        return new BracketSM(getEditor(), getPanel(),
                getCanvas().getPainter().getPaintSettings(),
                getCanvas().getPainter().getTransformations(),
                SQUARE);
    }
}
