package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.MAction;

import java.util.ResourceBundle;

/**
 * Menu item: white (0) or black (1) background. Choosing it does nothing (MAction's default).
 */
public class BgAction extends MAction {

    private static final long serialVersionUID = 1L;

    public BgAction(ResourceBundle rc, MolPanel p, int color) {
        // Any colour other than 0 gives the black background; the id is also the label's resource
        // key.
        this(color == 0 ? "whitebg" : "blackbg", rc);
    }

    private BgAction(String id, ResourceBundle rc) {
        super(id, rc.getString(id));
    }
}
