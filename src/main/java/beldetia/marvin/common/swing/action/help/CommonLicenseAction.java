package beldetia.marvin.common.swing.action.help;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.common.swing.action.CommonActions;
import beldetia.marvin.swing.BasicActions;
import beldetia.marvin.swing.MAction;

/**
 * Menu item: the licences. Only the menu item is here (MAction's default does nothing).
 */
public class CommonLicenseAction extends MAction {

    private static final long serialVersionUID = 1L;

    public CommonLicenseAction(MolPanel p) {
        super("licenses", BasicActions.getResourceBundle(CommonActions.class.getName()).getString("licenses"));
    }
}
