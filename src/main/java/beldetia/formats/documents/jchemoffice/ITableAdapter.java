package beldetia.formats.documents.jchemoffice;

import java.io.IOException;

/**
 * Puts a table model into a document.
 */
interface ITableAdapter {
    void adapt() throws IOException;
    Location getLocation();
    /** The place for what is inserted after this table. */
    Location getNextLocation();
}
