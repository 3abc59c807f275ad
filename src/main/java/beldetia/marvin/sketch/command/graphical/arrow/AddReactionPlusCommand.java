/*
 * Places a reaction plus sign at a given point in the contained molecule's document, recomputes
 * the reaction so the sign can take part in it, and records the change in history. The
 * automatic-calculation flag is passed straight on to the reaction fix-up.
 */
package beldetia.marvin.sketch.command.graphical.arrow;

import beldetia.marvin.modules.reaction.ReactionEditUtils;
import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.command.DefaultRunnableSketchCommand;
import beldetia.struc.DPoint3;
import beldetia.struc.Molecule;
import beldetia.struc.graphics.MReactionSign;

public class AddReactionPlusCommand extends DefaultRunnableSketchCommand {

    private DPoint3 whereTo;
    private boolean automaticReactionCalculation;

    public AddReactionPlusCommand(DPoint3 whereTo, boolean automaticReactionCalculation) {
        this.whereTo = whereTo;
        this.automaticReactionCalculation = automaticReactionCalculation;
    }

    @Override
    public void execute(EditorContext context) {
        final Molecule mol = context.getContainedMolecule();

        mol.getDocument().addObject(new MReactionSign(whereTo));

        // The fix runs after the sign is added, so the recomputed reaction sees the new sign.
        ReactionEditUtils.fixReaction(mol, automaticReactionCalculation);

        doHistorize(context);
    }
}
