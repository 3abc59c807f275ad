package beldetia.jchem;

/**
 * Holds ACTIVATE_CHANGES; being a static final boolean literal, it is a compile-time constant.
 */
public class JcbEncoding {
	
    /**
     * Switch for the newer statement implementations; disabled.
     */
    public static final boolean ACTIVATE_CHANGES = false;
}
