package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.ToggleButtonAction;

import java.util.ResourceBundle;

/**
 * Menu item (on/off): colour the bonds by amino acid. Choosing it does nothing (MAction's default).
 */
public class AminoAcidBondColoringAction extends ToggleButtonAction {

    private static final long serialVersionUID = 1L;

    public AminoAcidBondColoringAction(ResourceBundle rc, MolPanel p) {
        // The id is also the resource key of the label; a missing key throws
        // MissingResourceException.
        super("aminoAcidBondColoring", rc.getString("aminoAcidBondColoring"));
    }
}
