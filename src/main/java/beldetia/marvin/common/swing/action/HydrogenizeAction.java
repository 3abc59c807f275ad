package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.MAction;

import java.util.ResourceBundle;

/**
 * Menu item: add or remove explicit hydrogens. Choosing it does nothing (MAction's default).
 */
public class HydrogenizeAction extends MAction {

    private static final long serialVersionUID = 1L;

    public HydrogenizeAction(ResourceBundle rc, MolPanel p, boolean add) {
        // false selects the remove item; the id is also the key of the label in the bundle.
        this(add ? "addH" : "removeH", rc);
    }

    private HydrogenizeAction(String id, ResourceBundle rc) {
        super(id, rc.getString(id));
    }
}
