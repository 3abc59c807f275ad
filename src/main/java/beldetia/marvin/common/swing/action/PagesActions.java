package beldetia.marvin.common.swing.action;

import beldetia.marvin.swing.BasicActions;

/**
 * The page turning menu actions of a panel with pages. Only the set is here; it holds no actions yet.
 */
public class PagesActions extends BasicActions {

    /** A panel with pages. */
    public interface Listener {
    }

    public PagesActions(Listener listener) {
    }
}
