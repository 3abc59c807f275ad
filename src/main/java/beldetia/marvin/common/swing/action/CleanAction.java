package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.MAction;

import java.util.ResourceBundle;

/**
 * Menu item: clean in 2D or 3D. Choosing it does nothing (MAction's default).
 */
public class CleanAction extends MAction {

    private static final long serialVersionUID = 1L;

    public CleanAction(ResourceBundle rc, MolPanel p, int dim) {
        // Any dim other than 2 selects the 3D item; the id is also the bundle key of the label.
        this(dim == 2 ? "clean2d" : "clean3d", rc);
    }

    private CleanAction(String id, ResourceBundle rc) {
        super(id, rc.getString(id));
    }
}
