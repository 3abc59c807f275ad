package beldetia.descriptors;

/**
 * Parameters of a reaction fingerprint: the chemical fingerprint parameters of the whole fingerprint
 * (length in bits) and whether the reaction is aromatized first.
 */
public class RFParameters extends CFParameters {

    private final boolean enableStandardization = true;

    /**
     * Always true, because the field is final.
     */
    public boolean getEnableStandardization() {
        return enableStandardization;
    }
}
