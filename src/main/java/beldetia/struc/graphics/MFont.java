/*
 * Immutable font settings of family, style bits and size; the bold and italic tests read the style
 * as java.awt.Font style flags.
 */
package beldetia.struc.graphics;

import java.awt.Font;
import java.io.Serializable;

/**
 * Font settings of a document atom set: family, style and size.
 */
public class MFont implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String family;
    /**
     * Holds Font style bits, e.g. Font.BOLD | Font.ITALIC gives 3, so both isBold and isItalic
     * return true.
     */
    private final int style;
    private final double size;

    public MFont(String family, int style, double size) {
        this.family = family;
        this.style = style;
        this.size = size;
    }

    public String getFamily() {
        return family;
    }

    public double getSize() {
        return size;
    }

    public boolean isBold() {
        return (style & Font.BOLD) != 0;
    }

    public boolean isItalic() {
        return (style & Font.ITALIC) != 0;
    }
}
