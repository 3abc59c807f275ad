package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.ToggleButtonActionGroup;

import java.util.ResourceBundle;

/**
 * Menu options of the 3D clean. The group has no options.
 */
public class Clean3dOptsActions extends ToggleButtonActionGroup {

    /**
     * Adds no options, so the group stays empty.
     */
    public Clean3dOptsActions(ResourceBundle rc, MolPanel p) {
    }
}
