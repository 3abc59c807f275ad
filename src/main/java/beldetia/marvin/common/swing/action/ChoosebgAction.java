package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.MAction;

import java.util.ResourceBundle;

/**
 * Menu item: choose the background colour. Only the menu item is here (MAction's default does nothing).
 */
public class ChoosebgAction extends MAction {

    private static final long serialVersionUID = 1L;

    public ChoosebgAction(ResourceBundle rc, MolPanel p) {
        super("choosebg", rc.getString("choosebg"));
    }
}
