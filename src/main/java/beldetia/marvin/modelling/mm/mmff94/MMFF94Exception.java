package beldetia.marvin.modelling.mm.mmff94;

/**
 * Thrown when the MMFF94 force field cannot be set up for a molecule, e.g. for atoms without an MMFF94 type.
 */
public class MMFF94Exception extends Exception {

    private static final long serialVersionUID = 1L;

    public MMFF94Exception(String message) {
        super(message);
    }

    /**
     * Keeps the underlying exception as the cause, so its stack trace is not lost.
     */
    public MMFF94Exception(String message, Throwable cause) {
        super(message, cause);
    }
}
