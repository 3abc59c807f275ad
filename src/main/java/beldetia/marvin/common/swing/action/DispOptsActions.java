package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.BasicActions;

/**
 * The display options menu actions of a panel. The set holds no actions.
 */
public class DispOptsActions extends BasicActions {

    /**
     * @param navmap the navigation keys of the panel
     * @param navnonelabel the label of the "no navigation" item
     */
    public DispOptsActions(MolPanel panel, int[] navmap, String navnonelabel) {
    }
}
