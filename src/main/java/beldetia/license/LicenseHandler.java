package beldetia.license;

/**
 * The licence check. No licence is installed with this library: no product is licensed, plugins run in
 * demo mode only and every check refuses.
 */
public final class LicenseHandler {

    private static final LicenseHandler INSTANCE = new LicenseHandler();

    private LicenseHandler() {
    }

    public static LicenseHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Checks the licence of a product.
     * @param product the product name
     * @param env the licence environment
     * @throws LicenseException always, as no licence is installed
     */
    public void checkLicense(String product, String env) throws LicenseException {
        // Only the product name goes into the message; env is not read.
        throw new LicenseException("No valid license for \"" + product + "\"");
    }

    public boolean isLicensed(String product, String env) {
        // Always false, whatever the product or environment.
        return false;
    }

    public boolean isDemoModePluginOnly(String product) {
        // Demo mode for every product.
        return true;
    }
}
