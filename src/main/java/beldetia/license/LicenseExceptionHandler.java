package beldetia.license;

/**
 * Tells users why a licensed feature is not available. No licence is installed with this library.
 */
public final class LicenseExceptionHandler {

    private static final LicenseExceptionHandler INSTANCE = new LicenseExceptionHandler();

    private LicenseExceptionHandler() {
    }

    public static LicenseExceptionHandler getInstance() {
        return INSTANCE;
    }

    /**
     * @return the problem with the licence, as a sentence without the product and the full stop
     */
    public String getProblemMessage() {
        // Fixed text, as no licence is installed; callers add the product and the full stop.
        return "No valid license is installed";
    }
}
