package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.swing.MAction;

import java.util.ResourceBundle;

/**
 * Menu item: aromatize or dearomatize. Choosing it does nothing (MAction's default).
 */
public class AromatizeAction extends MAction {

    private static final long serialVersionUID = 1L;

    public AromatizeAction(ResourceBundle rc, MolPanel p, boolean aromatize) {
        // true picks "aromatize", false "dearomatize"; the id is also the label's resource key.
        this(aromatize ? "aromatize" : "dearomatize", rc);
    }

    private AromatizeAction(String id, ResourceBundle rc) {
        super(id, rc.getString(id));
    }
}
