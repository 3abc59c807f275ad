package beldetia.marvin.swing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * Toggle actions of which one is on at a time; their menu items are radio buttons.
 */
public class ToggleButtonActionGroup {

    private final List<ToggleButtonAction> actions = new ArrayList<>();
    private final List<ButtonGroup> buttonGroups = new ArrayList<>();

    public void add(ToggleButtonAction action) {
        actions.add(action);
    }

    /**
     * Adds a radio button item of each action to the menu.
     *
     * @param index the position of the first item in the menu
     * @param flags as in {@link MAction#addTo}
     */
    public void addTo(JMenu menu, int index, int flags) {
        // Each call makes a new ButtonGroup, so the radio items are exclusive per menu. The groups
        // are kept for cleanup.
        ButtonGroup group = new ButtonGroup();
        for (ToggleButtonAction action : actions) {
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(action);
            group.add(MAction.configure(item, flags));
            // index++ places the items one after another, in the order the actions were added.
            menu.insert(item, index++);
        }
        buttonGroups.add(group);
    }

    /** Takes the menu items made by {@link #addTo} out of their button groups. */
    public void cleanup() {
        for (ButtonGroup group : buttonGroups) {
            // Collections.list copies the enumeration first, so removing buttons inside the loop
            // is allowed.
            for (AbstractButton b : Collections.list(group.getElements())) {
                group.remove(b);
            }
        }
        // After cleanup, addTo can build items again.
        buttonGroups.clear();
    }
}
