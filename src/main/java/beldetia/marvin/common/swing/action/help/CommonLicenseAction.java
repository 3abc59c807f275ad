/*
 * Builds the licences menu action, using "licenses" both as its id and as the key of its label in
 * the resource bundle named after CommonActions.
 */
package beldetia.marvin.common.swing.action.help;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.common.swing.action.CommonActions;
import beldetia.marvin.swing.BasicActions;
import beldetia.marvin.swing.MAction;

/**
 * Menu item: the licences. Choosing it does nothing (MAction's default).
 */
public class CommonLicenseAction extends MAction {

    private static final long serialVersionUID = 1L;

    public CommonLicenseAction(MolPanel p) {
        super("licenses", BasicActions.getResourceBundle(CommonActions.class.getName()).getString("licenses"));
    }
}
