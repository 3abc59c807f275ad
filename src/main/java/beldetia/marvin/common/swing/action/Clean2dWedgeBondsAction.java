package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.MAction;

import java.util.ResourceBundle;

/**
 * Menu item: clean the wedge bonds in 2D. Choosing it does nothing (MAction's default).
 */
public class Clean2dWedgeBondsAction extends MAction {

    private static final long serialVersionUID = 1L;

    public Clean2dWedgeBondsAction(ResourceBundle rc, MolPanel p) {
        // The id doubles as the resource key; a missing key throws MissingResourceException.
        super("clean2dWedgeBonds", rc.getString("clean2dWedgeBonds"));
    }
}
