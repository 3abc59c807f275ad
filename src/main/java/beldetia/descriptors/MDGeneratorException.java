package beldetia.descriptors;

/**
 * Thrown when a molecular descriptor cannot be generated.
 */
public class MDGeneratorException extends Exception {

    /**
     * Carries only a message; no cause is attached.
     */
    public MDGeneratorException(String msg) {
        super(msg);
    }
}
