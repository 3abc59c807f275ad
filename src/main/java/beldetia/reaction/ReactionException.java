package beldetia.reaction;

/**
 * Thrown when a molecule cannot be taken as a (mapped) reaction.
 */
public class ReactionException extends Exception {

    /**
     * Checked, so callers of setReaction must handle an unusable reaction.
     */
    public ReactionException(String msg) {
        super(msg);
    }
}
