/*
 * Adds a reaction arrow to the document and then lets the reaction logic rebuild the reaction
 * around it. The arrow comes from a representation and is added to the contained molecule's
 * document. If the fix-up replaces the arrow, the stored reference is switched to the reaction's
 * own arrow. getArrow then reports the arrow the document holds after execution.
 */
package beldetia.marvin.sketch.command.graphical.arrow;

import beldetia.marvin.modules.reaction.ReactionEditUtils;
import beldetia.marvin.paint.internal.graphicselement.arrow.ArrowRepresentation;
import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.command.DefaultRunnableSketchCommand;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.graphics.MPolyline;

public class AddArrowCommand extends DefaultRunnableSketchCommand {

    private ArrowRepresentation arrowRepresentation;
    private boolean automaticReactionCalculation;
    private MPolyline arrow;

    public AddArrowCommand(ArrowRepresentation arrowRepresentation,
                           boolean automaticReactionCalculation) {
        this.arrowRepresentation = arrowRepresentation;
        this.automaticReactionCalculation = automaticReactionCalculation;
    }

    @Override
    public void execute(EditorContext context) {
        // An undefined representation makes execute do nothing at all: no object is added and no
        // history is recorded.
        if (!arrowRepresentation.isDefined()) {
            return;
        }
        // The representation's object is cast to MPolyline, so it must be a polyline.
        arrow = (MPolyline)arrowRepresentation.getMObject();
        Molecule molecule = context.getContainedMolecule();
        MDocument document = molecule.getDocument();
        document.addObject(arrow);

        // The reaction is recomputed after the arrow is in the document, so the new arrow takes
        // part in the fix.
        ReactionEditUtils.fixReaction(molecule, automaticReactionCalculation);

        // If the fix removed the added arrow from the document, the reference is pointed at the
        // arrow the reaction now uses.
        if (isArrowChangedDuringFix(document)) {
            fixArrowReference(document);
        }

        doHistorize(context);
    }

    private boolean isArrowChangedDuringFix(MDocument document) {
        return !document.contains(arrow);
    }

    private void fixArrowReference(MDocument document) {
        RxnMolecule rxn = RxnMolecule.getReaction(document.getPrimaryMolecule());
        // Without a reaction, the reference keeps pointing at the added arrow even though the
        // document no longer holds it.
        if (rxn != null) {
            arrow = rxn.getReactionArrow(false);
        }
    }

    /**
     * Null until execute has added an arrow.
     */
    public MPolyline getArrow() {
        return arrow;
    }
}
