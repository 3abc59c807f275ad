package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.MAction;

import java.util.ResourceBundle;

/**
 * Menu item: choose the background colour. Choosing it does nothing (MAction's default).
 */
public class ChoosebgAction extends MAction {

    private static final long serialVersionUID = 1L;

    public ChoosebgAction(ResourceBundle rc, MolPanel p) {
        // The id doubles as the resource key of the label text.
        super("choosebg", rc.getString("choosebg"));
    }
}
