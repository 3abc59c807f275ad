package beldetia.marvin.modules.datatransfer.rtf;

/**
 * A text document cannot be converted.
 */
public class DocumentConversionException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Carries the underlying failure, such as a bad text location, as the cause.
     */
    public DocumentConversionException(String message, Throwable cause) {
        super(message, cause);
    }
}
