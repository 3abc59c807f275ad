package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.MAction;

import java.util.ResourceBundle;

/**
 * Menu item: copy as SMILES. Only the menu item is here (MAction's default does nothing).
 */
public class CopySMILESAction extends MAction {

    private static final long serialVersionUID = 1L;

    public CopySMILESAction(ResourceBundle rc, MolPanel p) {
        super("copySMILES", rc.getString("copySMILES"));
    }
}
