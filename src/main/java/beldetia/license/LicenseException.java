package beldetia.license;

/**
 * Thrown when a product is used without a valid licence.
 */
public class LicenseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so callers need not catch or declare it.
     */
    public LicenseException(String message) {
        super(message);
    }
}
