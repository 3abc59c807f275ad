/*
 * Defines the "expandSgroup" menu action, labelled from the given resource bundle, which keeps its
 * molecule panel reference.
 */
package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.MAction;

import java.util.ResourceBundle;

public class ExpandSgroupAction extends MAction {

    private MolPanel molPanel;

    public ExpandSgroupAction(ResourceBundle rc, MolPanel p) {
        super("expandSgroup", rc.getString("expandSgroup"));
        molPanel = p;
    }

}
