package beldetia.struc.graphics;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

/**
 * Formatted text of a text box: runs of text with their character attributes.
 */
public class MTextDocument extends DefaultStyledDocument {

    private static final long serialVersionUID = 1L;

    /** The text without formatting. */
    public String getPlainText() {
        try {
            // The whole range is always valid, so BadLocationException is rethrown unchecked.
            return getText(0, getLength());
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }
}
