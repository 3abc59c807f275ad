package beldetia.marvin.common.swing.action;

import beldetia.marvin.swing.BasicActions;

/**
 * The page turning menu actions of a panel with pages. The set holds no actions.
 */
public class PagesActions extends BasicActions {

    /** A panel with pages. */
    public interface Listener {
    }

    /**
     * The set stays empty whatever listener is passed.
     */
    public PagesActions(Listener listener) {
    }
}
