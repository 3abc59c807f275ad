package beldetia.marvin.swing;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * A menu action with an id. The id is its action command and its key in the input and action maps.
 */
public class MAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    /** {@link #addTo} flag: the item shows no icon. */
    public static final int NO_ICON = 4;
    /** {@link #addTo} flag: the item shows no accelerator key. */
    public static final int NO_ACCELERATOR = 8;
    /** {@link #addTo} flag: the item has no mnemonic. */
    public static final int NO_MNEMONIC = 32;

    private final String id;

    public MAction(String id, String label) {
        super(label);
        this.id = id;
        // ActionEvents from items of this action carry the id as their command.
        putValue(ACTION_COMMAND_KEY, id);
    }

    public String getId() {
        return id;
    }

    /**
     * This is final so that every event goes through doAction, which subclasses override.
     */
    @Override
    public final void actionPerformed(ActionEvent ev) {
        doAction(ev);
    }

    /**
     * Does the action. The default does nothing: the item only stands in the menu.
     */
    protected void doAction(ActionEvent ev) {
    }

    /**
     * Adds a menu item of the action to the menu.
     *
     * @param flags {@link #NO_ICON}, {@link #NO_ACCELERATOR}, {@link #NO_MNEMONIC} (popup menus use all three)
     */
    public void addTo(JMenu menu, int flags) {
        menu.add(configure(createMenuItem(), flags));
    }

    protected JMenuItem createMenuItem() {
        // The item takes its label, icon, accelerator and mnemonic from the action. configure then
        // clears them as the flags ask.
        return new JMenuItem(this);
    }

    /**
     * The flags are separate bits (4, 8, 32), combined with |; 0 keeps everything. Only the item
     * is changed, not the action's properties.
     */
    protected static JMenuItem configure(JMenuItem item, int flags) {
        if ((flags & NO_ICON) != 0) {
            item.setIcon(null);
        }
        if ((flags & NO_ACCELERATOR) != 0) {
            item.setAccelerator(null);
        }
        if ((flags & NO_MNEMONIC) != 0) {
            // Mnemonic 0 means the item has none.
            item.setMnemonic(0);
        }
        return item;
    }
}
