package beldetia.marvin.sketch.modules;

import beldetia.marvin.modules.reaction.ReactionEditUtils;
import beldetia.marvin.sketch.EditorContext;

/**
 * Reaction edits of the editor.
 */
public final class RxnActions {

    private RxnActions() {
    }

    /** Turns a reaction that lost its arrow back into a plain molecule. */
    public static void restoreNonReactionIfPossible(EditorContext context) {
        // The editor's contained molecule is changed in place; nothing is returned.
        ReactionEditUtils.fixReaction(context.getContainedMolecule(), false);
    }
}
