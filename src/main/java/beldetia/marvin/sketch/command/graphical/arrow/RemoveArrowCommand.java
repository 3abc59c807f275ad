/*
 * Removes a given arrow object everywhere it is referenced: the document, the current selection,
 * and, if it is the reaction's arrow, the reaction itself. After that the reaction is recomputed
 * from the primary molecule and the change is recorded in history. A null arrow makes the command
 * a no-op.
 */
package beldetia.marvin.sketch.command.graphical.arrow;

import beldetia.marvin.modules.reaction.ReactionEditUtils;
import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.command.DefaultRunnableSketchCommand;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RxnMolecule;
import beldetia.struc.graphics.MRArrow;

public class RemoveArrowCommand extends DefaultRunnableSketchCommand {

    private MObject arrow;
    private boolean automaticReactionCalculation;

    public RemoveArrowCommand(MObject arrow, boolean automaticReactionCalculation) {
        this.arrow = arrow;
        this.automaticReactionCalculation = automaticReactionCalculation;
    }

    @Override
    public void execute(EditorContext context) {
        // Nothing is removed and no history is recorded when no arrow was given.
        if (arrow == null) {
            return;
        }

        MDocument document = context.getDocument();
        removeFromDocument(document);
        removeFromSelection(context.getSelection());
        // All three removals are done before the reaction fix, so the fix works on a document and
        // reaction that no longer hold this arrow.
        removeFromReaction(document.getMainMoleculeGraph());
        ReactionEditUtils.fixReaction(document.getPrimaryMolecule(), automaticReactionCalculation);
        
        doHistorize(context);
    }

    private void removeFromDocument(MDocument document) {
        document.removeObject(arrow);
    }

    private void removeFromSelection(MSelectionDocument selectionDocument) {
        selectionDocument.removeObject(arrow);
    }

    private void removeFromReaction(MoleculeGraph graph) {
        RxnMolecule rxn = RxnMolecule.getReaction(graph);
        if (rxn == null) {
            return;
        }
        MRArrow a = rxn.getReactionArrow(false);
        // Compared by identity: the reaction's arrow is dropped only when it is this very object,
        // and other arrows leave the reaction untouched.
        if (arrow == a) {
            rxn.removeReactionArrow();
        }
    }
}
