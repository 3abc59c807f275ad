package beldetia.struc;

import java.util.HashMap;

/**
 * Helpers around a document: finding the document of an atom, transient objects kept with the document.
 */
public class MDocumentUtil {

    /**
     * Temporary objects live in the document, so every helper made for the same document sees the
     * same ones.
     */
    private final MDocument document;

    public MDocumentUtil(MDocument document) {
        this.document = document;
    }

    /** The document of the graph the atom belongs to, or null. */
    public static MDocument getDocumentOfAtom(MolAtom a) {
        // An atom not yet in a graph gives null rather than an exception.
        return a.getParent() == null ? null : a.getParent().getDocument();
    }

    public Object getTemporaryObject(String key) {
        // No map has been created yet, or the document was deserialized; either way nothing is
        // stored.
        return document.temporaryObjects == null ? null : document.temporaryObjects.get(key);
    }

    /** Keeps a transient object (painting caches) with the document; null removes it. */
    public void storeTemporaryObject(String key, Object value) {
        if (document.temporaryObjects == null) {
            document.temporaryObjects = new HashMap<>();
        }
        if (value == null) {
            document.temporaryObjects.remove(key);
        } else {
            document.temporaryObjects.put(key, value);
        }
    }
}
