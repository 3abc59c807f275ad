package beldetia.marvin.util;

/**
 * Printing was cancelled or is not allowed.
 */
public class CancelPrintException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The message says why printing stopped.
     */
    public CancelPrintException(String message) {
        super(message);
    }
}
