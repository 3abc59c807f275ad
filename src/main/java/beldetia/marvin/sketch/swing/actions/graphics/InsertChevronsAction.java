/*
 * Action whose sketch mode draws chevron brackets. createSketchMode builds a BracketSM from the
 * editor, the panel, the canvas painter's paint settings and transformations, and the CHEVRONS
 * tag.
 */
package beldetia.marvin.sketch.swing.actions.graphics;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.graphicalobject.BracketSM;

/**
 * This action creates a new chevrons sketch mode.
 */
public class InsertChevronsAction extends AbstractInsertBracketAction {

    /**
     * Shape tag read by BracketSM; it differs from the braces, round and square tags only in
     * value.
     */
    private static final String CHEVRONS = "CHEVRONS";

    public InsertChevronsAction() {
        super();
    }

    public InsertChevronsAction(final SketchPanel panel) {
        super(panel);
    }

    @Override
    protected EditorTool createSketchMode() {
        return new BracketSM(getEditor(), getPanel(), getCanvas().getPainter().getPaintSettings(),
                getCanvas().getPainter().getTransformations(), CHEVRONS);
    }
}
