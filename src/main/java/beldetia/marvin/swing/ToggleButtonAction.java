package beldetia.marvin.swing;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

/**
 * An action that is on or off; its menu item is a check box.
 */
public class ToggleButtonAction extends MAction {

    private static final long serialVersionUID = 1L;

    public ToggleButtonAction(String id, String label) {
        super(id, label);
        // The initial false means the action starts off, and the check box item shows this value.
        putValue(SELECTED_KEY, Boolean.FALSE);
    }

    @Override
    protected JMenuItem createMenuItem() {
        // The check box shows the action's selected state.
        return new JCheckBoxMenuItem(this);
    }
}
