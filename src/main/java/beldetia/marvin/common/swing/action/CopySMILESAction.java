package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.MAction;

import java.util.ResourceBundle;

/**
 * Menu item: copy as SMILES. Choosing it does nothing (MAction's default).
 */
public class CopySMILESAction extends MAction {

    private static final long serialVersionUID = 1L;

    public CopySMILESAction(ResourceBundle rc, MolPanel p) {
        // The id doubles as the bundle key; a missing key makes getString throw
        // MissingResourceException.
        super("copySMILES", rc.getString("copySMILES"));
    }
}
