package beldetia.marvin.common.swing.action.help;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.common.swing.action.CommonActions;
import beldetia.marvin.swing.BasicActions;
import beldetia.marvin.swing.MAction;

/**
 * Menu item: the help contents. Choosing it does nothing (MAction's default).
 */
public class CommonHelpAction extends MAction {

    private static final long serialVersionUID = 1L;

    public CommonHelpAction(MolPanel p) {
        // The label comes from the bundle named after CommonActions, shared by the help items; a
        // missing key throws.
        super("help", BasicActions.getResourceBundle(CommonActions.class.getName()).getString("help"));
    }
}
