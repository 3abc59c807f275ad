package beldetia.naming.n2s.util;

/**
 * A name converter that can tell whether a text is a name it knows.
 */
public interface FormatRecognizer {

    /**
     * An implementation may answer by converting the name in full, so this can cost as much as a
     * conversion.
     */
    boolean recognize(String name);
}
