package beldetia.marvin.swing;

import beldetia.marvin.common.swing.action.CCCPListener;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * A set of menu actions of a component: single actions and groups of toggle actions.
 */
public class BasicActions {

    private final List<MAction> actions = new ArrayList<>();
    private final List<ToggleButtonActionGroup> groups = new ArrayList<>();

    /**
     * ResourceBundle.getBundle throws MissingResourceException when no bundle of the name is
     * found.
     */
    public static ResourceBundle getResourceBundle(String name) {
        return ResourceBundle.getBundle(name);
    }

    public void add(MAction action) {
        actions.add(action);
    }

    public void add(ToggleButtonActionGroup group) {
        groups.add(group);
    }

    /** Adds Cut, Copy and Paste (control X, C and V) handled by the listener. */
    public void addCCCPActions(CCCPListener listener) {
        // The ids "cut", "copy" and "paste" become the input and action map keys in
        // initAccelerators.
        add(new MAction("cut", "Cut") {
            @Override
            protected void doAction(ActionEvent ev) {
                listener.cut();
            }
        }, KeyEvent.VK_X);
        add(new MAction("copy", "Copy") {
            @Override
            protected void doAction(ActionEvent ev) {
                listener.copy();
            }
        }, KeyEvent.VK_C);
        add(new MAction("paste", "Paste") {
            @Override
            protected void doAction(ActionEvent ev) {
                listener.paste();
            }
        }, KeyEvent.VK_V);
    }

    private void add(MAction action, int key) {
        // CTRL_DOWN_MASK means the Control key on every platform.
        action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(key, InputEvent.CTRL_DOWN_MASK));
        add(action);
    }

    /** Makes the accelerator keys of the actions work while the component's window has the focus. */
    public void initAccelerators(JComponent c) {
        // Only actions added singly are registered here. Group actions get no accelerator binding.
        for (MAction action : actions) {
            KeyStroke key = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
            if (key != null) {
                // WHEN_IN_FOCUSED_WINDOW fires while any component of the window has focus. A
                // later action with the same id replaces the earlier one in the action map.
                c.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(key, action.getId());
                c.getActionMap().put(action.getId(), action);
            }
        }
    }

    /** Releases the menu items the groups made. */
    public void cleanupActionGroups() {
        for (ToggleButtonActionGroup group : groups) {
            // Each group then forgets its button groups, so a second call does nothing more.
            group.cleanup();
        }
    }
}
