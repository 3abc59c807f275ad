package beldetia.marvin.sketch.swing.actions.graphics;

import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * Inserts a pair of brackets of a kind around the box dragged.
 */
public abstract class AbstractInsertBracketAction extends AbstractGraphicsAction {

    private static final long serialVersionUID = 1L;

    /**
     * The panel comes later through setSketchPanel, before the action is performed.
     */
    protected AbstractInsertBracketAction() {
    }

    protected AbstractInsertBracketAction(SketchPanel panel) {
        super(panel);
    }
}
