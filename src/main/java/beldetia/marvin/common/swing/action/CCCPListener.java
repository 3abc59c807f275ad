package beldetia.marvin.common.swing.action;

/**
 * A panel that handles Cut, Copy and Paste itself.
 */
public interface CCCPListener {

    void cut();

    void copy();

    void paste();
}
