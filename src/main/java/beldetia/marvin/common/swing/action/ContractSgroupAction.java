/*
 * Defines the "contractSgroup" menu action, labelled from the given resource bundle, which keeps a
 * reference to its molecule panel.
 */
package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.MAction;

import java.util.ResourceBundle;

public class ContractSgroupAction extends MAction {

    private MolPanel molPanel;

    public ContractSgroupAction(ResourceBundle rc, MolPanel p) {
        super("contractSgroup", rc.getString("contractSgroup"));
        molPanel = p;
    }

}
