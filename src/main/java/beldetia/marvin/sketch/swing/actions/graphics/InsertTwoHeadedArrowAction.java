/*
 * Action whose sketch mode draws a two-headed arrow. The arrow's look comes from the
 * representation the factory makes for the Resonance arrow type, and the arrow mode also takes the
 * panel's transformations and its automatic reaction setting.
 */
package beldetia.marvin.sketch.swing.actions.graphics;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.graphicselement.arrow.ArrowRepresentation;
import beldetia.marvin.paint.internal.graphicselement.arrow.ArrowRepresentationFactory;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.graphicalobject.arrow.ArrowSM;

public class InsertTwoHeadedArrowAction extends AbstractGraphicsAction {

    public InsertTwoHeadedArrowAction() {
        super();
    }

    public InsertTwoHeadedArrowAction(final SketchPanel panel) {
        super(panel);
    }

    @Override
    protected EditorTool createSketchMode() {
        // Transformations are read through the panel's canvas rather than through getCanvas,
        // unlike the other graphics actions.
        MolPainterTransformations transformations = getPanel().getCanvas().getPainter().getTransformations();
        // The flag is read when the mode is created and passed on as a plain boolean value.
        boolean automaticReactionCalculation = getPanel().isAutomaticReactionEnabled();
        // The Resonance type is the one that selects the two-headed representation for this
        // action.
        ArrowRepresentation arrowRepresentation = ArrowRepresentationFactory.createFor(InsertArrowAction.Type.Resonance);
        return new ArrowSM(getEditor(), getPanel(), arrowRepresentation, transformations, automaticReactionCalculation);
    }
}
