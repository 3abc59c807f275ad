package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.ToggleButtonActionGroup;

import java.util.ResourceBundle;

/**
 * Menu options: the aromatization method. The group has no options.
 */
public class AromatizeMethodActions extends ToggleButtonActionGroup {

    /**
     * Adds no options, so the group stays empty.
     */
    public AromatizeMethodActions(ResourceBundle rc, MolPanel p) {
    }
}
