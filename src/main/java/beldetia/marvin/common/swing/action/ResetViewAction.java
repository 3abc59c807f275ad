package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.MAction;

import java.util.ResourceBundle;

/**
 * Menu item: reset the view. Only the menu item is here (MAction's default does nothing).
 */
public class ResetViewAction extends MAction {

    private static final long serialVersionUID = 1L;

    public ResetViewAction(ResourceBundle rc, MolPanel p) {
        super("resetView", rc.getString("resetView"));
    }
}
