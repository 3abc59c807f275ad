package beldetia.marvin.plugin;

/**
 * Thrown when a calculator plugin cannot run.
 */
public class PluginException extends Exception {

    public PluginException(String message) {
        super(message);
    }

    /**
     * @return the cause
     */
    public Throwable getException() {
        return getCause();
    }
}
