package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.MAction;

import java.util.ResourceBundle;

/**
 * Menu item: regenerate the bonds. Only the menu item is here (MAction's default does nothing).
 */
public class RegenBondsAction extends MAction {

    private static final long serialVersionUID = 1L;

    public RegenBondsAction(ResourceBundle rc, MolPanel p) {
        super("regenBonds", rc.getString("regenBonds"));
    }
}
