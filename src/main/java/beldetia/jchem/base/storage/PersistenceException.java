package beldetia.jchem.base.storage;

/**
 * A failure of storing or reading structures in a database.
 */
public class PersistenceException extends Exception {

    public PersistenceException(Throwable cause) {
        // Wraps the cause, e.g. an SQLException, so callers handle only this type.
        super(cause);
    }
}
