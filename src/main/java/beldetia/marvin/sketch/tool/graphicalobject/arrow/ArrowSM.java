package beldetia.marvin.sketch.tool.graphicalobject.arrow;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.graphicselement.arrow.ArrowRepresentation;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.command.graphical.arrow.AddArrowCommand;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.tool.graphicalobject.GraphicalObjectSM;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;

/**
 * Draws arrows of one kind from where the button is pressed to where it is released; each is added by
 * {@link AddArrowCommand}, which makes the document a reaction when the arrow can be a reaction arrow.
 */
public class ArrowSM extends GraphicalObjectSM {

    private static final long serialVersionUID = 1L;

    private final transient ArrowRepresentation arrow;
    private final boolean automaticReactionCalculation;

    /**
     * @param arrow the kind of arrow, without points
     * @param automaticReactionCalculation whether the reaction's parts are recalculated from the arrow's place
     */
    public ArrowSM(MolEditor editor, SketchPanel panel, ArrowRepresentation arrow,
                   MolPainterTransformations transformations, boolean automaticReactionCalculation) {
        // The preview uses the editor painter's paint settings.
        super(editor, panel, editor.getPainter().getPaintSettings(), transformations);
        this.arrow = arrow;
        this.automaticReactionCalculation = automaticReactionCalculation;
    }

    @Override
    protected MObject createObject(DPoint3 first, DPoint3 second) {
        // The one shared arrow is moved and its object returned, so every preview and the release
        // reuse the same arrow.
        arrow.setStartPoint(first);
        arrow.setEndPoint(second);
        return arrow.getMObject();
    }

    @Override
    protected void add(MObject o) {
        // o is not used: the command reads the arrow, whose points buttonUp set through
        // createObject just before.
        new AddArrowCommand(arrow, automaticReactionCalculation).execute(getEditor().getContext());
    }
}
