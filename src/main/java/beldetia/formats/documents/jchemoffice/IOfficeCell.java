package beldetia.formats.documents.jchemoffice;

import java.io.IOException;

/**
 * A cell drawn into a document.
 */
interface IOfficeCell {
    void drawCell() throws IOException;
}
