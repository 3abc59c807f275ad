package beldetia.marvin.alignment;

/**
 * Thrown when an alignment or conformation calculation fails.
 */
public class AlignmentException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The message becomes the cause's toString(), as in Throwable.
     */
    public AlignmentException(Throwable cause) {
        super(cause);
    }
}
