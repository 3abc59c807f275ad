package beldetia.marvin.common.swing;

/**
 * Shows errors to the user.
 */
public interface ErrorDisplay {

    /**
     * t may be null; MolPanel's display then shows the message alone.
     */
    void error(String message, Throwable t);
}
