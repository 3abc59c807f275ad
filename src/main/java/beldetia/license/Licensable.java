package beldetia.license;

/**
 * A component whose use needs a licence.
 */
public interface Licensable {

    /**
     * Whether the component may be used with the licence found.
     */
    boolean isLicensed();

    void setLicenseEnvironment(String env);
}
