/*
 * Takes one object out of both the document and the selection, lets fixReaction adjust the
 * reaction, then records the edit with isChemicalChange, which is true by default.
 */
package beldetia.marvin.sketch.command;

import beldetia.marvin.modules.reaction.ReactionEditUtils;
import beldetia.marvin.sketch.EditorContext;
import beldetia.struc.MObject;

/**
 * Removes a graphics object from the document and the selection.
 */
public class RemoveMObjectCommand extends DefaultRunnableSketchCommand {

    private final MObject object;
    private final boolean automaticReactionCalculation;

    public RemoveMObjectCommand(MObject object, boolean automaticReactionCalculation) {
        this.object = object;
        this.automaticReactionCalculation = automaticReactionCalculation;
    }

    @Override
    public void execute(EditorContext context) {
        context.getDocument().removeObject(object);
        context.getSelection().removeObject(object);
        // The removal comes first so that fixReaction sees the document without the object.
        ReactionEditUtils.fixReaction(context.getContainedMolecule(), automaticReactionCalculation);
        doHistorize(context);
    }
}
