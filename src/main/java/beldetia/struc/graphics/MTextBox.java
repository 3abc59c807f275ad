package beldetia.struc.graphics;

import beldetia.struc.MObject;
import beldetia.struc.MPoint;

import javax.swing.text.BadLocationException;

/**
 * Text box: text in the rectangle of its corner points 0 (upper left), 1 (upper right), 2 (lower right) and
 * 3 (lower left), in model coordinates.
 */
public class MTextBox extends MObject {

    private static final long serialVersionUID = 1L;

    /** Font size in model units. */
    public static final double FONT_SIZE = 0.45;

    private final MTextDocument document = new MTextDocument();

    public MTextBox(MPoint upperLeft, MPoint upperRight, MPoint lowerRight, MPoint lowerLeft) {
        // Points are kept in the corner order of the class comment, so callers must pass them that
        // way.
        points.add(upperLeft);
        points.add(upperRight);
        points.add(lowerRight);
        points.add(lowerLeft);
    }

    public MTextDocument getDocument() {
        return document;
    }

    /** Replaces the text by plain text. */
    public void setText(String text) {
        try {
            // Replacing the whole range 0 to getLength() cannot fall outside the document, so the
            // checked exception is rethrown unchecked.
            document.replace(0, document.getLength(), text, null);
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }
}
